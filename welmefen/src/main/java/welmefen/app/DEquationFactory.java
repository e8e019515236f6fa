package welmefen.app;

import java.awt.Color;
import java.awt.Component;

import welmefen.parser.mathml.ParseException;

/**
 * Creates EquationProviders from markup.
 */
public class DEquationFactory {

  /**
   * Builds an equation from MathML with the given point size and colours; host is the component
   * that will own it. Markup that does not parse throws EquationException.
   */
  public static EquationProvider instantiateEquationProvider(String mathml,
      int pointSize, Color fg, Color bg, Component host) throws EquationException {
    try {
      return new DEquation(welmefen.parser.mathml.mathml.parseTree(mathml), pointSize, fg, bg);
    } catch (ParseException e) {
      throw new EquationException("invalid MathML: " + e.getMessage());
    }
  }
}
