package text.bengali;

import vendor.document.core.pdf.Glyph;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class BengaliVowelReordererTest {

    private static Glyph glyph(int code, String text) {
        return new Glyph(code, text.codePointAt(0), text);
    }

    @Test
    public void splitsTwoPartSignsAndMovesPreBaseSignsFirst() {
        Map<String, Glyph> byText = new HashMap<>();
        byText.put("\u09c7", glyph(60, "\u09c7"));
        Map<Integer, int[]> glyphData = new HashMap<>();
        glyphData.put(0x09be, new int[] { 77, 0x09be });
        // কো খি
        List<Glyph> glyphs = new ArrayList<>(Arrays.asList(
                glyph(1, "\u0995"), glyph(2, "\u09cb"), glyph(3, "\u0996"), glyph(4, "\u09bf")));

        new BengaliVowelReorderer(glyphData, byText).transform(glyphs);

        StringBuilder text = new StringBuilder();
        for (Glyph g : glyphs) {
            text.append(g.text);
        }
        // ে ক া ি খ
        assertEquals("\u09c7\u0995\u09be\u09bf\u0996", text.toString());
        assertEquals(77, glyphs.get(2).code);
    }

    @Test
    public void longerStringsSortFirst() {
        List<String> strings = new ArrayList<>(Arrays.asList("b", "abc", "ab", "a"));
        Collections.sort(strings, new LengthThenLexicalComparator());
        assertEquals(Arrays.asList("abc", "ab", "a", "b"), strings);
    }
}
