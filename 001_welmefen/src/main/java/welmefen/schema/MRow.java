package welmefen.schema;

/**
 * A horizontal row of boxes (MathML mrow).
 */
public class MRow extends Box {

  public MRow(Box parent) {
    super(parent);
  }
}
