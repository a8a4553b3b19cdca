/*
 * Builds PDF content-stream text. Each call appends one operator and its operands, ending with a
 * newline, so the stream lists operators in call order. Nothing is checked or merged: a setting
 * given twice is written twice, and the caller must pair each saveState with a restoreState.
 * Numbers go through number so no exponent form reaches the stream.
 */
package vendor.document.core.pdf;

import vendor.document.core.Triple;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Collects PDF content-stream operators, one to a line; toString gives the stream text.
 */
public class ContentWriter {
   /**
    * The field is public, so callers may append to it directly. toString returns everything so far
    * without clearing it.
    */
   public final StringBuilder content = new StringBuilder();

   /**
    * "r g b RG", each component scaled from 0..255 to 0..1: (255, 0, 51) gives "1 0 0.2 RG".
    */
   public void setStrokeColor(Triple color) {
      appendColor(color).append("RG\n");
   }

   /**
    * "r g b rg", scaled as for the stroke.
    */
   public void setFillColor(Triple color) {
      appendColor(color).append("rg\n");
   }

   public void setLineWidth(float width) {
      content.append(number(width)).append(" w\n");
   }

   /**
    * Dashes of unitsOn, gaps of unitsOff, starting phase units into the pattern.
    */
   public void setDashPattern(float unitsOn, float unitsOff, float phase) {
      // Arguments of 18, 6 and 0 give "[18 6] 0 d".
      content.append('[').append(number(unitsOn)).append(' ').append(number(unitsOff)).append("] ")
            .append(number(phase)).append(" d\n");
   }

   /**
    * Dashes and gaps of the same length.
    */
   public void setDashUniform(float unitsOn, float phase) {
      content.append('[').append(number(unitsOn)).append("] ").append(number(phase)).append(" d\n");
   }

   /**
    * An empty dash array, so a solid line.
    */
   public void setDashPhase(float phase) {
      content.append("[] ").append(number(phase)).append(" d\n");
   }

   /**
    * Appended as it is, so it carries its own line end.
    */
   public void appendLiteral(String literal) {
      content.append(literal);
   }

   public void saveState() {
      content.append("q\n");
   }

   public void restoreState() {
      content.append("Q\n");
   }

   /**
    * The line join: 0 mitered, 1 round.
    */
   public void setPenMode(int mode) {
      // The mode is written as given, with no range check.
      content.append(mode).append(" j\n");
   }

   @Override
   public String toString() {
      return content.toString();
   }

   public StringBuilder appendColor(Triple color) {
      // Parts are not clamped: 510 would give 2. Each part ends with a space, so the caller can
      // append the operator straight after.
      return content.append(number(color.red / 255f)).append(' ').append(number(color.green / 255f)).append(' ')
            .append(number(color.blue / 255f)).append(' ');
   }

   /**
    * PDF numbers have no exponent: at most five decimals, trailing zeros dropped, so 1.0 gives "1".
    */
   public static String number(float value) {
      // new BigDecimal(float) keeps the exact binary value, so 0.2f is 0.200000002980… and
      // rounding to five places is what brings back 0.2. toPlainString stops 100, which
      // stripTrailingZeros leaves as 1E+2, from printing in exponent form.
      return new BigDecimal(value).setScale(5, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
   }
}
