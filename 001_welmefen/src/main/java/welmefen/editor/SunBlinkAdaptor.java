package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * Cursor blinking for current Java runtimes.
 */
public class SunBlinkAdaptor implements BlinkAdaptor {

  protected EditorPanel owner;

  public SunBlinkAdaptor() {
  }

  public void setOwner(EditorPanel owner) {
    this.owner = owner;
  }

  public void destroy() {
  }
}
