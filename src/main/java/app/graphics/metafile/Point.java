/*
 * Mutable integer coordinate pair, used as the drawing's current position.
 */
package app.graphics.metafile;

public class Point {
   public int x;
   public int y;

   public Point(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
