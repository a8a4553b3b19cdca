/*
 * Integer PDF number whose literal is its decimal text, so −3 writes "-3".
 */
package vendor.document.core.pdf;

public class PdfNumber extends PdfObject {

	public final int value;

	public PdfNumber(int value) {
		super(2, String.valueOf(value));
		this.value = value;
	}
}
