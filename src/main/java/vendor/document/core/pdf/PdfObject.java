/*
 * Base class for PDF objects. The type code drives the is… checks, and bytes hold a fixed literal,
 * so simple subclasses only pass text to the constructor. Containers such as arrays and streams
 * pass no literal and override writeTo. toString shows the literal, which helps when debugging.
 */
package vendor.document.core.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A PDF object: a type code and, for objects written as a fixed text, that text.
 * Type codes: 2 number, 4 name, 5 array, 6 dictionary, 7 stream, 8 null, 10 indirect reference.
 */
public abstract class PdfObject {

	/**
	 * The field is public and can be changed: PdfStream overwrites it after construction.
	 */
	public int objectType;

	/** The literal written by writeTo, or null. */
	public byte[] bytes;

	public PdfObject(int type) {
		this(type, null);
	}

	public PdfObject(int type, String content) {
		this.objectType = type;
		// ISO-8859-1 maps chars 0..255 to single bytes one to one. Any other char becomes '?'.
		this.bytes = content == null ? null : content.getBytes(StandardCharsets.ISO_8859_1);
	}

	public int getType() {
		return objectType;
	}

	public boolean isNull() {
		return objectType == 8;
	}

	public boolean isStream() {
		return objectType == 7;
	}

	public boolean isArray() {
		return objectType == 5;
	}

	public boolean isDictionary() {
		return objectType == 6;
	}

	public boolean isName() {
		return objectType == 4;
	}

	public boolean isNumber() {
		return objectType == 2;
	}

	public boolean isIndirect() {
		return objectType == 10;
	}

	/** Writes the literal; an object without one writes nothing unless it overrides this. */
	public void writeTo(PdfWriter writer, OutputStream os) throws IOException {
		if (bytes != null)
			os.write(bytes);
	}

	@Override
	public String toString() {
		// Without a literal, this falls back to Object's class@hash text.
		return bytes == null ? super.toString() : new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
