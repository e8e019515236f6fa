package welmefen.editor;

import java.awt.Rectangle;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.schema.Annotation;
import welmefen.schema.Box;
import welmefen.schema.MRow;
import welmefen.schema.MTable;
import welmefen.schema.MTr;
import welmefen.util.BoxUtilities;

/**
 * The editing cursor of an equation. In a token it stands before character positionInBox; next
 * to any other box it stands before it at position 0 and after it at 1; in an empty row or
 * template slot it stands inside. Listeners are told whenever its place on screen changes.
 * <p>
 * The cursor moves through the places of the tree in reading order (see places): the gaps
 * between the boxes of each row, the places between the characters of tokens, and the inside of
 * empty rows and slots. A child of a structure of fixed arity (such as the base of msup) is a
 * slot of its own, with a place before and after it. With shift the selection grows and shrinks
 * by whole sibling boxes, and past the end of their row to the structure around it.
 */
public class Cursor {

  /** The width of the drawn cursor. */
  public static final int WIDTH = 2;

  /** The elements whose slots lie above one another, and for each slot the one above, below. */
  private static final String[] STACKED = { "mfrac", "mroot", "msub", "msup", "msubsup", "munder",
                                             "mover", "munderover" };
  private static final int[][] UP = { { -1, 0 }, { 1, -1 }, { -1, 0 }, { 1, -1 }, { 2, 2, -1 },
                                      { -1, 0 }, { 1, -1 }, { 2, 0, -1 } };
  private static final int[][] DOWN = { { 1, -1 }, { -1, 0 }, { 1, -1 }, { -1, 0 }, { 1, -1, 1 },
                                        { 1, -1 }, { -1, 0 }, { 1, -1, 0 } };

  protected EEquation eq;

  protected Box box;

  protected int positionInBox;

  protected Vector listeners = new Vector();

  protected Rectangle lastLocation;

  /** A keyboard selection: its row, the gaps at its fixed and moving ends, and their bounds. */
  protected Box selRow;
  protected int anchor, focus, selLo, selHi;

  /** Whether the last deletion took the last column or row of a table. */
  protected boolean lastCol, lastRow;

  /** A place of the cursor: a box and a position in it, -1 inside an empty row or slot. */
  protected static class Place {
    Box box;
    int pos;

    Place(Box box, int pos) {
      this.box = box;
      this.pos = pos;
    }

    boolean same(Place p) {
      return p != null && p.box == box && p.pos == pos;
    }
  }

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
    if (box != null) {
      setBox(box, endOf(box));
    }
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
  public boolean isInside() {
    return hollow(box);
  }

  /** True for a box the cursor stands in: an empty row, a template slot or a none. */
  protected static boolean hollow(Box b) {
    return b.getNumChildren() == 0 && b.type != 2 && (b instanceof Template
        || BoxUtilities.isRowLike(b) || "none".equals(b.makeTag()));
  }

  /**
   * True for a box whose ends can name the gaps beside it (not hollow, not an empty token, not an
   * annotation, which the cursor passes by).
   */
  protected static boolean solid(Box b) {
    return !hollow(b) && !(b.type == 2 && b.getDataLength() == 0) && !(b instanceof Annotation);
  }

  /** The caret offset inside a token box. */
  public int getPositionInBox() {
    return positionInBox;
  }

  /** Moves the caret inside a token; next to another box the place stays (see setAtBegin). */
  public void setPositionInBox(int pos) {
    if (box.type == 2) {
      positionInBox = pos;
      moved();
    }
  }

  /** True when the cursor stands before its box. */
  public boolean isAtBegin() {
    return positionInBox == 0 && !isInside();
  }

  /** True when the cursor stands after its box (at the end of a token). */
  protected boolean isAfter() {
    return box.type == 2 ? positionInBox >= box.getDataLength() : positionInBox > 0;
  }

  public void setAtBegin(boolean b) {
    positionInBox = b ? 0 : endOf(box);
    moved();
  }

  public void setChildOffset(int offset) {
  }

  // ---- the places of the tree

