package welmefen.schema;

/**
 * A number token (MathML mn).
 */
public class MN extends Box {

  public MN(Box parent) {
    super(parent);
  }
}
