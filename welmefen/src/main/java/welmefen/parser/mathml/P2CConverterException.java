package welmefen.parser.mathml;

import welmefen.schema.Box;

/**
 * Thrown when presentation markup cannot be converted to content markup.
 * Carries the box at fault and a description.
 */
public class P2CConverterException extends Exception {

  protected Box box;

  protected String string;

  public P2CConverterException(Box box, String string) {
    super(string);
    this.box = box;
    this.string = string;
  }

  public Box getBox() {
    return box;
  }

  public String getString() {
    return string;
  }
}
