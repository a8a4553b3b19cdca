package catch_.class_.assert_.bytes.extends_;

/**
 * Label element with type 3. Drawing keeps the last one drawn as its current label.
 */
public class LabelState extends StateElement {
   public LabelState() {
      this.type = 3;
   }
}
