package welmefen.editor;

import java.awt.Rectangle;
import java.util.EventObject;

/**
 * Reports where the cursor is now drawn, in equation coordinates.
 */
public class CursorLocationEvent extends EventObject {

  protected Rectangle location;

  public CursorLocationEvent(Object source, Rectangle location) {
    super(source);
    this.location = location;
  }

  public Rectangle getCursorLocation() {
    return location;
  }
}
