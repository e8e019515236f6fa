package welmefen.schema;

/**
 * A table row (MathML mtr); its children are MTd cells. It lays them out as a row; inside a
 * table the MTable then places them in their columns.
 */
public class MTr extends Box {

  public MTr(Box parent) {
    super(parent);
    tag = "mtr";
  }
}
