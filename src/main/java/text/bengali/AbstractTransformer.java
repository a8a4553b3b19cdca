/*
 * Reorders a glyph list in place, swapping each glyph with the following one whenever that
 * following glyph's text appears in the subclass's getVowelSigns list.
 */
package text.bengali;

import vendor.document.core.pdf.Glyph;

import java.util.List;

public abstract class AbstractTransformer implements Transformer {
    @Override
    public void transform(List<Glyph> glyphs) {
        // A listed vowel sign is placed before the glyph it follows in the text
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph glyph1 = glyphs.get(i);
            Glyph glyph2 = nextGlyph(glyphs, i);
            if(glyph2 != null && getVowelSigns().contains(glyph2.text)) {
                glyphs.set(i, glyph2);
                // The pre-increment skips the base glyph just moved, e.g. [K, I, X] becomes [I, K,
                // X] and checking resumes at X.
                glyphs.set(++i, glyph1);
            }
        }
    }

    public final Glyph nextGlyph(List<Glyph> glyphs, int i) {
        int nextIndex = i + 1;
        if (nextIndex < glyphs.size()) {
            return glyphs.get(nextIndex);
        } else {
            return null;
        }
    }

    public abstract List<String> getVowelSigns();
}
