package welmefen.schema;

import welmefen.app.EEquation;
import welmefen.util.BoxUtilities;

/**
 * Static clean-up passes run over a presentation tree after it has been
 * parsed or edited.
 */
public class Normalizer {

  /** Names that are treated as function names (such as sin or log). */
  protected static String[] functionNames = { "sin", "cos", "tan", "cot", "sec", "csc", "log",
      "ln", "exp", "lim", "max", "min", "det", "sinh", "cosh", "tanh", "arcsin", "arccos",
      "arctan" };

  public static void setFunctionNameList(String[] names) {
    functionNames = names;
  }

  public static String[] getFunctionNameList() {
    return functionNames;
  }

  /** True for a name in the function name list. */
  public static boolean isFunctionName(String s) {
    for (int i = 0; functionNames != null && i < functionNames.length; i++) {
      if (functionNames[i].equals(s)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Makes the reverse-video (selected) flags of the tree consistent: inside a selected box every
   * box is selected.
   */
  public static void fixReverseVideo(Box root) {
    if (root.getParent() != null && root.getParent().isReverseVideo()) {
      root.setReverseVideoRecursive(true);
      return;
    }
    for (int i = 0; i < root.getNumChildren(); i++) {
      fixReverseVideo(root.getChild(i));
    }
  }

  /**
   * Attaches combining characters to the characters they modify, as typing a mark after a
   * character does: a token that holds only a combining mark, with no attributes, joins the token
   * before it in its row when that ends in a regular character. The cursor on such a mark goes to
   * the end of that token.
   */
  public static void fixCombining(Box root) {
    for (int i = 0; i < root.getNumChildren(); i++) {
      Box c = root.getChild(i);
      Box prev = i > 0 && BoxUtilities.isRowLike(root) ? root.getChild(i - 1) : null;
      if (prev != null && prev.type == 2 && prev.getDataLength() > 0 && c.type == 2
          && c.getDataLength() == 1 && c.getNumAttributes() == 0
          && BoxUtilities.isCombining(c.getData(0))
          && !BoxUtilities.isCombining(prev.getData(prev.getDataLength() - 1))) {
        prev.addData(c.getAData());
        root.removeChildAt(i--);
        EEquation eq = root.getEquation();
        if (eq != null && eq.getECursor() != null && eq.getECursor().getBox() == c) {
          eq.getECursor().setBox(prev);
        }
      } else {
        fixCombining(c);
      }
    }
  }

  /**
   * Wraps content in the rows the editor needs for editing: none here, as EEquation.insertBox
   * makes a row where a slot takes a second box.
   */
  public static void insertWrappers(Box root) {
  }

  /** Removes the editing rows added by insertWrappers: there are none to remove. */
  public static void stripWrappers(Box root, boolean recursive) {
  }
}
