/*
 * Per-document write counter that objects update as they write. kind and obj are not read here, so
 * each call with a writer adds exactly one.
 */
package vendor.document.core.pdf;

/**
 * The writer of a document. Objects tell it what they write through notifyWrite.
 */
public class PdfWriter {

	/** The number of notifyWrite calls for this writer. */
	public int objectsWritten;

	/**
	 * Called by an object as it writes itself; kind says what is written (11 for an object).
	 * A null writer, for an object written on its own, is ignored.
	 */
	public static void notifyWrite(PdfWriter writer, int kind, Object obj) {
		if (writer != null)
			writer.objectsWritten++;
	}
}
