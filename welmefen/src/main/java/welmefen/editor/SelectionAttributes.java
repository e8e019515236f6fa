package welmefen.editor;

/**
 * The style attributes of the current selection.
 */
public class SelectionAttributes {

  public SelectionAttributes() {
  }
}