  /** The place at gap i of a row (before child i), or null when no solid box names it. */
  protected static Place gap(Box row, int i) {
    int n = row.getNumChildren();
    if (i >= 0 && i < n && solid(row.getChild(i))) {
      return new Place(row.getChild(i), 0);
    }
    if (i > 0 && i <= n && solid(row.getChild(i - 1))) {
      return new Place(row.getChild(i - 1), endOf(row.getChild(i - 1)));
    }
    return null;
  }

  /** The place of the cursor in the form that places() lists it. */
  protected Place here() {
    int len = endOf(box);
    if (hollow(box)) {
      return new Place(box, -1);
    }
    if (box.type == 2 && (len == 0 || positionInBox > 0 && positionInBox < len)) {
      return new Place(box, Math.min(positionInBox, len));
    }
    Box p = box.getParent();
    Place g = p != null && BoxUtilities.isRowLike(p)
        ? gap(p, box.getBoxID() < 0 ? -1 : box.getBoxID() + (isAfter() ? 1 : 0)) : null;
    return g != null ? g : new Place(box, isAfter() ? len : 0);
  }

  /** Every place of the equation in reading order. */
  protected Vector places() {
    Vector v = new Vector();
    if (eq != null && eq.root.getNumChildren() > 0) {
      row(eq.root.getChild(0), v);
    }
    return v;
  }

  private static void add(Vector v, Place p) {
    if (p != null && (v.isEmpty() || !p.same((Place) v.lastElement()))) {
      v.addElement(p);
    }
  }

  /** Adds the places of a row: its gaps and the places inside its children. */
  protected static void row(Box r, Vector v) {
    int n = r.getNumChildren();
    if (n == 0) {
      add(v, new Place(r, -1));
    }
    for (int i = 0; i < n; i++) {
      add(v, gap(r, i));
      inner(r.getChild(i), v);
    }
    if (n > 0) {
      add(v, gap(r, n));
    }
  }

  /** Adds the places inside a box: between its characters, in its row or in its slots. */
  protected static void inner(Box c, Vector v) {
    if (c.type == 2) {
      int len = c.getDataLength();
      for (int p = len == 0 ? 0 : 1; p < Math.max(len, 1); p++) {
        add(v, new Place(c, p));
      }
    } else if (hollow(c)) {
      add(v, new Place(c, -1));
    } else if (BoxUtilities.isRowLike(c)) {
      row(c, v);
    } else {
      for (int i = 0; i < c.getNumChildren(); i++) {
        slot(c.getChild(i), v);
      }
    }
  }

  /** Adds the places of a slot of a structure; the rows of a table stand for their cells. */
  protected static void slot(Box s, Vector v) {
    if (s instanceof MTr) {
      for (int i = 0; i < s.getNumChildren(); i++) {
        slot(s.getChild(i), v);
      }
    } else if (BoxUtilities.isRowLike(s) || hollow(s)) {
      row(s, v);
    } else if (!"mprescripts".equals(s.makeTag())) {
      add(v, new Place(s, 0));
      inner(s, v);
      add(v, new Place(s, endOf(s)));
    }
  }

  private static int indexOf(Vector v, Place p) {
    for (int i = 0; i < v.size(); i++) {
      if (p.same((Place) v.elementAt(i))) {
        return i;
      }
    }
    return -1;
  }

  /** Puts the cursor at a place. */
  protected void go(Place p) {
    setBox(p.box, p.pos < 0 ? endOf(p.box) : p.pos);
  }

  /** Places the cursor at gap g of the row p (inside p when it is empty). */
  public void placeAt(Box p, int g) {
    int n = p.getNumChildren();
    Place pl = n == 0 ? new Place(p, -1) : gap(p, g);
    go(pl != null ? pl : new Place(p.getChild(Math.max(0, Math.min(g, n - 1))), -1));
  }

  /**
   * Moves the cursor from before or after a row that is a slot of its own (a table cell, the top
   * row) into it, where what is inserted or deleted belongs.
   */
  public void normalize() {
    while (!hollow(box) && box.getNumChildren() > 0 && BoxUtilities.isRowLike(box)
           && (box.getParent() == null || box.getParent() == eq.root
               || !BoxUtilities.isRowLike(box.getParent()))) {
      enter(isAfter());
    }
  }

