/*
 * Lays out the content as one row, then reads the notation attribute into a space-padded word list
 * and derives a line thickness and a padding for each side from the font size. The children are
 * shifted right by the left padding, and the box's width, ascent and descent grow by the paddings.
 * Painting draws the children first, then each notation's lines inside that padded rectangle. The
 * notation string, paddings and thickness are set only by layoutContent and read by paintContent,
 * so a box must be laid out before it is painted.
 */
package welmefen.schema;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Content drawn inside notations (MathML menclose): the notation attribute lists box,
 * roundedbox, circle, left, right, top, bottom, actuarial, radical, longdiv (the default) and
 * the four strikes. The content is a row, padded on the sides the notations draw on.
 */
public class MEnclose extends Box {

  /** The notations with a space on each side, and the padding and line thickness. */
  protected String notation;
  protected int l, r, t, b, th;

  public MEnclose(Box parent) {
    super(parent);
    tag = "menclose";
  }

  /**
   * The padding spaces make matching whole words only: " box " is not found in " roundedbox ".
   */
  protected boolean has(String n) {
    return notation.indexOf(" " + n + " ") >= 0;
  }

  protected void layoutContent(Style s) {
    layoutRow(s);
    String v = getAttribute("notation");
    // Commas count as separators, so "box,circle" becomes " box circle ".
    notation = " " + (v == null ? "longdiv" : v.trim().replace(',', ' ')) + " ";
    // For size 18: th = 1 and p = 1 + round(2.7) = 4.
    th = Math.max(1, Math.round(s.size / 18));
    int p = th + Math.round(s.size * 0.15f);
    l = r = t = b = 0;
    if (has("box") || has("roundedbox")) {
      l = r = t = b = p;
    }
    if (has("circle")) {
      // The padding grows with the content: a row 100 wide gets at least 21 + th on each side.
      l = r = Math.max(p, Math.round(width * 0.21f) + th);
      t = b = Math.max(p, Math.round((ascent + descent) * 0.21f) + th);
    }
    if (has("left")) {
      l = Math.max(l, p);
    }
    if (has("right") || has("actuarial")) {
      r = Math.max(r, p);
    }
    if (has("top") || has("actuarial") || has("longdiv")) {
      t = Math.max(t, p);
    }
    if (has("bottom")) {
      b = Math.max(b, p);
    }
    if (has("longdiv")) {
      l = Math.max(l, Math.round(s.size * 0.4f));
    }
    if (has("radical")) {
      l = Math.max(l, Math.round(s.size * 0.6f) + th);
      t = Math.max(t, p);
      b = Math.max(b, th);
    }
    // The children keep the x that layoutRow gave them, moved right past the left padding.
    for (int i = 0; i < getNumChildren(); i++) {
      getChild(i).x += l;
    }
    width += l + r;
    ascent += t;
    descent += b;
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    paintChildren(g, ox, oy);
    Graphics2D g2 = Token.smooth(g);
    g2.setColor(style.color);
    g2.setStroke(new BasicStroke(th));
    // The edges are inset by half the stroke so that lines stay inside the box.
    float h = th / 2f, x0 = ox + h, x1 = ox + width - h, y0 = oy - ascent + h,
        y1 = oy + descent - h;
    if (has("box")) {
      g2.draw(new java.awt.geom.Rectangle2D.Float(x0, y0, x1 - x0, y1 - y0));
    }
    if (has("roundedbox")) {
      float rr = style.size / 2;
      g2.draw(new RoundRectangle2D.Float(x0, y0, x1 - x0, y1 - y0, rr, rr));
    }
    if (has("circle")) {
      g2.draw(new Ellipse2D.Float(x0, y0, x1 - x0, y1 - y0));
    }
    if (has("left")) {
      g2.draw(new Line2D.Float(x0, y0, x0, y1));
    }
    if (has("right") || has("actuarial")) {
      g2.draw(new Line2D.Float(x1, y0, x1, y1));
    }
    if (has("top") || has("actuarial")) {
      g2.draw(new Line2D.Float(x0, y0, x1, y0));
    }
    if (has("bottom")) {
      g2.draw(new Line2D.Float(x0, y1, x1, y1));
    }
    if (has("longdiv")) {
      // The curve bulges right to 0.8 of the left padding at mid-height.
      g2.draw(new QuadCurve2D.Float(x0, y0, x0 + l * 0.8f, (y0 + y1) / 2, x0, y1));
      g2.draw(new Line2D.Float(x0, y0, x1, y0));
    }
    if (has("radical")) {
      MRoot.drawRadical(g2, ox, oy - ascent, oy + descent - th, l - th, ox + width, th,
                        style.size);
    }
    if (has("updiagonalstrike")) {
      g2.draw(new Line2D.Float(x0, y1, x1, y0));
    }
    if (has("downdiagonalstrike")) {
      g2.draw(new Line2D.Float(x0, y0, x1, y1));
    }
    if (has("horizontalstrike")) {
      // The midpoint of top (oy - ascent) and bottom (oy + descent).
      float y = oy + (descent - ascent) / 2f;
      g2.draw(new Line2D.Float(x0, y, x1, y));
    }
    if (has("verticalstrike")) {
      float x = ox + width / 2f;
      g2.draw(new Line2D.Float(x, y0, x, y1));
    }
    g2.dispose();
  }
}
