package welmefen.app;

import java.awt.Color;
import java.awt.Component;

/**
 * Creates EquationProviders from markup.
 */
public class DEquationFactory {

  /**
   * Builds an equation from MathML with the given point size and colours;
   * host is the component that will own it.
   */
  public static EquationProvider instantiateEquationProvider(String mathml,
      int pointSize, Color fg, Color bg, Component host) throws EquationException {
    return null;
  }
}
