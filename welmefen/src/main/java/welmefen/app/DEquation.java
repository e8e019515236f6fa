package welmefen.app;

import java.awt.Color;

import welmefen.schema.Box;

/**
 * A display-only equation built from markup, exchanged with editors as an EquationProvider: its
 * tree with the point size and colours to show it in.
 */
public class DEquation extends Equation implements EquationProvider {

  protected int pointSize;
  protected Color foreground;
  protected Color background;

  public DEquation(Box root, int pointSize, Color foreground, Color background) {
    this.root = root;
    this.pointSize = pointSize;
    this.foreground = foreground;
    this.background = background;
  }

  public EquationProvider cloneEquation() {
    return new DEquation(root.cloneNode(true), pointSize, foreground, background);
  }

  public int getFontPointSize() {
    return pointSize;
  }

  public Color getForegroundColor() {
    return foreground;
  }

  public Color getBackgroundColor() {
    return background;
  }
}
