package welmefen.app;

/**
 * Thrown when an equation cannot be created.
 */
public class EquationException extends Exception {

  public EquationException(String message) {
    super(message);
  }
}