  // ---- moving

  /** Moves into the current box: to its last place from the right, to its first place else. */
  public void enter(boolean fromRight) {
    if (box.getNumChildren() == 0) {
      return;
    }
    Vector v = new Vector();
    inner(box, v);
    if (!v.isEmpty()) {
      go((Place) v.elementAt(fromRight ? v.size() - 1 : 0));
    }
  }

  /** Moves into the content of the current box: its first slot or the start of its row. */
  public void tunnel() {
    enter(false);
  }

  /** Moves one place left; with select, the selection grows or shrinks by one box instead. */
  public boolean moveLeft(boolean select) {
    return select ? extend(-1, false) : step(-1);
  }

  /** Moves one place right; with select, the selection grows or shrinks by one box instead. */
  public boolean moveRight(boolean select) {
    return select ? extend(1, false) : step(1);
  }

  /**
   * Moves to the slot above (the numerator, a superscript, the row above in a table), to the place
   * there nearest the cursor; where there is none, or with select, as moveLeft.
   */
  public boolean moveUp(boolean select) {
    return vertical(-1, select);
  }

  /** Moves to the slot below as moveUp does, else as moveRight. */
  public boolean moveDown(boolean select) {
    return vertical(1, select);
  }

  /** Moves to the start of the current row; with select, selects up to there. */
  public boolean moveHome(boolean select) {
    return rowEnd(-1, select);
  }

  /** Moves to the end of the current row; with select, selects up to there. */
  public boolean moveEnd(boolean select) {
    return rowEnd(1, select);
  }

  /** Moves to the first place of the equation. */
  public void moveEquationHome() {
    equationEnd(-1);
  }

  /** Moves to the last place of the equation. */
  public void moveEquationEnd() {
    equationEnd(1);
  }

  private void equationEnd(int dir) {
    Vector v = places();
    unselect();
    if (!v.isEmpty()) {
      go((Place) v.elementAt(dir < 0 ? 0 : v.size() - 1));
    }
  }

  /** Clears the selection; true if there was one. */
  private boolean unselect() {
    if (!eq.haveSelection) {
      return false;
    }
    eq.root.clearSelection();
    eq.repaint();
    return true;
  }

  /** One place left (-1) or right; a selection collapses to its end on that side. */
  protected boolean step(int dir) {
    normalize();
    Box edge = dir < 0 ? eq.leftmostSelection : eq.rightmostSelection;
    if (unselect()) {
      if (edge != null && edge.getParent() != null && edge.getParent() != eq.root
          && BoxUtilities.isAttached(eq.root, edge)) {
        setBox(edge, dir < 0 ? 0 : endOf(edge));
      } else {
        equationEnd(dir);
      }
      return true;
    }
    Vector v = places();
    int i = indexOf(v, here());
    int j = i < 0 ? (dir > 0 ? 0 : v.size() - 1) : i + dir;
    if (j < 0 || j >= v.size()) {
      return false;
    }
    go((Place) v.elementAt(j));
    return true;
  }

  private boolean vertical(int dir, boolean select) {
    if (select) {
      return extend(dir, false);
    }
    unselect();
    normalize();
    int x = getLocation().x;
    for (Box a = box; a != null && a.getParent() != null; a = a.getParent()) {
      Box t = across(a, dir);
      if (t == null) {
        continue;
      }
      Vector v = places();
      Place best = null;
      int d = Integer.MAX_VALUE;
      for (int i = 0; i < v.size(); i++) {
        Place p = (Place) v.elementAt(i);
        int dd = Math.abs(locate(p.box, p.pos).x - x);
        if (dd < d && BoxUtilities.hasChildInTree(t, p.box)) {
          best = p;
          d = dd;
        }
      }
      if (best != null) {
        go(best);
        return true;
      }
    }
    return step(dir);
  }

