package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.EEquation;

/**
 * Content that takes up space but is not drawn (MathML mphantom). In edit mode it is drawn in
 * light grey so that it can be edited, except when the equation is rendered as an image.
 */
public class MPhantom extends Box {

  /** The colour of phantom content in edit mode. */
  public static final Color EDIT_COLOR = new Color(0xc0, 0xc0, 0xc0);

  protected boolean editMode;

  public MPhantom(Box parent) {
    super(parent);
    tag = "mphantom";
  }

  /** In edit mode the content is shown so it can be edited; takes effect at the next layout. */
  public void setEditMode(boolean b) {
    editMode = b;
  }

  protected void layoutContent(Style s) {
    if (editMode) {
      s.color = EDIT_COLOR;
    }
    layoutRow(s);
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    EEquation eq = getEquation();
    if (editMode && (eq == null || !eq.generatingImage)) {
      paintChildren(g, ox, oy);
    }
  }
}
