package vendor.document.core.pdf;

/**
 * What a {@link Painter} is given besides the location. It carries nothing the code here reads.
 */
public class RenderContext {
}
