package welmefen.schema;

/**
 * A text token (MathML mtext).
 */
public class MText extends Box {

  public MText(Box parent) {
    super(parent);
  }

  public boolean isTextMode() {
    return false;
  }

  public void setTextMode(boolean b) {
  }
}
