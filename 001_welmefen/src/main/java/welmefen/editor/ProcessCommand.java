package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;

/**
 * Runs the equation-level part of toolbar and menu commands.
 */
public class ProcessCommand {

  /** Performs command id with its modifier on the equation of the panel. */
  public static void process(int id, String modifier, EEquation eq, EditorPanel panel) {
  }
}
