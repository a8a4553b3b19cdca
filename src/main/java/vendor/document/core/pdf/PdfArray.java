/*
 * PDF array whose elements each write themselves in list order, separated by single spaces.
 */
package vendor.document.core.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PdfArray extends PdfObject {

	/**
	 * The list is public and mutable: callers add elements directly, and an empty list writes
	 * "[]".
	 */
	public ArrayList<PdfObject> list;

	public PdfArray() {
		// Type code 5 comes with no literal, so writeTo is overridden to write the elements.
		super(5);
		list = new ArrayList<PdfObject>();
	}

	/** "[" then the elements, separated by spaces, then "]". */
	@Override
	public void writeTo(PdfWriter writer, OutputStream os) throws IOException {
		os.write('[');
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				os.write(' ');
			// Each element writes through the same writer, so notifyWrite counts reach it. A null
			// element throws NullPointerException.
			list.get(i).writeTo(writer, os);
		}
		os.write(']');
	}
}
