package welmefen.schema;

/**
 * A table or matrix (MathML mtable); its children are MTr rows.
 */
public class MTable extends Box {

  public MTable(Box parent) {
    super(parent);
  }
}
