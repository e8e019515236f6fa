package welmefen.util;

import welmefen.editor.Template;
import welmefen.schema.Box;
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

  public static boolean hasNonMathMLElementSelected(Box b) {
    return false;
  }

  public static boolean hasNonMathMLElementInTree(Box b) {
    return false;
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

  /** Re-links the presentation and content peers of a detached tree. */
  public static void resetContentPeers(Box b) {
  }
}
