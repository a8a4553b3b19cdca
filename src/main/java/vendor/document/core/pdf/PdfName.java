/*
 * PDF name object. Its literal is the encoded name, and equality and hashing both use those
 * encoded bytes, which keeps them consistent for use as map keys.
 */
package vendor.document.core.pdf;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A PDF name, written as "/" and the name. Names with the same text are equal, so they can be
 * dictionary keys.
 */
public class PdfName extends PdfObject {

	/**
	 * Shared instances; each is equal to a new PdfName with the same text.
	 */
	public final static PdfName type = new PdfName("Type");
	public final static PdfName registration = new PdfName("Registration");
	public final static PdfName catalog = new PdfName("Catalog");
	public final static PdfName intName = new PdfName("Int");

	public PdfName(String name) {
		super(4, encode(name));
	}

	/**
	 * "/" then the name's UTF-8 bytes. '#', delimiters, whitespace and bytes outside '!'..'~' are
	 * written as #hh: "A B" gives "/A#20B".
	 */
	public static String encode(String name) {
		StringBuilder sb = new StringBuilder("/");
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			// Java bytes are signed, so the mask gives 0..255, letting non-ASCII bytes fail the
			// '~' test.
			int c = b & 0xFF;
			if (c < '!' || c > '~' || "#()<>[]{}/%".indexOf(c) >= 0)
				sb.append('#').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the encoded bytes, so two names are equal exactly when their text is equal.
		return obj instanceof PdfName && Arrays.equals(((PdfName) obj).bytes, bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}
}
