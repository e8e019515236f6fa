package welmefen.schema;

import java.awt.Graphics;

/**
 * An action wrapper that displays one of its children (MathML maction): the one that the
 * selection attribute (1-based, default 1) names. Only that child is laid out and painted.
 */
public class MAction extends Box {

  /** The action types, by the actiontype attribute. */
  public static final int TOGGLE = 0, STATUSLINE = 1, TOOLTIP = 2, HIGHLIGHT = 3;

  public MAction(Box parent) {
    super(parent);
    tag = "maction";
  }

  /** 0 toggle, 1 statusline, 2 tooltip, 3 highlight (toggle when unset or unknown). */
  public int getActionType() {
    String t = getAttribute("actiontype");
    t = t == null ? "" : t.trim();
    return t.equals("statusline") ? STATUSLINE : t.equals("tooltip") ? TOOLTIP
        : t.equals("highlight") ? HIGHLIGHT : TOGGLE;
  }

  /** The displayed child, or null when there are no children. */
  public Box getActiveChild() {
    if (getNumChildren() == 0) {
      return null;
    }
    int i = 1;
    try {
      String v = getAttribute("selection");
      i = v == null ? 1 : Integer.parseInt(v.trim());
    } catch (NumberFormatException e) {
      i = 1;
    }
    return getChild(i >= 1 && i <= getNumChildren() ? i - 1 : 0);
  }

  protected void layoutContent(Style s) {
    Box c = getActiveChild();
    if (c == null) {
      layoutRow(s);
      return;
    }
    c.layout(s);
    c.x = 0;
    c.y = 0;
    width = c.width;
    ascent = c.ascent;
    descent = c.descent;
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    Box c = getActiveChild();
    if (c != null && c.getStyle() != null) {
      c.paint(g, ox + c.x, oy + c.y);
    }
  }
}
