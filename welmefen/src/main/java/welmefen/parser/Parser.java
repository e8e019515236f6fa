package welmefen.parser;

import welmefen.app.Handler;
import welmefen.parser.mathml.ParseException;
import welmefen.schema.Box;
import welmefen.util.ErrorHandlerInterface;

/**
 * A markup parser that builds an equation tree from text.
 */
public interface Parser {

  /** Binds the parser to the handler of its editor. */
  void init(Handler handler);

  /**
   * Parses markup into the given target box, reporting problems to the
   * error handler.
   */
  void parse(String markup, Object ref, Box target, ErrorHandlerInterface errH)
      throws ParseException;
}
