/*
 * Unit tests for the metafile records, the Drawing state and StreamUtil.skip. They read a short
 * little-endian byte stream, map points through a Drawing, check which elements write operators,
 * pop the graphics-state stack, and skip over a stream whose skip never moves. Expected results
 * are ContentWriter text, so a change in operator layout or number formatting breaks these first.
 */
package app.graphics.metafile;

import org.junit.Test;
import vendor.document.core.Triple;
import vendor.document.core.pdf.ContentWriter;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MetafileTest {

   @Test
   public void recordsAreReadInStreamOrder() throws IOException {
      // The 22 bytes are a header, one pen record and a trailing int. The final position of 22
      // checks that the reads together use every byte, and 78 56 34 12 reading as 0x12345678 shows
      // values are read low byte first.
      byte[] bytes = {
            2, 0, 10, 20, 30, 0, 5, 0,                   // header: count 2, color, ignored short
            1, 0, (byte) 0xFD, (byte) 0xFF, 9, 9, (byte) 255, 0, 51, 0, // pen: command 1, width -3
            0x78, 0x56, 0x34, 0x12 };
      ByteReader reader = new ByteReader(new ByteArrayInputStream(bytes));
      Header header = new Header();
      header.readFrom(reader);
      PenState pen = new PenState();
      pen.read(reader);

      assertEquals(2, header.getCount());
      assertEquals(30, header.getInfo().blue);
      assertEquals(1, pen.getCommand());
      assertEquals(-3, pen.getValue());
      assertEquals(51, pen.getNextState().blue);
      assertEquals(0x12345678, reader.readInt());
      assertEquals(22, reader.getPosition());
   }

   @Test
   public void drawingMapsPointsAndWritesPenChanges() {
      Drawing drawing = new Drawing();
      drawing.setOriginX(100);
      drawing.setUnitX(72);
      drawing.setScaleX(144);
      drawing.setOriginY(50);
      drawing.setUnitY(200);
      drawing.setScaleY(400);
      // The expected values fit (300 − 100) × 72 / 144 = 100 on x. On y, 50 maps to 200 and 250 to
      // 100, so a larger source y gives a smaller world y.
      assertEquals(100f, drawing.toWorldX(300), 0f);
      assertEquals(200f, drawing.toWorldY(50), 0f);
      assertEquals(100f, drawing.toWorldY(250), 0f);

      ContentWriter writer = new ContentWriter();
      PenState pen = new PenState();
      pen.command = 1;
      pen.value = -3;
      pen.nextState = new Triple(255, 0, 51);
      drawing.addElement(pen);
      // Drawing the pen record writes its color, width and dash in that order. The 1.5 width and
      // [18 6] dash in the expected text come from this record's value of −3.
      drawing.drawElement(0, writer);
      assertTrue(drawing.isPenUp());
      drawing.lowerPen(writer);
      // The second lowerPen adds no second "0 j", so lowering a pen that is already down writes
      // nothing.
      drawing.lowerPen(writer);
      assertFalse(drawing.isPenUp());
      drawing.liftPen(writer);

      assertEquals("1 0 0.2 RG\n1.5 w\n[18 6] 0 d\n0 j\n1 j\n", writer.toString());
      // The drawn pen record becomes the drawing's current pen, as the same object.
      assertSame(pen, drawing.getPen());
   }

   @Test
   public void elementsWriteWhatTheirTypeAndModeSay() {
      Drawing drawing = new Drawing();
      ContentWriter writer = new ContentWriter();
      // Three green fills with counts 0, 1 and 2 produce only two fill lines, a green one and a
      // white one, so not every count writes its own color.
      int[] counts = { 0, 1, 2 };
      for (int count : counts) {
         FillState fill = new FillState();
         fill.count = count;
         fill.info = new Triple(0, 255, 0);
         drawing.addElement(fill);
      }
      PenState hidden = new PenState();
      // With command 5 the pen record writes nothing, as only fill lines appear in the expected
      // text.
      hidden.command = 5;
      drawing.addElement(hidden);
      LabelState label = new LabelState();
      drawing.addElement(label);
      for (int i = 0; i < 5; i++) {
         drawing.drawElement(i, writer);
      }
      assertEquals("0 1 0 rg\n1 1 1 rg\n", writer.toString());
      // Drawing a label stores it as the drawing's label and writes no text.
      assertSame(label, drawing.label);

      // a removed slot draws nothing and is the one the next element takes
      drawing.removeElement(1);
      drawing.drawElement(1, writer);
      drawing.addElement(label);
      // The freed index is reused, so the list keeps five slots instead of growing.
      assertSame(label, drawing.elements.get(1));
      assertEquals(5, drawing.elements.size());
   }

   @Test
   public void popStatesKeepsOrPopsAndRestoresTheOldestPopped() {
      Drawing drawing = new Drawing();
      ContentWriter writer = new ContentWriter();
      // Each push saves the width in effect, so the stack holds widths 1, 2 and 3 and the live
      // width becomes 4.
      for (int width = 1; width <= 3; width++) {
         drawing.setLineWidth(width);
         drawing.pushState(writer);
      }
      drawing.setLineWidth(4);

      // Keeping one entry pops the ones holding 3 and 2, and the older of those, 2, becomes the
      // live width.
      drawing.popStates(1, writer);
      assertEquals(2, drawing.getLineWidth());
      assertEquals(1, drawing.stateStack.size());
      // A negative count pops everything left and brings back width 1.
      drawing.popStates(-9, writer);
      assertEquals(1, drawing.getLineWidth());
      // Three q from the pushes, then one Q for each of the three popped entries.
      assertEquals("q\nq\nq\nQ\nQ\nQ\n", writer.toString());
   }

   @Test
   public void skipReadsWhereSkipDoesNotAndStopsAtTheEnd() throws IOException {
      InputStream input = new FilterInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 })) {
         @Override
         public long skip(long n) {
            // A skip that never advances makes StreamUtil.skip read the bytes instead.
            return 0;
         }
      };
      StreamUtil.skip(input, 2);
      assertEquals(3, input.read());
      // Asking for more than remains stops at the end without throwing or looping.
      StreamUtil.skip(input, 10);
      assertEquals(-1, input.read());
   }
}