  /** The slot above (dir -1) or below (1) the child a of its parent, or null. */
  protected static Box across(Box a, int dir) {
    Box s = a.getParent();
    int i = a.getBoxID();
    if (s instanceof MTr && s.getParent() instanceof MTable) {
      Box t = s.getParent();
      int r = s.getBoxID() + dir;
      if (r < 0 || r >= t.getNumChildren() || t.getChild(r).getNumChildren() == 0) {
        return null;
      }
      Box row = t.getChild(r);
      return row instanceof MTr ? row.getChild(Math.min(i, row.getNumChildren() - 1)) : row;
    }
    for (int k = 0; k < STACKED.length; k++) {
      if (STACKED[k].equals(s.makeTag()) && s.getNumChildren() == UP[k].length && i >= 0) {
        int j = (dir < 0 ? UP : DOWN)[k][i];
        return j < 0 ? null : s.getChild(j);
      }
    }
    return null;
  }

  private boolean rowEnd(int dir, boolean select) {
    if (select) {
      return extend(dir, true);
    }
    unselect();
    normalize();
    Box p = box.getParent();
    if (hollow(box) || p == null) {
      return false;
    }
    if (BoxUtilities.isRowLike(p)) {
      placeAt(p, dir < 0 ? 0 : p.getNumChildren());
    } else {
      setBox(box, dir < 0 ? 0 : endOf(box));
    }
    return true;
  }

  /**
   * Goes to the next template slot in reading order (the previous one when backwards), round
   * the end of the equation, and makes it the current one; false when there is none.
   */
  public boolean nextTemplate(boolean backwards) {
    normalize();
    Vector v = places();
    int i = indexOf(v, here()), found = -1;
    for (int k = 1; k <= v.size() && found < 0; k++) {
      int j = ((i < 0 ? (backwards ? 0 : -1) : i) + (backwards ? -k : k) + 2 * v.size())
          % v.size();
      if (((Place) v.elementAt(j)).box instanceof Template) {
        found = j;
      }
    }
    if (found < 0) {
      return false;
    }
    unselect();
    Template t = (Template) ((Place) v.elementAt(found)).box;
    eq.setCurrentTemplate(t);
    setBox(t);
    return true;
  }

  // ---- selecting

  /** Selects the given box. */
  public void highlight(Box b) {
    if (eq == null || b == null) {
      return;
    }
    if (b == eq.root) {
      eq.highlightAll();
      return;
    }
    eq.root.clearSelection();
    b.setReverseVideoRecursive(true);
    eq.haveSelection = true;
    eq.leftmostSelection = eq.rightmostSelection = b;
    eq.repaint();
  }

  /**
   * Moves the free end of the keyboard selection by one box left (-1) or right, or with toEnd to
   * the end of its row; past the end of the row the selection becomes the structure around it.
   */
  protected boolean extend(int dir, boolean toEnd) {
    if (eq.root.getNumChildren() == 0) {
      return false;
    }
    Box top = eq.root.getChild(0), l = eq.leftmostSelection, r = eq.rightmostSelection;
    if (eq.haveSelection && (l == eq.root || l == top)) {
      return false;
    }
    int a = Math.min(anchor, focus), z = Math.max(anchor, focus);
    boolean kept = eq.haveSelection && selRow != null && a < z && z <= selRow.getNumChildren()
        && l == selRow.getChild(a) && r == selRow.getChild(z - 1);
    if (!kept && eq.haveSelection && l != null && l.getParent() != null) {
      int b = (r != null && r.getParent() == l.getParent() ? r : l).getBoxID() + 1;
      start(l.getParent(), l.getBoxID());
      selHi = Math.max(selHi, b);
      anchor = dir > 0 ? l.getBoxID() : b;
      focus = dir > 0 ? b : l.getBoxID();
    } else if (!kept) {
      normalize();
      if (box == top || box.getParent() == null) {
        return false;
      }
      // a token the cursor is in is taken whole; from inside a slot the selection grows outwards
      boolean mid = box.type == 2 && positionInBox > 0 && positionInBox < box.getDataLength();
      start(box.getParent(), box.getBoxID());
      anchor = focus = box.getBoxID()
          + (mid ? (dir > 0 ? 0 : 1) : hollow(box) ? (dir > 0 ? 1 : 0) : isAfter() ? 1 : 0);
    }
    int f = toEnd ? (dir > 0 ? selHi : selLo) : focus + dir;
    if (toEnd && f == focus) {
      return false;
    }
    if (f < selLo || f > selHi) {
      // past the end of the row: select the element around it (a table as a whole)
      Box x = selRow;
      while (x.getParent() instanceof MTr || x.getParent() instanceof MTable) {
        x = x.getParent();
      }
      if (x == top || x.getParent() == null) {
        return false;
      }
      start(x.getParent(), x.getBoxID());
      anchor = x.getBoxID() + (dir > 0 ? 0 : 1);
      f = x.getBoxID() + (dir > 0 ? 1 : 0);
    }
    focus = f;
    eq.root.clearSelection();
    a = Math.min(anchor, focus);
    z = Math.max(anchor, focus);
    for (int i = a; i < z; i++) {
      selRow.getChild(i).setReverseVideoRecursive(true);
    }
    if (a < z) {
      eq.haveSelection = true;
      eq.leftmostSelection = selRow.getChild(a);
      eq.rightmostSelection = selRow.getChild(z - 1);
    }
    if (dir > 0) {
      setBox(selRow.getChild(focus - 1));
    } else {
      setBox(selRow.getChild(focus), 0);
    }
    eq.repaint();
    return true;
  }

