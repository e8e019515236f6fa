package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * Makes the cursor of an editor panel blink. Implementations are loaded by
 * name to suit the Java runtime.
 */
public interface BlinkAdaptor {

  /** Starts blinking the cursor of the given panel. */
  void setOwner(EditorPanel owner);

  /** Stops blinking. */
  void destroy();
}
