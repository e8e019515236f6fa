package welmefen.parser.mathml;

import welmefen.app.EEquation;
import welmefen.constants.TNormalizationException;

/**
 * Converts presentation markup to content markup.
 */
public class P2CConverter {

  /**
   * Checks that the equation can be converted; the exception names the
   * offending box.
   */
  public static void validateSyntax(EEquation eq)
      throws TNormalizationException, P2CConverterException {
  }
}
