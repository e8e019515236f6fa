package welmefen.app;

import java.awt.Color;
import java.awt.Component;

import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;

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
    Box root = new Box((EEquation) null);
    ContentBox content = new ContentBox((EEquation) null);
    content.ppeer = root;
    root.cpeer = content;
    try {
      new mathml().parse(mathml, null, content, null);
    } catch (ParseException e) {
      throw new EquationException("invalid MathML: " + e.getMessage());
    }
    return new DEquation(root, pointSize, fg, bg);
  }
}
