package welmefen.schema;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * A square root or n-th root (MathML msqrt, whose children form a row, and mroot: base and
 * index). The radical sign is drawn with lines and its bar covers the base; the index is two
 * script levels smaller, at the upper left.
 */
public class MRoot extends Box {

  /** The radical's geometry: left end, sign width, bar top, bottom, line thickness. */
  protected int off, signW, top, bottom, th;

  public MRoot(Box parent) {
    super(parent);
  }

  /** True for mroot (or, with no tag, two children); false for msqrt. */
  public boolean isRoot() {
    return tag != null ? tag.equals("mroot") : getNumChildren() == 2;
  }

  public String makeTag() {
    return isRoot() ? "mroot" : "msqrt";
  }

  protected void layoutContent(Style s) {
    Box index = null;
    if (isRoot() && getNumChildren() == 2) {
      Box base = getChild(0);
      index = getChild(1);
      base.layout(s);
      index.layout(s.script().script());
      base.x = base.y = 0;
      width = base.width;
      ascent = base.ascent;
      descent = base.descent;
    } else {
      layoutRow(s);
    }
    th = Math.max(1, Math.round(s.size / 18));
    int gap = th + Math.round(s.size * (s.displayStyle ? 0.15f : 0.08f));
    top = -(ascent + gap + th);
    bottom = descent;
    int h = bottom - top;
    signW = Math.round(s.size * 0.55f) + h / 12;
    off = 0;
    if (index != null) {
      int kern = Math.round(signW * 0.55f);
      off = Math.max(0, index.width - kern);
      index.x = off + kern - index.width;
      index.y = bottom - Math.round(h * 0.6f) - index.descent;
    }
    int bx = off + signW + th;
    for (int i = 0; i < getNumChildren(); i++) {
      if (getChild(i) != index) {
        getChild(i).x += bx;
      }
    }
    width += bx + th;
    ascent = -top + th;
    descent += th;
    if (index != null) {
      ascent = Math.max(ascent, index.ascent - index.y);
    }
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    paintChildren(g, ox, oy);
    Graphics2D g2 = Token.smooth(g);
    g2.setColor(style.color);
    drawRadical(g2, ox + off, oy + top, oy + bottom, signW, ox + width, th, style.size);
    g2.dispose();
  }

  /**
   * Draws a radical sign from x to x + signW, between the top of its bar and bottom, with its bar
   * running on to right.
   */
  static void drawRadical(Graphics2D g2, float x, float top, float bottom, float signW,
                          float right, float th, float size) {
    float yb = top + th / 2f;
    float y0 = bottom - Math.min((bottom - top) * 0.5f, size * 0.45f);
    g2.setStroke(new BasicStroke(th));
    g2.draw(new Line2D.Float(x, y0 + th, x + signW * 0.25f, y0));
    g2.setStroke(new BasicStroke(th * 2f));
    g2.draw(new Line2D.Float(x + signW * 0.25f, y0, x + signW * 0.55f, bottom - th));
    GeneralPath p = new GeneralPath();
    p.moveTo(x + signW * 0.55f, bottom - th / 2f);
    p.lineTo(x + signW, yb);
    p.lineTo(right, yb);
    g2.setStroke(new BasicStroke(th, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
    g2.draw(p);
  }
}
