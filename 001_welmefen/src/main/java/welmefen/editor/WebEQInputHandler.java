package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;

/**
 * Turns key presses and typed characters into edits of an equation.
 */
public class WebEQInputHandler {

  protected EditorPanel panel;

  protected EEquation eq;

  public WebEQInputHandler(EditorPanel panel, EEquation eq) {
    this.panel = panel;
    this.eq = eq;
  }

  /**
   * Handles one key. A keyCode of 0 means keyChar was typed; otherwise the
   * key code names an action key such as an arrow or backspace.
   */
  public void processEvent(int keyCode, char keyChar, boolean shiftDown) {
  }

  public void setAutoStretchy(boolean b) {
  }

  public void setSpacebarBehavior(int behavior) {
  }

  public void setAutoFunctions(boolean b) {
  }
}
