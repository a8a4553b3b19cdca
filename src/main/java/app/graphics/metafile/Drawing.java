/*
 * Tracks the current graphics state while metafile records are rendered to a ContentWriter. State
 * objects sit in an index-addressed table, and drawElement makes a stored pen, fill or label the
 * current one and writes the matching stroke or fill settings. pushState and popStates pair the
 * writer's save and restore calls with a stack of shallow snapshots of this object. The scale,
 * unit and origin fields feed the conversions from record coordinates to output units.
 */
package app.graphics.metafile;

import vendor.document.core.Triple;
import vendor.document.core.pdf.ContentWriter;

import java.util.ArrayList;
import java.util.Stack;

public class Drawing {
   /**
    * Slots are addressed by index; removed entries become null so other indices stay stable and
    * addElement can refill them.
    */
   public ArrayList<StateElement> elements;
   public Point position;
   public Triple defaultFill;
   public Triple defaultStroke;
   /**
    * Shared between snapshots, because copyFrom copies the reference rather than the stack.
    */
   public Stack<Drawing> stateStack;
   public int lineWidth;
   public int offsetX;
   public int originX;
   public int originY;
   public float unitX;
   public float unitY;
   public int scaleX;
   public int scaleY;
   public int speed;
   public int penUp;
   public PenState pen;
   public FillState fill;
   public LabelState label;

   public Drawing() {
      this.stateStack = new Stack();
      this.defaultFill = Triple.BACKGROUND;
      this.defaultStroke = Triple.FOREGROUND;
      this.lineWidth = 2;
      this.speed = 1;
      this.penUp = 1;
      this.elements = new ArrayList();
      this.position = new Point(0, 0);
      this.pen = new PenState();
      this.fill = new FillState();
      this.label = new LabelState();
   }

   /**
    * Shallow copy: the snapshot shares the element list, the stack, the position Point and the
    * state objects with the source; only the primitive fields are independent.
    */
   public Drawing(Drawing other) {
      this.copyFrom(other);
   }

   public void addElement(StateElement element) {
      // reuse the first free slot before growing the list
      for(int index = 0; index < this.elements.size(); ++index) {
         StateElement existing = this.elements.get(index);
         if (existing == null) {
            this.elements.set(index, element);
            return;
         }
      }

      this.elements.add(element);
   }

   /**
    * Type 1 is a pen, 2 a fill and 3 a label; type 0, unknown types and null slots do nothing. The
    * chosen element becomes the current state by reference.
    */
   public void drawElement(int index, ContentWriter writer) {
      StateElement element = this.elements.get(index);
      if (element == null) {
         return;
      } else {
         switch(element.getType()) {
         case 0:
         default:
            break;
         case 1:
            this.pen = (PenState)element;
            int command = this.pen.getCommand();
            // command 5 leaves the current stroke untouched
            if (command != 5) {
               writer.setStrokeColor(this.pen.getNextState());
               // The width is scaled like an x distance and kept positive, so scaleX must be set
               // first; e.g. value 4, unitX 0.5 and scaleX 2 give 1.0.
               writer.setLineWidth(Math.abs(this.pen.getValue() * this.unitX / (float)this.scaleX));
               switch(command) {
               case 1:
                  writer.setDashPattern(18.0F, 6.0F, 0.0F);
                  break;
               case 2:
                  writer.setDashUniform(3.0F, 0.0F);
                  break;
               case 3:
                  // These two dash patterns are written as raw operator text.
                  writer.appendLiteral("[9 6 3 6]0 d\n");
                  break;
               case 4:
                  writer.appendLiteral("[9 3 3 3 3 3]0 d\n");
                  break;
               // Command 0 and any unlisted command give a solid line.
               default:
                  writer.setDashPhase(0.0F);
               }
            }
            break;
         case 2:
            this.fill = (FillState)element;
            // Count 0 takes the element's colour and 2 falls back to defaultFill; 1 and other
            // values leave the writer's fill as it is.
            switch(this.fill.getCount()) {
            case 0:
               writer.setFillColor(this.fill.getInfo());
               break;
            case 1:
               break;
            case 2:
               writer.setFillColor(this.defaultFill);
            }
            break;
         case 3:
            this.label = (LabelState)element;
         }

      }
   }

   public void removeElement(int index) {
      this.elements.set(index, null);
   }

   /**
    * Saves the writer state and a snapshot of this object together, so popStates can undo both in
    * step.
    */
   public void pushState(ContentWriter writer) {
      writer.saveState();
      Drawing saved = new Drawing(this);
      this.stateStack.push(saved);
   }

