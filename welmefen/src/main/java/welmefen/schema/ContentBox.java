package welmefen.schema;

import welmefen.app.EEquation;

/**
 * A node of the content-markup tree that runs alongside the presentation
 * tree; ppeer links it to its presentation box.
 */
public class ContentBox extends Box {

  /** True while the node holds no content yet. */
  public boolean empty = true;

  /** The presentation peer of this node. */
  public Box ppeer;

  /** Creates the content root of an equation. */
  public ContentBox(EEquation eq) {
    super(eq);
  }

  public ContentBox(Box parent, short tag, int flags) {
    super(parent);
  }
}
