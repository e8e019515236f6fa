package welmefen.schema;

import java.awt.Graphics;

/**
 * A fraction (MathML mfrac): the numerator centred over the denominator, with a bar at the math
 * axis (linethickness, 0 for none). Outside display style both parts are in script size; in
 * display style they keep the size but leave display style.
 */
public class MFrac extends Box {

  /** Thickness of the bar and the space on each side of the fraction. */
  protected int thickness, pad;

  public MFrac(Box parent) {
    super(parent);
    tag = "mfrac";
  }

  /** The bar thickness by the linethickness attribute. */
  protected int barThickness(Style s) {
    int d = Math.max(1, Math.round(s.size / 18));
    String v = getAttribute("linethickness");
    if (v == null || v.equals("medium")) {
      return d;
    }
    v = v.trim();
    if (v.equals("thin")) {
      return Math.max(1, d / 2);
    }
    if (v.equals("thick")) {
      return 2 * d;
    }
    try {
      return Math.round(Float.parseFloat(v) * d);
    } catch (NumberFormatException e) {
      return Math.max(0, s.toPixels(v, d));
    }
  }

  protected void layoutContent(Style s) {
    if (getNumChildren() != 2) {
      layoutRow(s);
      return;
    }
    Style cs = s.script();
    if (s.displayStyle) {
      cs = s.copy();
      cs.displayStyle = false;
    }
    Box num = getChild(0), den = getChild(1);
    num.layout(cs);
    den.layout(cs);
    thickness = barThickness(s);
    pad = Math.max(1, Math.round(s.size / 10));
    int t = thickness, axis = s.axis();
    int gap = Math.max(Math.max(1, Math.round(s.size / 18)), s.displayStyle ? 3 * t : t);
    if (t == 0) {
      gap *= 2;
    }
    int u = Math.max(Math.round(s.size * (s.displayStyle ? 0.68f : 0.4f)),
                     axis + (t + 1) / 2 + gap + num.descent);
    int v = Math.max(Math.round(s.size * (s.displayStyle ? 0.69f : 0.35f)),
                     t / 2 - axis + gap + den.ascent);
    int w = Math.max(num.width, den.width);
    width = w + 2 * pad;
    num.x = pad + align(getAttribute("numalign"), w - num.width);
    den.x = pad + align(getAttribute("denomalign"), w - den.width);
    num.y = -u;
    den.y = v;
    ascent = Math.max(u + num.ascent, axis + t);
    descent = v + den.descent;
  }

  private static int align(String a, int room) {
    return "left".equals(a) ? 0 : "right".equals(a) ? room : room / 2;
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    paintChildren(g, ox, oy);
    if (getNumChildren() == 2 && thickness > 0) {
      g.setColor(style.color);
      g.fillRect(ox + pad, oy - style.axis() - (thickness + 1) / 2, width - 2 * pad, thickness);
    }
  }
}