  /** Starts a keyboard selection in row p around child i: all of a row, one slot else. */
  private void start(Box p, int i) {
    selRow = p;
    boolean row = BoxUtilities.isRowLike(p);
    selLo = row ? 0 : i;
    selHi = row ? p.getNumChildren() : i + 1;
  }

  // ---- deleting

  /**
   * Takes the children from..to out of p, places the cursor where they were and returns them.
   * From a row they are removed (an mrow slot left empty becomes a template slot); from a table,
   * rows or cells are removed (and a table left empty goes too); in a structure of fixed arity
   * each becomes an empty template slot.
   */
  public Vector remove(Box p, int from, int to) {
    Vector out = new Vector();
    int n = p.getNumChildren();
    boolean table = p instanceof MTable || p instanceof MTr;
    Template hole = null;
    for (int i = to; i >= from; i--) {
      Box c = p.getChild(i);
      out.insertElementAt(c, 0);
      forget(c);
      if (table || BoxUtilities.isRowLike(p)) {
        p.removeChildAt(i);
      } else {
        hole = new Template(p);
        p.setChild(hole, i);
        eq.addAllTemplates(hole);
      }
    }
    Box q = p.getParent();
    if (table) {
      lastCol |= p instanceof MTr && to == n - 1;
      lastRow |= p instanceof MTable && to == n - 1;
      if (p.getNumChildren() == 0) {
        remove(q, p.getBoxID(), p.getBoxID());
      } else {
        setBox(p.getChild(Math.min(from, p.getNumChildren() - 1)), 0);
        enter(false);
      }
    } else if (hole != null) {
      setBox(hole);
    } else if (p.getNumChildren() == 0 && p.getClass() == MRow.class && "mrow".equals(p.makeTag())
               && p.getNumAttributes() == 0 && q != null && !BoxUtilities.isRowLike(q)
               && !(q instanceof MTr)) {
      hole = new Template(q);
      q.setChild(hole, p.getBoxID());
      eq.addAllTemplates(hole);
      setBox(hole);
    } else {
      placeAt(p, from);
    }
    return out;
  }

  /** Drops the template slots of a removed subtree from the equation's list. */
  private void forget(Box b) {
    if (b instanceof Template) {
      eq.removeTemplate((Template) b);
    }
    for (int i = 0; i < b.getNumChildren(); i++) {
      forget(b.getChild(i));
    }
  }

