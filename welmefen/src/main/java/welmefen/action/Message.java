package welmefen.action;

import welmefen.schema.Box;

/**
 * A message attached to a box, such as a syntax error to show on it.
 */
public class Message {

  protected Box box;

  protected String text;

  public Message(Box box, String text) {
    this.box = box;
    this.text = text;
  }

  public Box getBox() {
    return box;
  }

  public String getText() {
    return text;
  }
}
