package welmefen.schema;

/**
 * A table cell (MathML mtd): its children are laid out as a row; the table places the cell in
 * its column.
 */
public class MTd extends Box {

  public MTd(Box parent) {
    super(parent);
    tag = "mtd";
  }

  protected void layoutContent(Style s) {
    layoutRow(s);
  }
}
