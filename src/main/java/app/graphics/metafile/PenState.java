/*
 * Holds a pen record (a line style command, a width value and a stroke colour), which
 * Drawing.drawElement applies for type 1.
 */
package app.graphics.metafile;

import vendor.document.core.Triple;

import java.io.IOException;

public class PenState extends StateElement {
   public Triple nextState;
   public int value;
   public int command;

   public PenState() {
      this.command = 0;
      this.value = 1;
      this.nextState = Triple.FOREGROUND;
      this.type = 1;
   }

   public Triple getNextState() {
      return this.nextState;
   }

   public int getValue() {
      return this.value;
   }

   public int getCommand() {
      return this.command;
   }

   /**
    * Fields are read in a fixed order: unsigned command, signed width, one discarded unsigned
    * short, then the colour.
    */
   public void read(ByteReader reader) throws IOException {
      this.command = reader.readUnsignedShort();
      this.value = reader.readShort();
      // skipped field
      reader.readUnsignedShort();
      this.nextState = reader.readTriple();
   }
}
