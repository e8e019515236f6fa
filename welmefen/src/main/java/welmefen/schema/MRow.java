package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A horizontal row of boxes (MathML mrow; also semantics, merror, drawn in a red frame, and
 * mpadded, whose width, height, depth, lspace and voffset attributes change its size).
 */
public class MRow extends Box {

  public MRow(Box parent) {
    super(parent);
    tag = "mrow";
  }

  protected void layoutContent(Style s) {
    layoutRow(s);
    int l = 0, dy = 0;
    if ("merror".equals(tag)) {
      l = Math.max(2, Math.round(s.size / 8));
      width += 2 * l;
      ascent += l;
      descent += l;
    } else if ("mpadded".equals(tag)) {
      l = length(getAttribute("lspace"), 0, s);
      dy = length(getAttribute("voffset"), 0, s);
      width = length(getAttribute("width"), width, s);
      ascent = length(getAttribute("height"), ascent, s);
      descent = length(getAttribute("depth"), descent, s);
    }
    for (int i = 0; i < getNumChildren(); i++) {
      getChild(i).x += l;
      getChild(i).y -= dy;
    }
  }

  /** An mpadded length: absolute, "+" or "-" relative to cur, or a percentage of cur. */
  private static int length(String v, int cur, Style s) {
    if (v == null) {
      return cur;
    }
    v = v.trim();
    int sign = v.startsWith("+") ? 1 : v.startsWith("-") ? -1 : 0;
    if (sign != 0) {
      v = v.substring(1).trim();
    }
    int n;
    try {
      n = v.endsWith("%")
          ? Math.round(cur * Float.parseFloat(v.substring(0, v.length() - 1)) / 100)
          : s.toPixels(v, 0);
    } catch (NumberFormatException e) {
      return cur;
    }
    return sign == 0 ? n : cur + sign * n;
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    paintChildren(g, ox, oy);
    if ("merror".equals(tag)) {
      g.setColor(Color.red);
      g.drawRect(ox, oy - ascent, width - 1, ascent + descent - 1);
    }
  }
}