   public void popStates(int count, ContentWriter writer) {
      // a negative count pops that many states, a positive one keeps that many
      if (count < 0) {
         // E.g. with five saved states, -2 pops two, 3 pops two and keeps three, 7 pops none, and
         // -10 is capped at five.
         count = Math.min(-count, this.stateStack.size());
      } else {
         count = Math.max(this.stateStack.size() - count, 0);
      }

      if (count != 0) {
         Drawing restored = null;

         for(int remaining = count; remaining != 0; --remaining) {
            writer.restoreState();
            restored = this.stateStack.pop();
         }

         // Each pop also emits a writer restore, keeping both stacks level; only the last snapshot
         // popped, the oldest of those removed, is copied back.
         this.copyFrom(restored);
      }
   }

   /**
    * Emits one writer restore per saved state without popping, so the stack itself is left
    * unchanged.
    */
   public void replayStates(ContentWriter writer) {
      for(int remaining = this.stateStack.size(); remaining > 0; --remaining) {
         writer.restoreState();
      }

   }

   public void copyFrom(Drawing other) {
      this.stateStack = other.stateStack;
      this.elements = other.elements;
      this.position = other.position;
      this.pen = other.pen;
      this.fill = other.fill;
      this.label = other.label;
      this.defaultFill = other.defaultFill;
      this.defaultStroke = other.defaultStroke;
      this.lineWidth = other.lineWidth;
      this.speed = other.speed;
      this.penUp = other.penUp;
      this.offsetX = other.offsetX;
      this.originX = other.originX;
      this.originY = other.originY;
      this.scaleX = other.scaleX;
      this.scaleY = other.scaleY;
      this.unitX = other.unitX;
      this.unitY = other.unitY;
   }

   public int getLineWidth() {
      return this.lineWidth;
   }

   public void setLineWidth(int lineWidth) {
      this.lineWidth = lineWidth;
   }

   public Triple getFill() {
      return this.defaultFill;
   }

   public void setDefaultFill(Triple defaultFill) {
      this.defaultFill = defaultFill;
   }

   /**
    * Returns the current fill state.
    */
   public FillState getLabel() {
      return this.fill;
   }

   /**
    * Returns the current label state.
    */
   public LabelState getDefaultFill() {
      return this.label;
   }

   public PenState getPen() {
      return this.pen;
   }

   public Point getPosition() {
      return this.position;
   }

   public void setPosition(Point position) {
      this.position = position;
   }

   public Triple getDefaultStroke() {
      return this.defaultStroke;
   }

   public void setDefaultStroke(Triple defaultStroke) {
      this.defaultStroke = defaultStroke;
   }

   public void setScaleX(int scaleX) {
      this.scaleX = scaleX;
   }

   public void setScaleY(int scaleY) {
      this.scaleY = scaleY;
   }

   /**
    * Returns false when penUp is 0, the value lowerPen sets.
    */
   public boolean isPenUp() {
      return this.penUp != 0;
   }

   /**
    * Writes to the writer only when the pen mode actually changes, as lowerPen does.
    */
   public void liftPen(ContentWriter writer) {
      if (this.penUp == 0) {
         this.penUp = 1;
         writer.setPenMode(1);
      }

   }

   public void lowerPen(ContentWriter writer) {
      if (this.penUp != 0) {
         this.penUp = 0;
         writer.setPenMode(0);
      }

   }

   public void setOriginX(int originX) {
      this.originX = originX;
   }

   public void setOriginY(int originY) {
      this.originY = originY;
   }

   public int getSpeed() {
      return this.speed;
   }

   public void setSpeed(int speed) {
      this.speed = speed;
   }

   public void setUnitX(float unitX) {
      this.unitX = unitX;
   }

   public void setUnitY(float unitY) {
      this.unitY = unitY;
   }

   public void setOffsetX(int offsetX) {
      this.offsetX = offsetX;
   }

   public int getOffsetX() {
      return this.offsetX;
   }

   /**
    * A negative unitY negates the angle, and a negative unitX mirrors it to pi minus the angle, so
    * 0.5 becomes about 2.64.
    */
   public float reflectAngle(float angle) {
      if (this.unitY < 0.0F) {
         angle = -angle;
      }

      if (this.unitX < 0.0F) {
         angle = (float)(3.141592653589793 - (double)angle);
      }

      return angle;
   }

   /**
    * E.g. value 150, originX 50, unitX 2 and scaleX 100 give 2.0.
    */
   public float toWorldX(int value) {
      return ((float)value - this.originX) * this.unitX / (float)this.scaleX;
   }

   /**
    * The y axis is flipped: with originY 0, scaleY 100 and unitY 10, value 0 maps to 10, 50 to 5
    * and 100 to 0.
    */
   public float toWorldY(int value) {
      return (1.0F - ((float)value - this.originY) / (float)this.scaleY) * this.unitY;
   }
}
