/*
 * Adapts one JScrollPane to the WebEQScrollPane interface: an added component becomes its viewport
 * view, and layout, repaint and insets calls go to the pane.
 */
package welmefen.editor;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JScrollPane;

/**
 * A WebEQScrollPane backed by a JScrollPane.
 */
public class SwingScrollPane implements WebEQScrollPane {

  protected JScrollPane scrollPane = new JScrollPane();

  public SwingScrollPane() {
  }

  public Component getScrollPane() {
    return scrollPane;
  }

  public void add(Component c) {
    // Replaces the viewport's earlier view, so only the last component added is shown.
    scrollPane.setViewportView(c);
  }

  public void doLayout() {
    scrollPane.doLayout();
  }

  public void repaint() {
    scrollPane.repaint();
  }

  public Insets getInsets() {
    return scrollPane.getInsets();
  }
}
