/*
 * PDF null object that prints as null; NULL gives a shared instance.
 */
package vendor.document.core.pdf;

/* The PDF null object.
*/

public class PdfNull extends PdfObject{
	
	public final static PdfNull NULL = new PdfNull();
	
	public PdfNull() {
		super(8, "null");
	}
	
	@Override
	public String toString() {
		return "null";
	}
	
}
