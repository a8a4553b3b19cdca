/*
 * Immutable RGB value. ContentWriter divides each part by 255 to write PDF color operators, and
 * the constructor keeps values as given, without range checks.
 */
package vendor.document.core;

/**
 * A metafile color: red, green and blue, each 0 to 255.
 */
public class Triple {
   /**
    * EMPTY and FOREGROUND hold the same values but are separate objects, so comparing with ==
    * tells them apart.
    */
   public static final Triple EMPTY = new Triple(0, 0, 0);
   public static final Triple BACKGROUND = new Triple(255, 255, 255);
   public static final Triple FOREGROUND = new Triple(0, 0, 0);

   public final int red;
   public final int green;
   public final int blue;

   public Triple(int red, int green, int blue) {
      this.red = red;
      this.green = green;
      this.blue = blue;
   }
}
