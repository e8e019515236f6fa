package welmefen.schema;

import java.util.Hashtable;

/**
 * The attribute values in effect at the top of an equation (its colours and display style), set
 * by the editor rather than by the markup. The equation keeps one for all its trees; the
 * explicit attributes of the math element and its descendants override it.
 */
public class AttributeEnvironment {

  private Hashtable values = new Hashtable();

  /**
   * The attribute name of a key: 4 color, 17 background, 21 displaystyle, 80 mathcolor,
   * 81 mathbackground, 83 mathvariant.
   */
  public static String nameOf(short key) {
    switch (key) {
      case 4: return "color";
      case 17: return "background";
      case 21: return "displaystyle";
      case 80: return "mathcolor";
      case 81: return "mathbackground";
      case 83: return "mathvariant";
      default: return "attribute" + key;
    }
  }

  public void setAttribute(short key, String value) {
    if (value == null) {
      values.remove(new Short(key));
    } else {
      values.put(new Short(key), value);
    }
  }

  public String getAttribute(short key) {
    return (String) values.get(new Short(key));
  }
}
