package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * Cursor blinking for Java 1.1 and 1.2 runtimes.
 */
public class MSBlinkAdaptor implements BlinkAdaptor {

  protected EditorPanel owner;

  public MSBlinkAdaptor() {
  }

  public void setOwner(EditorPanel owner) {
    this.owner = owner;
  }

  public void destroy() {
  }
}
