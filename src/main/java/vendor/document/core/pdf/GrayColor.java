/*
 * Gray PDF color that stores one level in gray; the int constructor scales its input to a fraction
 * and passes it to the float one.
 */
package vendor.document.core.pdf;

public class GrayColor extends PdfColor{

	public float gray;
	
	/** Creates a black and a white instance when the class is loaded. */
	static {
		new GrayColor(0.000f);
		new GrayColor(1f);
	}


	public GrayColor(int intGray) {
		// Float division by 255 maps 51 to 0.2 and 255 to 1.
		this((float) intGray / 255);
	}
	
	public float getGray() {
		return this.gray;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof GrayColor && ((GrayColor)obj).gray == this.gray;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(gray);
	}

	public GrayColor(float value) {
        super(1, value, value, value);
        float gray = PdfColor.normalize(value);
        this.gray = gray;
    }

}
