package welmefen.schema;

/**
 * A text token (MathML mtext, and ms, which is drawn between its quotes).
 */
public class MText extends Token {

  protected boolean textMode;

  public MText(Box parent) {
    super(parent);
    tag = "mtext";
  }

  public boolean isTextMode() {
    return textMode;
  }

  public void setTextMode(boolean b) {
    textMode = b;
  }

  protected String displayText() {
    if (!"ms".equals(tag)) {
      return getUData();
    }
    String l = getAttribute("lquote"), r = getAttribute("rquote");
    return (l != null ? l : "\"") + getUData() + (r != null ? r : "\"");
  }
}
