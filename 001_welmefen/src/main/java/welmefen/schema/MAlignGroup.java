package welmefen.schema;

/**
 * An alignment group marker (MathML maligngroup).
 */
public class MAlignGroup extends Box {

  public MAlignGroup(Box parent) {
    super(parent);
  }
}
