package welmefen.schema;

import java.util.Vector;

/**
 * A base with scripts (MathML msub, msup, msubsup and mmultiscripts). The scripts are in script
 * style, shifted as in TeX from the base's height and depth; the subscripts of a side share one
 * baseline, as do the superscripts. Prescripts go on the left, right-aligned in their column.
 */
public class MSubsup extends Box {

  public MSubsup(Box parent) {
    super(parent);
  }

  /** The element: the tag, or with no tag msub for two children and msubsup for three. */
  public String getKind() {
    if (tag != null) {
      return tag;
    }
    int n = getNumChildren();
    return n == 2 ? "msub" : n == 3 ? "msubsup" : "mmultiscripts";
  }

  /** True for an empty slot (none) or a missing script. */
  static boolean isNone(Box b) {
    return b == null || "none".equals(b.makeTag());
  }

  public String makeTag() {
    return getKind();
  }

  protected void layoutContent(Style s) {
    int n = getNumChildren();
    if (n < 2) {
      layoutRow(s);
      return;
    }
    // the scripts as (sub, sup) pairs: posts after the base, pres before it
    Vector post = new Vector(), pre = new Vector();
    String k = getKind();
    if (k.equals("msub")) {
      post.addElement(new Box[] { getChild(1), null });
    } else if (k.equals("msup")) {
      post.addElement(new Box[] { null, getChild(1) });
    } else if (k.equals("msubsup") && n == 3) {
      post.addElement(new Box[] { getChild(1), getChild(2) });
    } else {
      Vector v = post;
      for (int i = 1; i < n; i++) {
        if ("mprescripts".equals(getChild(i).makeTag())) {
          v = pre;
        } else {
          v.addElement(new Box[] { getChild(i), i + 1 < n
              && !"mprescripts".equals(getChild(i + 1).makeTag()) ? getChild(++i) : null });
        }
      }
    }
    Box base = getChild(0);
    base.layout(s);
    Style ss = s.script();
    for (int i = 1; i < n; i++) {
      Box c = getChild(i);
      c.layout(ss);
      c.x = c.y = 0;
    }
    // the shifts: sup baseline up by u, sub baseline down by d
    int supAsc = 0, supDesc = 0, subAsc = 0, subDesc = 0;
    boolean hasSub = false, hasSup = false;
    for (int i = 0; i < post.size() + pre.size(); i++) {
      Box[] p = (Box[]) (i < post.size() ? post.elementAt(i) : pre.elementAt(i - post.size()));
      if (!isNone(p[0])) {
        hasSub = true;
        subAsc = Math.max(subAsc, p[0].ascent);
        subDesc = Math.max(subDesc, p[0].descent);
      }
      if (!isNone(p[1])) {
        hasSup = true;
        supAsc = Math.max(supAsc, p[1].ascent);
        supDesc = Math.max(supDesc, p[1].descent);
      }
    }
    int supMin = Math.round(s.size * (s.displayStyle ? 0.41f : 0.36f));
    int subMin = Math.round(s.size * (hasSup ? 0.25f : 0.15f));
    int u = Math.max(Math.max(supMin, base.ascent - Token.normalAscent(s) + supMin),
                     supDesc + Math.round(s.size * 0.11f));
    int d = Math.max(Math.max(subMin, base.descent - Token.normalDescent(s) + subMin),
                     subAsc - Math.round(s.size * 0.36f));
    int clash = 4 * Math.max(1, Math.round(s.size / 25)) - ((u - supDesc) - (subAsc - d));
    if (hasSub && hasSup && clash > 0) {
      d += clash;
    }
    // place the columns: prescripts, base, postscripts
    int xx = 0;
    for (int i = 0; i < pre.size(); i++) {
      xx = column((Box[]) pre.elementAt(i), xx, u, d, true);
    }
    base.x = xx;
    base.y = 0;
    xx += base.width;
    for (int i = 0; i < post.size(); i++) {
      xx = column((Box[]) post.elementAt(i), xx, u, d, false);
    }
    width = xx + (post.size() > 0 ? Math.round(s.size * 0.05f) : 0);
    ascent = Math.max(base.ascent, hasSup ? u + supAsc : 0);
    descent = Math.max(base.descent, hasSub ? d + subDesc : 0);
  }

  /** Places a sub/sup pair at xx, aligned left or right; returns the x after it. */
  private static int column(Box[] p, int xx, int u, int d, boolean right) {
    int w = Math.max(p[0] == null ? 0 : p[0].width, p[1] == null ? 0 : p[1].width);
    for (int j = 0; j < 2; j++) {
      if (p[j] != null) {
        p[j].x = xx + (right ? w - p[j].width : 0);
        p[j].y = j == 0 ? d : -u;
      }
    }
    return xx + w;
  }
}
