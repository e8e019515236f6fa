package welmefen.schema;

import java.awt.Graphics;

/**
 * An operator token (MathML mo). Infix operators get space on both sides; fences stretch
 * vertically to their row, centred on the axis, and arrows, braces and bars stretch
 * horizontally in an under/over stack. Large operators are enlarged in display style.
 */
public class MO extends Token {

  public static final String FENCES = "()[]{}|\u2016\u27e8\u27e9\u2329\u232a\u2308\u2309\u230a\u230b";
  static final String OPEN = "([{\u27e8\u2329\u2308\u230a";
  static final String SEPARATORS = ",;\u2061\u2062\u2063";
  static final String RELATIONS = "=<>:\u2260\u2264\u2265\u2248\u2261\u223c\u2243\u2245\u221d"
      + "\u2208\u2209\u220b\u2282\u2283\u2286\u2287\u226a\u226b";
  static final String LARGE = "\u2211\u220f\u2210\u222b\u222c\u222d\u222e\u22c0\u22c1\u22c2"
      + "\u22c3\u2a00\u2a01\u2a02\u2a04\u2a06";
  /** Fences made of straight strokes, drawn with rectangles when stretched. */
  static final String STRAIGHT = "[]|\u2016\u2308\u2309\u230a\u230b";
  static final String VERTICAL_ARROWS = "\u2191\u2193\u2195\u21d1\u21d3\u21d5";

  public MO(Box parent) {
    super(parent);
    tag = "mo";
  }

  /** The operator character, or 0 when the operator is not one character. */
  protected char ch() {
    return getDataLength() == 1 ? getData(0) : 0;
  }

  public boolean isFence() {
    return ch() != 0 && FENCES.indexOf(ch()) >= 0;
  }

  /** True for characters that stretch horizontally: arrows, over/under braces and bars. */
  public static boolean isHorizontal(char c) {
    return c >= 0x2190 && c <= 0x21ff && VERTICAL_ARROWS.indexOf(c) < 0
        || c >= 0x23b4 && c <= 0x23b5 || c >= 0x23dc && c <= 0x23e1
        || c >= 0xfe35 && c <= 0xfe38 || c == 0x0332 || c == 0x203e || c == 0x00af;
  }

  protected boolean isStretchy() {
    char c = ch();
    String st = getAttribute("stretchy");
    if (c == 0 || "false".equals(st) || isHorizontal(c)) {
      return false;
    }
    return "true".equals(st) || FENCES.indexOf(c) >= 0;
  }

  /** True when this operator stretches to the width of an under/over stack. */
  public boolean isHorizontalStretchy() {
    return ch() != 0 && isHorizontal(ch()) && !"false".equals(getAttribute("stretchy"));
  }

  protected void layoutContent(Style s) {
    measure(s);
    char c = ch();
    boolean large = c != 0 && LARGE.indexOf(c) >= 0;
    String lo = getAttribute("largeop");
    if (s.displayStyle && (large && !"false".equals(lo) || "true".equals(lo))) {
      sx = sy = 1.5f;
      glyphWidth = Math.round(glyphWidth * sx);
      ty = Math.round(-s.axis() - (float) ink.getCenterY() * sy);
    }
    int l = 0, r = 0;
    Box p = parent;
    int i = getBoxID(), n = p == null ? 0 : p.getNumChildren();
    if (n > 1 && rowLike(p) && s.scriptLevel == 0 && !isFence()
        && (c == 0 || SEPARATORS.indexOf(c) < 0)) {
      Box prev = i > 0 ? p.getChild(i - 1) : null;
      boolean prefix = i == 0 || prev instanceof MO
          && (!((MO) prev).isFence() || OPEN.indexOf(((MO) prev).ch()) >= 0);
      boolean postfix = i == n - 1;
      String form = getAttribute("form");
      if (form != null) {
        prefix = form.equals("prefix");
        postfix = form.equals("postfix");
      }
      if (large) {
        l = i > 0 ? Math.round(s.size * 3 / 18) : 0;
        r = Math.round(s.size * 3 / 18);
      } else if (!prefix && !postfix) {
        l = r = Math.round(s.size * (RELATIONS.indexOf(c) >= 0 || isHorizontal(c) ? 5 : 4) / 18);
      }
    }
    lspace = s.toPixels(getAttribute("lspace"), l);
    rspace = s.toPixels(getAttribute("rspace"), r);
    fit(s);
  }

  /** True when the children of p are laid out in a row (not as script, fraction, cell ...). */
  static boolean rowLike(Box p) {
    return !(p instanceof MFrac || p instanceof MSubsup || p instanceof MUnderover
             || p instanceof MTable || p instanceof MTr || p instanceof MAction
             || p instanceof MRoot && ((MRoot) p).isRoot());
  }

  /** Scales the glyph vertically to cover the row, symmetric about the axis. */
  protected void stretchTo(int asc, int desc) {
    java.awt.FontMetrics fm = font == null ? null : Style.metrics(font);
    if (fm == null || ink.getHeight() <= 0 || asc <= fm.getAscent() && desc <= fm.getDescent()) {
      return; // no taller than a line of text
    }
    int axis = style.axis();
    int h = 2 * Math.max(asc - axis, desc + axis);
    if (h <= ink.getHeight() * sy * 1.1) {
      return;
    }
    float natural = glyphWidth / sx;
    sy = (float) (h / ink.getHeight());
    sx = STRAIGHT.indexOf(ch()) >= 0 ? 1 : Math.min(1.3f, 1 + (sy - 1) / 10);
    glyphWidth = Math.round(natural * sx);
    ty = Math.round(-axis - (float) ink.getCenterY() * sy);
    fit(style);
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    int k = STRAIGHT.indexOf(ch());
    if (k < 0 || sy <= 1 || font == null) {
      super.paintContent(g, ox, oy);
      return;
    }
    // [ ] | \u2016 \u2308 \u2309 \u230a \u230b: stems and ticks, as the scaled glyph would have
    int st = Math.max(1, Math.round(style.size * 0.08f));
    int x0 = ox + lspace + (int) Math.round(ink.getMinX()), x1 = ox + lspace
        + (int) Math.round(ink.getMaxX()), top = oy - inkAscent(), bot = oy + inkDescent();
    boolean right = k == 1 || k == 5 || k == 7;
    g.setColor(style.color);
    if (k == 2) {
      g.fillRect((x0 + x1 - st) / 2, top, st, bot - top);
      return;
    }
    g.fillRect(right ? x1 - st : x0, top, st, bot - top);
    if (k == 3) {
      g.fillRect(x1 - st, top, st, bot - top);
    }
    if (k == 0 || k == 1 || k == 4 || k == 5) {
      g.fillRect(x0, top, x1 - x0, st);
    }
    if (k == 0 || k == 1 || k == 6 || k == 7) {
      g.fillRect(x0, bot - st, x1 - x0, st);
    }
  }

  /** Scales the glyph horizontally to the given width if it is horizontally stretchy. */
  public void stretchWidth(int w) {
    if (style == null || !isHorizontalStretchy() || w <= ink.getWidth() * sx) {
      return;
    }
    sx = (float) (w / ink.getWidth());
    tx = (int) Math.round(-ink.getMinX() * sx);
    glyphWidth = w;
    fit(style);
  }
}
