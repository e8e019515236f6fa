package welmefen.app;

import javax.swing.JComponent;

import welmefen.schema.Box;

/**
 * Base class of the Swing components that display an equation tree.
 */
public class Equation extends JComponent {

  /** The root of the presentation tree. */
  public Box root;

  /** True while part of the equation is selected. */
  public boolean haveSelection;
}
