package welmefen.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import welmefen.app.EditorPanel;

/**
 * Cursor blinking for current Java runtimes: a Swing timer draws and erases the cursor of the
 * panel in turn.
 */
public class SunBlinkAdaptor implements BlinkAdaptor, ActionListener {

  /** Half a blink period, in milliseconds. */
  public static final int BLINK_RATE = 500;

  protected EditorPanel owner;

  protected Timer timer;

  protected boolean shown;

  public SunBlinkAdaptor() {
  }

  public void setOwner(EditorPanel owner) {
    this.owner = owner;
    if (timer == null) {
      timer = new Timer(BLINK_RATE, this);
      timer.start();
    }
  }

  /** Blinks once; stops for good once the panel's window is gone. */
  public void actionPerformed(ActionEvent e) {
    if (!owner.isDisplayable()) {
      destroy();
      return;
    }
    shown = !shown;
    if (shown) {
      owner.drawCursor();
    } else {
      owner.eraseCursor();
    }
  }

  public void destroy() {
    if (timer != null) {
      timer.stop();
      timer = null;
    }
  }
}
