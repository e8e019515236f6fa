package welmefen.schema;

/**
 * An alignment point marker (MathML malignmark); it takes no room.
 */
public class MAlignMark extends Box {

  public MAlignMark(Box parent) {
    super(parent);
    tag = "malignmark";
  }

  protected void layoutContent(Style s) {
    width = ascent = descent = 0;
  }
}
