package welmefen.editor;

import javax.swing.SwingUtilities;

import welmefen.app.EditorPanel;

/**
 * Cursor blinking for Java 1.1 and 1.2 runtimes, which lack the Swing timer: a background
 * thread makes each blink step of SunBlinkAdaptor in turn.
 */
public class MSBlinkAdaptor extends SunBlinkAdaptor implements Runnable {

  protected Thread thread;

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
        Thread.sleep(BLINK_RATE);
      } catch (InterruptedException e) {
        return;
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          actionPerformed(null);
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
