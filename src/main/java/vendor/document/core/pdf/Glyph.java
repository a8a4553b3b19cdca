/*
 * Immutable record tying a font's glyph code to its code point and text; no field is checked.
 */
package vendor.document.core.pdf;

/**
 * A font glyph: its code in the font, the code point it shows and that text.
 */
public class Glyph {

	public final int code;
	public final int unicode;
	public final String text;

	public Glyph(int code, int unicode, String text) {
		this.code = code;
		this.unicode = unicode;
		this.text = text;
	}
}
