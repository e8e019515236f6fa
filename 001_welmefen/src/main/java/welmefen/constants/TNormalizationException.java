package welmefen.constants;

import welmefen.schema.Box;

/**
 * Thrown when an equation tree cannot be normalized for conversion.
 * Carries the box at fault and a description.
 */
public class TNormalizationException extends Exception {

  protected Box box;

  protected String string;

  public TNormalizationException(Box box, String string) {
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
