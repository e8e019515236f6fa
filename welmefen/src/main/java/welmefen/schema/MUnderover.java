package welmefen.schema;

/**
 * A base with an underscript and/or an overscript (MathML munder, mover, munderover), stacked
 * and centred. Scripts are in script style unless they are accents (accent, accentunder);
 * arrows, braces and bars among the parts stretch to the width of the widest other part.
 */
public class MUnderover extends Box {

  public MUnderover(Box parent) {
    super(parent);
  }

  /** The element: the tag, or with no tag munder for two children and munderover for three. */
  public String getKind() {
    return tag != null ? tag : getNumChildren() == 3 ? "munderover" : "munder";
  }

  public String makeTag() {
    return getKind();
  }

  protected void layoutContent(Style s) {
    String k = getKind();
    int n = getNumChildren();
    if (n < 2 || k.equals("munderover") && n < 3) {
      layoutRow(s);
      return;
    }
    Box base = getChild(0);
    Box under = k.equals("mover") ? null : getChild(1);
    Box over = k.equals("munder") ? null : getChild(k.equals("mover") ? 1 : 2);
    base.layout(s);
    Style as = s.copy();
    as.displayStyle = false;
    if (under != null) {
      under.layout("true".equals(getAttribute("accentunder")) ? as : s.script());
    }
    if (over != null) {
      over.layout("true".equals(getAttribute("accent")) ? as : s.script());
    }
    width = 0;
    for (int i = 0; i < n; i++) {
      Box c = getChild(i);
      if (!(c instanceof MO && ((MO) c).isHorizontalStretchy())) {
        width = Math.max(width, c.width);
      }
    }
    for (int i = 0; i < n; i++) {
      Box c = getChild(i);
      if (c instanceof MO) {
        ((MO) c).stretchWidth(width);
      }
      width = Math.max(width, c.width);
    }
    for (int i = 0; i < n; i++) {
      getChild(i).x = (width - getChild(i).width) / 2;
      getChild(i).y = 0;
    }
    int gap = Math.max(1, Math.round(s.size / 10));
    ascent = base.ascent;
    descent = base.descent;
    if (over != null) {
      over.y = -(inkAscent(base) + gap + inkDescent(over));
      ascent = Math.max(ascent, over.ascent - over.y);
    }
    if (under != null) {
      under.y = inkDescent(base) + gap + inkAscent(under);
      descent = Math.max(descent, under.y + under.descent);
    }
  }

  /** The height of a box, or of a token's ink. */
  private static int inkAscent(Box b) {
    return b instanceof Token && ((Token) b).text.length() > 0 ? ((Token) b).inkAscent()
        : b.ascent;
  }

  private static int inkDescent(Box b) {
    return b instanceof Token && ((Token) b).text.length() > 0 ? ((Token) b).inkDescent()
        : b.descent;
  }
}
