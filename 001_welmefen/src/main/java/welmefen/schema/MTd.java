package welmefen.schema;

/**
 * A table cell (MathML mtd).
 */
public class MTd extends Box {

  public MTd(Box parent) {
    super(parent);
  }
}
