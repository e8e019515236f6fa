package welmefen.util;

import java.util.Vector;

/**
 * The attributes set on a box, as name/value pairs in the order they were set.
 */
public class AttributeLinkList {

  private Vector names = new Vector();
  private Vector values = new Vector();

  public int size() {
    return names.size();
  }

  /** Returns the value of name, or null when it is not set. */
  public String get(String name) {
    int i = names.indexOf(name);
    return i < 0 ? null : (String) values.elementAt(i);
  }

  /** Sets name to value, keeping its place when it was already set. */
  public void set(String name, String value) {
    int i = names.indexOf(name);
    if (i < 0) {
      names.addElement(name);
      values.addElement(value);
    } else {
      values.setElementAt(value, i);
    }
  }

  public void remove(String name) {
    int i = names.indexOf(name);
    if (i >= 0) {
      names.removeElementAt(i);
      values.removeElementAt(i);
    }
  }

  public AttributeLinkList copy() {
    AttributeLinkList l = new AttributeLinkList();
    l.names = (Vector) names.clone();
    l.values = (Vector) values.clone();
    return l;
  }

  /** The attributes as a table: row 0 holds the names, row 1 the values. */
  public String[][] getAttributeInfos() {
    String[][] infos = new String[2][names.size()];
    names.copyInto(infos[0]);
    values.copyInto(infos[1]);
    return infos;
  }
}
