package welmefen.app;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Builds a SimpleEditorPanel in a window the way SimpleEditorDialog.initUI does, and runs test
 * code on the event thread.
 */
public class EditorFixture {

  public JFrame window;
  public SimpleEditorPanel panel;

  /** The messages the panel showed; a message box would wait for a click. */
  public Vector messages = new Vector();

  /** Creates the panel; markup, when not null, is set before the panel is shown. */
  public EditorFixture(final String markup) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        window = new JFrame();
        Handler handler = new Handler();
        handler.setParameters(window, null);
        panel = new SimpleEditorPanel(handler, new SimpleConfigurationInfo()) {
          public void showMessageBox(String msg, String title, int type) {
            messages.addElement(msg);
          }
        };
        window.getContentPane().add(panel.getContentPane(window));
        if (markup != null) {
          panel.setMathML(markup);
        }
        window.setSize(600, 300);
        window.setVisible(true);
        panel.notifyComponentShown();
      }
    });
  }

  public void dispose() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        panel.notifyComponentHidden();
        window.dispose();
      }
    });
  }

  /**
   * The first component of the type in c whose text (of a label or a button) is text, or any of
   * the type when text is null; null when there is none.
   */
  public static Component find(Container c, Class type, String text) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component k = c.getComponent(i);
      if (type.isInstance(k) && (text == null || text.equals(k instanceof JLabel
          ? ((JLabel) k).getText() : ((AbstractButton) k).getText()))) {
        return k;
      }
      Component inner = k instanceof Container ? find((Container) k, type, text) : null;
      if (inner != null) {
        return inner;
      }
    }
    return null;
  }

  public static void onEdt(Runnable r) throws Exception {
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeAndWait(r);
    }
  }
}
