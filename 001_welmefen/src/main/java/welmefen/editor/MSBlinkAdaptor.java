package welmefen.editor;

import javax.swing.SwingUtilities;

import welmefen.app.EditorPanel;

/**
 * Cursor blinking for Java 1.1 and 1.2 runtimes, which lack the Swing timer: a background
 * thread draws and erases the cursor of the panel in turn.
 */
public class MSBlinkAdaptor implements BlinkAdaptor, Runnable {

  protected EditorPanel owner;

  protected Thread thread;

  protected boolean shown;

  public MSBlinkAdaptor() {
  }

  public void setOwner(EditorPanel owner) {
    this.owner = owner;
    if (thread == null) {
      thread = new Thread(this, "cursor blink");
      thread.setDaemon(true);
      thread.start();
    }
  }

  /** Blinks until destroyed or until the panel's window is gone. */
  public void run() {
    while (thread == Thread.currentThread()) {
      try {
        Thread.sleep(SunBlinkAdaptor.BLINK_RATE);
      } catch (InterruptedException e) {
        return;
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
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
      });
    }
  }

  public void destroy() {
    Thread t = thread;
    thread = null;
    if (t != null) {
      t.interrupt();
    }
  }
}
