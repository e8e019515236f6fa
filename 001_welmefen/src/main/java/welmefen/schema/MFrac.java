package welmefen.schema;

/**
 * A fraction (MathML mfrac).
 */
public class MFrac extends Box {

  public MFrac(Box parent) {
    super(parent);
  }
}
