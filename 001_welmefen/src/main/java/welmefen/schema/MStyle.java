package welmefen.schema;

/**
 * A style wrapper that changes attributes of its content (MathML mstyle).
 */
public class MStyle extends Box {

  public MStyle(Box parent) {
    super(parent);
  }
}
