package welmefen.editor;

import java.awt.Rectangle;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.schema.Box;
import welmefen.util.BoxUtilities;

/**
 * The editing cursor of an equation. In a token it stands before character positionInBox; next
 * to any other box it stands before it at position 0 and after it at 1; in an empty row or
 * template slot it stands inside. Listeners are told whenever its place on screen changes.
 */
public class Cursor {

  /** The width of the drawn cursor. */
  public static final int WIDTH = 2;

  protected EEquation eq;

  protected Box box;

  protected int positionInBox;

  protected Vector listeners = new Vector();

  protected Rectangle lastLocation;

  /** Creates a cursor placed in the given box. */
  public Cursor(Box box) {
    this.box = box;
  }

  public void setEEquation(EEquation eq) {
    this.eq = eq;
  }

  public void addCursorLocationListener(CursorLocationListener l) {
    listeners.addElement(l);
  }

  public void removeCursorLocationListener(CursorLocationListener l) {
    listeners.removeElement(l);
  }

  /** Tells every listener that the cursor is now drawn at the given rectangle. */
  protected void fireCursorLocationChanged(Rectangle location) {
    CursorLocationEvent e = new CursorLocationEvent(this, location);
    for (int i = 0; i < listeners.size(); i++) {
      ((CursorLocationListener) listeners.elementAt(i)).cursorLocationChanged(e);
    }
  }

  public Box getBox() {
    return box;
  }

  /** Places the cursor after the box (at the end of a token, inside an empty row). */
  public void setBox(Box box) {
    setBox(box, endOf(box));
  }

  public void setBox(Box box, int positionInBox) {
    this.box = box;
    this.positionInBox = positionInBox;
    moved();
  }

  /** The position after the box: the end of a token's text, else 1. */
  protected static int endOf(Box box) {
    return box.type == 2 ? box.getDataLength() : 1;
  }

  /** The box that takes what is inserted at the cursor. */
  public Box getParent() {
    return isInside() ? box : box.getParent();
  }

  /** True when the cursor stands inside its box: an empty row or template slot. */
  protected boolean isInside() {
    return box.getNumChildren() == 0 && box.type != 2
        && (box instanceof Template || BoxUtilities.isRowLike(box));
  }

  /** The caret offset inside a token box. */
  public int getPositionInBox() {
    return positionInBox;
  }

  public void setPositionInBox(int pos) {
    positionInBox = pos;
    moved();
  }

  /** True when the cursor stands before its box. */
  public boolean isAtBegin() {
    return positionInBox == 0 && !isInside();
  }

  public void setAtBegin(boolean b) {
    setPositionInBox(b ? 0 : endOf(box));
  }

  public void setChildOffset(int offset) {
  }

  /** Moves into the current box: after its last child from the right, before its first else. */
  public void enter(boolean fromRight) {
    int n = box.getNumChildren();
    if (n == 0) {
      return;
    }
    if (fromRight) {
      setBox(box.getChild(n - 1));
    } else {
      setBox(box.getChild(0));
      setAtBegin(true);
    }
  }

  /** Moves into the content of the current box. */
  public void tunnel() {
  }

  public void moveEquationHome() {
  }

  public void moveEquationEnd() {
  }

  /** Selects the given box. */
  public void highlight(Box b) {
  }

  /** Where the cursor is drawn in the equation component. */
  public Rectangle getLocation() {
    int x = box.getAbsoluteX();
    if (isInside()) {
      x += box.getWidth() / 2;
    } else if (box.type == 2) {
      x += box.getCharOffset(Math.min(positionInBox, box.getDataLength()));
    } else if (positionInBox > 0) {
      x += box.getWidth();
    }
    int asc = Math.max(box.getAscent(), 4);
    return new Rectangle(x, box.getAbsoluteY() - asc, WIDTH, asc + box.getDescent());
  }

  /** Draws (true) or erases (false) the cursor. */
  public void repaint(boolean draw) {
    if (eq == null) {
      return;
    }
    Rectangle r = getLocation();
    eq.showCursor(draw && !eq.generatingImage, r);
    if (!r.equals(lastLocation)) {
      lastLocation = r;
      fireCursorLocationChanged(r);
    }
  }

  /** Redraws the cursor where it now is. */
  protected void moved() {
    if (eq != null && box != null && box.getStyle() != null) {
      repaint(true);
    }
  }

  /** Removes the given material from the equation and places the cursor. */
  public void deleteBox(Box b) {
  }

  /** Deletes the selection or the item before the cursor; false if nothing could be deleted. */
  public boolean backSpace() {
    return false;
  }

  /** True if the last deletion removed the last column of a table. */
  public boolean cutLastCol() {
    return false;
  }

  /** True if the last deletion removed the last row of a table. */
  public boolean cutLastRow() {
    return false;
  }

  /** Releases the resources held by the cursor. */
  public void destroy() {
    listeners.removeAllElements();
    if (eq != null) {
      eq.showCursor(false, null);
    }
  }
}
