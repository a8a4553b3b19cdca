/*
 * Single operation that rewrites a list of glyphs in place.
 */
package text.bengali;

import vendor.document.core.pdf.Glyph;

import java.util.List;

public interface Transformer {
    void transform(List<Glyph> glyphs);
}
