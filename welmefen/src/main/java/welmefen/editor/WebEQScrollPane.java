package welmefen.editor;

import java.awt.Component;
import java.awt.Insets;

/**
 * A scroll pane around the equation component. The implementation is
 * loaded by name.
 */
public interface WebEQScrollPane {

  /** The component to place in the editor panel. */
  Component getScrollPane();

  /** Sets the component to scroll. */
  void add(Component c);

  void doLayout();

  void repaint();

  Insets getInsets();
}
