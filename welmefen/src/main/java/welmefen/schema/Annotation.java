package welmefen.schema;

/**
 * An annotation of a semantics element (MathML annotation or annotation-xml). Its character data
 * is the element's markup as it was read, which is written back as it is; it takes no room and
 * is not drawn, and the cursor passes it by.
 */
public class Annotation extends Box {

  public Annotation(Box parent) {
    super(parent);
    tag = "annotation";
  }

  protected void layoutContent(Style s) {
    width = ascent = descent = 0;
  }
}
