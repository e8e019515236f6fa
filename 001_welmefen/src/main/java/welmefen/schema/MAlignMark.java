package welmefen.schema;

/**
 * An alignment point marker (MathML malignmark).
 */
public class MAlignMark extends Box {

  public MAlignMark(Box parent) {
    super(parent);
  }
}
