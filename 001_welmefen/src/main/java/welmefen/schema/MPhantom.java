package welmefen.schema;

/**
 * Content that takes up space but is not drawn (MathML mphantom).
 */
public class MPhantom extends Box {

  public MPhantom(Box parent) {
    super(parent);
  }

  /** In edit mode the content is shown so it can be edited. */
  public void setEditMode(boolean b) {
  }
}
