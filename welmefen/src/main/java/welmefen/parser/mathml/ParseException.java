package welmefen.parser.mathml;

/**
 * Thrown when markup cannot be parsed.
 */
public class ParseException extends Exception {

  public ParseException(String message) {
    super(message);
  }
}
