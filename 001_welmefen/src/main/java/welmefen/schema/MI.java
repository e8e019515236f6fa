package welmefen.schema;

/**
 * An identifier token (MathML mi).
 */
public class MI extends Box {

  public MI(Box parent) {
    super(parent);
  }
}
