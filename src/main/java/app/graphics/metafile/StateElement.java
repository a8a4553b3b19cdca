/*
 * Base for drawing state objects; drawElement ignores type 0.
 */
package app.graphics.metafile;

public class StateElement {
   public int type = 0;

   public int getType() {
      return this.type;
   }
}
