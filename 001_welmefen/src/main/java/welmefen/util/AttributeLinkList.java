package welmefen.util;

/**
 * The attributes set on a box, kept as a linked list of name/value entries.
 */
public class AttributeLinkList {

  /** The attributes as a table: row 0 holds the names. */
  public String[][] getAttributeInfos() {
    return null;
  }
}
