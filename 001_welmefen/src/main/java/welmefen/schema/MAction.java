package welmefen.schema;

/**
 * An action wrapper that displays one of its children (MathML maction).
 */
public class MAction extends Box {

  public MAction(Box parent) {
    super(parent);
  }

  public int getActionType() {
    return 0;
  }

  public Box getActiveChild() {
    return null;
  }
}
