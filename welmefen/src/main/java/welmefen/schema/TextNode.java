package welmefen.schema;

/**
 * A run of character data attached to a box, placed between its children.
 */
public class TextNode extends Box {

  public TextNode(Box parent) {
    super(parent);
  }

  /** Index of the owner's child this text sits before. */
  public int getPosInChildren() {
    return 0;
  }

  /** Offset of this text in the owner's character data. */
  public int getPosInUData() {
    return 0;
  }
}
