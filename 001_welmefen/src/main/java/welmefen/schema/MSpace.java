package welmefen.schema;

/**
 * A blank space of given size (MathML mspace).
 */
public class MSpace extends Box {

  public MSpace(Box parent) {
    super(parent);
  }
}
