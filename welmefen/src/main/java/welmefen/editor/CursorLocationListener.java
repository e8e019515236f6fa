package welmefen.editor;

import java.util.EventListener;

/**
 * Receives the new cursor location whenever the cursor moves.
 */
public interface CursorLocationListener extends EventListener {

  void cursorLocationChanged(CursorLocationEvent e);
}
