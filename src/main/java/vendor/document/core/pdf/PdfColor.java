/*
 * Color value that clamps each part on construction; the type is stored as given and not checked.
 */
package vendor.document.core.pdf;

/**
 * A color of the given type (1 for gray) with its components kept within 0..1.
 */
public class PdfColor {

	public final int type;
	public final float red;
	public final float green;
	public final float blue;

	public PdfColor(int type, float red, float green, float blue) {
		this.type = type;
		this.red = normalize(red);
		this.green = normalize(green);
		this.blue = normalize(blue);
	}

	/** Clamps to 0..1: -0.5 gives 0 and 1.5 gives 1. */
	public static float normalize(float value) {
		// NaN fails both comparisons and is returned as NaN.
		if (value < 0f)
			return 0f;
		if (value > 1f)
			return 1f;
		return value;
	}
}
