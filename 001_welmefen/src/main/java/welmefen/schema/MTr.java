package welmefen.schema;

/**
 * A table row (MathML mtr); its children are MTd cells.
 */
public class MTr extends Box {

  public MTr(Box parent) {
    super(parent);
  }
}
