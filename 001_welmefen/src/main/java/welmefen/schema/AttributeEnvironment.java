package welmefen.schema;

/**
 * The attribute values in effect at a box (such as displaystyle), which
 * descendants inherit unless they set their own.
 */
public class AttributeEnvironment {

  public void setAttribute(short key, String value) {
  }
}
