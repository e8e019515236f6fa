package welmefen.app;

import java.awt.Color;

/**
 * A display-only equation built from markup, exchanged with editors as an
 * EquationProvider.
 */
public class DEquation extends Equation implements EquationProvider {

  public EquationProvider cloneEquation() {
    return null;
  }

  public int getFontPointSize() {
    return 0;
  }

  public Color getForegroundColor() {
    return null;
  }

  public Color getBackgroundColor() {
    return null;
  }
}
