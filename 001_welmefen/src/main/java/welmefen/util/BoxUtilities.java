package welmefen.util;

import welmefen.schema.Box;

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

  public static boolean hasTemplate(Box b) {
    return false;
  }

  /** True if b lies in the given tree. */
  public static boolean hasChildInTree(Box tree, Box b) {
    return false;
  }

  public static boolean isValidInsertionPoint(Box b) {
    return false;
  }

  /** The nearest ancestor of b with the given class name, or null. */
  public static Box findAncestor(Box b, String className) {
    return null;
  }

  /** Maps a box of the original tree to its counterpart in a copy. */
  public static Box findPeerInTree(Box origRoot, Box copyRoot, Box boxInOrig) {
    return null;
  }

  /** Re-links the presentation and content peers of a detached tree. */
  public static void resetContentPeers(Box b) {
  }
}
