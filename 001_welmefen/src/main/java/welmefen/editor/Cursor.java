package welmefen.editor;

import java.awt.Rectangle;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.schema.Box;

/**
 * The editing cursor of an equation: the box it sits in or next to, the
 * offset inside a token, and the edit operations that start from there.
 * Listeners are told whenever its location on screen changes.
 */
public class Cursor {

  protected EEquation eq;

  protected Box box;

  protected int positionInBox;

  protected boolean atBegin;

  protected Vector listeners = new Vector();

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

  public void setBox(Box box) {
    this.box = box;
  }

  public void setBox(Box box, int positionInBox) {
    this.box = box;
    this.positionInBox = positionInBox;
  }

  /** The box that contains the cursor position. */
  public Box getParent() {
    return null;
  }

  /** The caret offset inside a token box. */
  public int getPositionInBox() {
    return positionInBox;
  }

  public void setPositionInBox(int pos) {
    positionInBox = pos;
  }

  public boolean isAtBegin() {
    return atBegin;
  }

  public void setAtBegin(boolean b) {
    atBegin = b;
  }

  public void setChildOffset(int offset) {
  }

  /** Moves into the current box, from the right if fromRight is set. */
  public void enter(boolean fromRight) {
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

  /** Draws (true) or erases (false) the cursor. */
  public void repaint(boolean draw) {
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
  }
}
