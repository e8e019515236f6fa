package welmefen.schema;

/**
 * A blank space of given size (MathML mspace): its width, height and depth attributes.
 */
public class MSpace extends Box {

  public MSpace(Box parent) {
    super(parent);
    tag = "mspace";
  }

  protected void layoutContent(Style s) {
    width = s.toPixels(getAttribute("width"), 0);
    ascent = s.toPixels(getAttribute("height"), 0);
    descent = s.toPixels(getAttribute("depth"), 0);
  }
}
