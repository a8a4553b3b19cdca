/*
 * Reference whose written text is fixed at construction, so it stays the same if the referenced
 * object changes.
 */
package vendor.document.core.pdf;

/**
 * A reference to object number, generation, written as "12 0 R". object is what it refers to,
 * or null when that is not known.
 */
public class PdfIndirectReference extends PdfObject {

	public final int number;
	public final int generation;
	public final PdfObject object;

	public PdfIndirectReference(int number, int generation, PdfObject object) {
		// The literal depends only on the numbers: (12, 0) writes "12 0 R" even when object is
		// null.
		super(10, number + " " + generation + " R");
		this.number = number;
		this.generation = generation;
		this.object = object;
	}
}
