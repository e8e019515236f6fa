package welmefen.schema;

/**
 * An operator token (MathML mo).
 */
public class MO extends Box {

  public MO(Box parent) {
    super(parent);
  }
}
