/*
 * Named renderer that builds a string for a location, context and offset.
 */
package vendor.document.core.pdf;

public interface Painter {
	
	String paint(String location, RenderContext context, float xoffset, float yoffset);
	String getName();
}
