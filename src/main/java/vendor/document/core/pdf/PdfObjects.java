/*
 * Static helper for reading through indirect references. It follows a chain to the end, so a
 * reference to a reference to a number gives the number.
 */
package vendor.document.core.pdf;

public class PdfObjects {

	/**
	 * Follows references to the object they refer to; a reference to an unknown object gives null.
	 * Any other object, and null, comes back as it is.
	 */
	public static PdfObject resolve(PdfObject obj) {
		while (obj != null && obj.isIndirect())
			obj = ((PdfIndirectReference) obj).object;
		return obj;
	}
}
