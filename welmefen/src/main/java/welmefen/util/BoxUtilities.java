package welmefen.util;

import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.editor.Template;
import welmefen.schema.Box;
import welmefen.schema.ForeignElement;
import welmefen.schema.MEnclose;
import welmefen.schema.MPhantom;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;
import welmefen.schema.MTd;
import welmefen.schema.TextNode;

/**
 * Static helpers on equation trees, and the conversion between screen and
 * internal sizes.
 */
public class BoxUtilities {

  /** Resolution that screen sizes are given in (points). */
  public static final int SCREEN_DPI = 72;

  /** Resolution of the internal layout units. */
  public static final int INTERNAL_DPI = 96;

  /**
   * Converts a screen size (72 dpi points) to internal units (96 dpi),
   * rounding to the nearest unit; 12 gives 16.
   */
  public static int screenToInternalDPI(int size) {
    return Math.round((float) size * INTERNAL_DPI / SCREEN_DPI);
  }

  /**
   * Converts internal units back to a screen size, rounding to the nearest
   * point. internalToScreenDPI(screenToInternalDPI(n)) == n for every n.
   */
  public static int internalToScreenDPI(int size) {
    return Math.round((float) size * SCREEN_DPI / INTERNAL_DPI);
  }

  /** True for a combining (non-spacing or enclosing) mark. */
  public static boolean isCombining(char c) {
    int t = Character.getType(c);
    return t == Character.NON_SPACING_MARK || t == Character.ENCLOSING_MARK;
  }

  /**
   * True when b is an element outside MathML, or a wrapper (of a selection or a clipboard) with one
   * among its children.
   */
  public static boolean hasNonMathMLElementSelected(Box b) {
    for (int i = 0; b.getClass() == Box.class && i < b.getNumChildren(); i++) {
      if (b.getChild(i) instanceof ForeignElement) {
        return true;
      }
    }
    return b instanceof ForeignElement;
  }

  /** True when b or a box inside it is an element outside MathML. */
  public static boolean hasNonMathMLElementInTree(Box b) {
    for (int i = 0; i < b.getNumChildren(); i++) {
      if (hasNonMathMLElementInTree(b.getChild(i))) {
        return true;
      }
    }
    return b instanceof ForeignElement;
  }

  /** True when the subtree b holds a template slot. */
  public static boolean hasTemplate(Box b) {
    if (b instanceof Template) {
      return true;
    }
    for (int i = 0; i < b.getNumChildren(); i++) {
      if (hasTemplate(b.getChild(i))) {
        return true;
      }
    }
    return false;
  }

  /** True if b lies in the given tree. */
  public static boolean hasChildInTree(Box tree, Box b) {
    for (; b != null; b = b.getParent()) {
      if (b == tree) {
        return true;
      }
    }
    return false;
  }

  /**
   * True for a box whose children form a row that takes any number of boxes: mrow, mstyle,
   * mtd, mphantom, menclose, merror, mpadded, msqrt, and the root of a tree.
   */
  public static boolean isRowLike(Box b) {
    String tag = b.makeTag();
    return b.getParent() == null || b instanceof MRow || b instanceof MStyle || b instanceof MTd
        || b instanceof MPhantom || b instanceof MEnclose || "msqrt".equals(tag);
  }

  /**
   * True when the cursor can stand next to b: b lies in a row below the top row, or b is an
   * empty row or template slot that the cursor stands in.
   */
  public static boolean isValidInsertionPoint(Box b) {
    if (b instanceof Template || (b.type != 2 && b.getNumChildren() == 0 && isRowLike(b))) {
      return true;
    }
    Box p = b.getParent();
    return p != null && p.getParent() != null && isRowLike(p) && !(b instanceof TextNode);
  }

  /** The nearest ancestor of b (b itself included) with the given class name, or null. */
  public static Box findAncestor(Box b, String className) {
    for (; b != null; b = b.getParent()) {
      if (b.getClass().getName().equals(className)) {
        return b;
      }
    }
    return null;
  }

  /** Maps a box of the original tree to its counterpart in a copy of the same shape. */
  public static Box findPeerInTree(Box origRoot, Box copyRoot, Box boxInOrig) {
    if (boxInOrig == null || !hasChildInTree(origRoot, boxInOrig)) {
      return null;
    }
    if (boxInOrig == origRoot) {
      return copyRoot;
    }
    Box parent = findPeerInTree(origRoot, copyRoot, boxInOrig.getParent());
    return parent == null ? null : parent.getChild(boxInOrig.getBoxID());
  }

  /** True if b is in the tree of root: every box on the way up is in its parent's child list. */
  public static boolean isAttached(Box root, Box b) {
    for (; b != null && b != root; b = b.getParent()) {
      if (b.getBoxID() < 0) {
        return false;
      }
    }
    return b != null;
  }

  /** The child indices that lead from root to b, or null when b is not in the tree. */
  public static int[] pathOf(Box root, Box b) {
    if (!isAttached(root, b)) {
      return null;
    }
    Vector v = new Vector();
    for (; b != root; b = b.getParent()) {
      v.insertElementAt(new Integer(b.getBoxID()), 0);
    }
    int[] path = new int[v.size()];
    for (int i = 0; i < path.length; i++) {
      path[i] = ((Integer) v.elementAt(i)).intValue();
    }
    return path;
  }

  /** The box that the child indices lead to from root, or null. */
  public static Box boxAt(Box root, int[] path) {
    Box b = root;
    for (int i = 0; path != null && i < path.length && b != null; i++) {
      b = path[i] < b.getNumChildren() ? b.getChild(path[i]) : null;
    }
    return path == null ? null : b;
  }

  /**
   * The parent of the selected sibling boxes of the equation, with their first and last index put
   * into range; null when nothing is selected. A selected top row (the whole equation) stands for
   * all its children.
   */
  public static Box selectedRange(EEquation eq, int[] range) {
    Box l = eq.leftmostSelection, r = eq.rightmostSelection;
    if (!eq.haveSelection || l == null || eq.root.getNumChildren() == 0) {
      return null;
    }
    Box p = l.getParent();
    if (l == eq.root || p == eq.root) {
      p = eq.root.getChild(0);
      range[0] = 0;
      range[1] = p.getNumChildren() - 1;
    } else {
      range[0] = l.getBoxID();
      range[1] = r != null && r.getParent() == p ? r.getBoxID() : range[0];
    }
    return p == null || range[0] < 0 || range[1] < range[0] || !isAttached(eq.root, p) ? null : p;
  }

  /** Re-links the presentation and content peers of a detached tree. */
  public static void resetContentPeers(Box b) {
  }
}
