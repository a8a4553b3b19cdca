/*
 * Creates label elements with their type set to 3 at construction.
 */
package app.graphics.metafile;

/**
 * Label element with type 3. Drawing keeps the last one drawn as its current label.
 */
public class LabelState extends StateElement {
   public LabelState() {
      this.type = 3;
   }
}