  /** True for a box with nothing in it but empty rows, slots and nones. */
  protected static boolean blank(Box b) {
    if (b.type == 2) {
      return false;
    }
    if (b.getNumChildren() == 0) {
      return hollow(b) || "mprescripts".equals(b.makeTag());
    }
    for (int i = 0; i < b.getNumChildren(); i++) {
      if (!blank(b.getChild(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Removes b from the equation if it is still in it and places the cursor there; when b is not
   * (it was cut already) only makes sure the cursor stands in the equation.
   */
  public void deleteBox(Box b) {
    if (b != null && b.getParent() != null && BoxUtilities.isAttached(eq.root, b)) {
      if (b.getParent() == eq.root) {
        if (b.getNumChildren() > 0) {
          remove(b, 0, b.getNumChildren() - 1);
        }
      } else {
        remove(b.getParent(), b.getBoxID(), b.getBoxID());
      }
    } else if (!BoxUtilities.isAttached(eq.root, box)) {
      moveEquationEnd();
    }
  }

  /**
   * Deletes the selection, else the character before the cursor, else the box before it. At the
   * start of a slot or row the cursor moves out instead, or a structure whose slots are all
   * empty is removed. False when nothing changed.
   */
  public boolean backSpace() {
    return delete(-1);
  }

  /** As backSpace, forwards: the selection, the character or box after the cursor. */
  public boolean deleteForward() {
    return delete(1);
  }

  /** Deletes backwards (dir -1) or forwards (1); see backSpace. */
  protected boolean delete(int dir) {
    lastCol = lastRow = false;
    if (eq.haveSelection) {
      return eq.root.cutSelected() != null;
    }
    normalize();
    int at = dir < 0 ? positionInBox - 1 : positionInBox;
    if (box.type == 2 && at >= 0 && at < box.getDataLength()) {
      deleteChar(box, at);
      return true;
    }
    Box p = box.getParent();
    boolean row = p != null && BoxUtilities.isRowLike(p);
    Box n = hollow(box) ? null : isAfter() == dir < 0 ? box : !row ? null
        : dir < 0 ? box.getPreviousSibling(false) : box.getNextSibling(false);
    if (n != null && !(n instanceof Annotation)) {
      int len = n.getDataLength();
      if (n.type == 2 && len > 0) {
        deleteChar(n, dir < 0 ? len - 1 : 0);
      } else {
        remove(n.getParent(), n.getBoxID(), n.getBoxID());
      }
      return true;
    }
    // at the edge of a row or slot
    Box c = hollow(box) || !row ? box : p;
    Box s = c.getParent();
    if (s == null || s == eq.root) {
      return false;
    }
    if (BoxUtilities.isRowLike(s)) {
      if (c.getNumChildren() == 0) {
        remove(s, c.getBoxID(), c.getBoxID());
        return true;
      }
      return step(dir);
    }
    Box st = s instanceof MTr && s.getParent() instanceof MTable ? s.getParent() : s;
    if (blank(st)) {
      remove(st.getParent(), st.getBoxID(), st.getBoxID());
      return true;
    }
    return step(dir);
  }

  /** Deletes character at of token b, removing b when it empties, and puts the cursor there. */
  private void deleteChar(Box b, int at) {
    b.deleteData(at, at + 1);
    if (b.getDataLength() == 0) {
      remove(b.getParent(), b.getBoxID(), b.getBoxID());
    } else {
      setBox(b, at);
    }
  }

  /** True if the last deletion removed the last column of a table. */
  public boolean cutLastCol() {
    return lastCol;
  }

  /** True if the last deletion removed the last row of a table. */
  public boolean cutLastRow() {
    return lastRow;
  }

  // ---- drawing

  /** Where the cursor is drawn in the equation component. */
  public Rectangle getLocation() {
    return locate(box, positionInBox);
  }

  /** Where the cursor is drawn at position pos of box b. */
  protected static Rectangle locate(Box b, int pos) {
    int x = b.getAbsoluteX();
    if (hollow(b)) {
      x += b.getWidth() / 2;
    } else if (b.type == 2) {
      x += b.getCharOffset(Math.max(0, Math.min(pos, b.getDataLength())));
    } else if (pos > 0) {
      x += b.getWidth();
    }
    int asc = Math.max(b.getAscent(), 4);
    return new Rectangle(x, b.getAbsoluteY() - asc, WIDTH, asc + b.getDescent());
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

  /** Releases the resources held by the cursor. */
  public void destroy() {
    listeners.removeAllElements();
    if (eq != null) {
      eq.showCursor(false, null);
    }
  }
}
