package welmefen.schema;

/**
 * An alignment group marker (MathML maligngroup); it takes no room.
 */
public class MAlignGroup extends Box {

  public MAlignGroup(Box parent) {
    super(parent);
    tag = "maligngroup";
  }

  protected void layoutContent(Style s) {
    width = ascent = descent = 0;
  }
}
