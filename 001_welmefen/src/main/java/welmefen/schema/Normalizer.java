package welmefen.schema;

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

  /** Makes the reverse-video (selected) flags of the tree consistent. */
  public static void fixReverseVideo(Box root) {
  }

  /** Attaches combining characters to the characters they modify. */
  public static void fixCombining(Box root) {
  }

  /** Wraps content in the rows the editor needs for editing. */
  public static void insertWrappers(Box root) {
  }

  /** Removes the editing rows added by insertWrappers. */
  public static void stripWrappers(Box root, boolean recursive) {
  }
}
