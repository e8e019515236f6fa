package welmefen.constants;

import welmefen.parser.mathml.P2CConverterException;
import welmefen.schema.Box;

/**
 * Thrown when an equation tree cannot be normalized for conversion.
 * Carries the box at fault and a description.
 */
public class TNormalizationException extends P2CConverterException {

  public TNormalizationException(Box box, String string) {
    super(box, string);
  }
}
