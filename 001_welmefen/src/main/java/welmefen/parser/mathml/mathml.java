package welmefen.parser.mathml;

import welmefen.app.Handler;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.util.ErrorHandlerInterface;

/**
 * The MathML parser.
 */
public class mathml implements Parser {

  protected Handler handler;

  public mathml() {
  }

  public void init(Handler handler) {
    this.handler = handler;
  }

  public void parse(String markup, Object ref, Box target, ErrorHandlerInterface errH)
      throws ParseException {
  }
}
