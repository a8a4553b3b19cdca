/*
 * Puts Bengali glyphs in display order: each two-part vowel sign is first replaced by its two
 * halves, then the base transform moves listed pre-base signs ahead of the glyph they follow.
 * Replacement glyphs come from glyphsByText, or are built from glyphData when no existing glyph
 * matches.
 */
package text.bengali;

import vendor.document.core.pdf.Glyph;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BengaliVowelReorderer extends AbstractTransformer {
    public static final String[] vowelSigns = { "ি", "ে", "ৈ" };

    /**
     * Keyed by character code; each array holds the glyph code at index 0 and the Unicode value at
     * index 1.
     */
    public final Map<Integer, int[]> glyphData;
    public final Map<String, Glyph> glyphsByText;

    public BengaliVowelReorderer(Map<Integer, int[]> glyphData, Map<String, Glyph> glyphsByText) {
        this.glyphData = glyphData;
        this.glyphsByText = glyphsByText;
    }

    @Override
    public void transform(List<Glyph> glyphs) {
        // Two-part vowel signs are split into their pre-base and post-base halves
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph glyph1 = glyphs.get(i);
            if(glyph1.text.equals("ো")) {
                // The insert grows the list and the loop next visits the inserted half, which
                // matches neither sign. E.g. [K, ো] becomes [K, U+09C7, U+09BE]; U+09C7 is the
                // listed ে, so the base transform gives [ে, K, U+09BE].
                expandGlyphPair(i, glyphs, '\u09c7', '\u09be');
            } else if(glyph1.text.equals("ৌ")) {
                expandGlyphPair(i, glyphs, '\u09c7', '\u09d7');
            }
        }
        super.transform(glyphs);
    }

    public final void expandGlyphPair(int i, List<Glyph> glyphs, char first, char second) {
        Glyph newFirst = glyphFor(first);
        Glyph newSecond = glyphFor(second);
        glyphs.set(i, newFirst);
        glyphs.add(i + 1, newSecond);
    }

    public final Glyph glyphFor(char character) {
        Glyph glyph = glyphsByText.get(String.valueOf(character));
        if(glyph != null) {
            return glyph;
        } else {
            // glyphData must hold the character whenever glyphsByText lacks it; otherwise data is
            // null and this access throws.
            int[] data = glyphData.get((int) character);
            int glyphCode = data[0];
            int unicode = data[1];
            return new Glyph(glyphCode, unicode, String.valueOf(character));
        }
    }

    @Override
    public List<String> getVowelSigns() {
        return Arrays.asList(vowelSigns);
    }
}
