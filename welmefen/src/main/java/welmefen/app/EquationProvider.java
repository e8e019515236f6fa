package welmefen.app;

import java.awt.Color;

/**
 * An equation with its size and colours that can be handed from one editor
 * or display to another.
 */
public interface EquationProvider {

  /** Returns an independent copy of the equation. */
  EquationProvider cloneEquation();

  int getFontPointSize();

  Color getForegroundColor();

  Color getBackgroundColor();
}
