/*
 * Stream object. It writes its dictionary with a current /Length, then the raw data between
 * "stream" and "endstream" lines.
 */
package vendor.document.core.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A stream: its dictionary, then the data between "stream" and "endstream".
 */
public class PdfStream extends PdfDictionary {

	public byte[] data;

	public PdfStream(byte[] data) {
		// This is set after the superclass constructor, so isStream gives true and isDictionary
		// gives false for every stream.
		objectType = 7;
		this.data = data;
	}

	/** Sets /Length to the data's size before writing the dictionary. */
	@Override
	public void writeTo(PdfWriter writer, OutputStream os) throws IOException {
		// /Length is recomputed on every write from the data at that moment. Null data throws
		// NullPointerException.
		setOrRemove(new PdfName("Length"), new PdfNumber(data.length));
		super.writeTo(writer, os);
		os.write("\nstream\n".getBytes(StandardCharsets.ISO_8859_1));
		os.write(data);
		os.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
	}
}
