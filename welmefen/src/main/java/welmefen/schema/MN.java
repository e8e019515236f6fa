package welmefen.schema;

/**
 * A number token (MathML mn), drawn upright.
 */
public class MN extends Token {

  public MN(Box parent) {
    super(parent);
    tag = "mn";
  }
}
