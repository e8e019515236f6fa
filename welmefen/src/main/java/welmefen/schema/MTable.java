package welmefen.schema;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * A table or matrix (MathML mtable); its children are MTr rows of MTd cells. Columns are as wide
 * as their widest cell, rows as high as their cells, the cells of a row share a baseline and
 * are centred (columnalign), and the table is centred on the math axis (align). The frame,
 * rowlines and columnlines attributes draw solid or dashed lines.
 */
public class MTable extends Box {

  /** The separators between rows and between columns, from the table's top left. */
  protected int[] rowSep, colSep;

  public MTable(Box parent) {
    super(parent);
    tag = "mtable";
  }

  /** The i-th entry of a space-separated list, the last one past its end, or dflt. */
  static String pick(String list, int i, String dflt) {
    if (list == null || list.trim().length() == 0) {
      return dflt;
    }
    String[] a = list.trim().split("\\s+");
    return a[Math.min(i, a.length - 1)];
  }

  /** Cell j of a row; a row that is not an mtr is one cell. */
  private static Box cell(Box row, int j) {
    if (!(row instanceof MTr)) {
      return j == 0 ? row : null;
    }
    return j < row.getNumChildren() ? row.getChild(j) : null;
  }

  protected void layoutContent(Style s) {
    int nr = getNumChildren(), nc = 0;
    if (nr == 0) {
      layoutRow(s);
      rowSep = colSep = new int[0];
      return;
    }
    for (int i = 0; i < nr; i++) {
      Box row = getChild(i);
      row.layout(s);
      nc = Math.max(nc, row instanceof MTr ? row.getNumChildren() : 1);
    }
    int[] colW = new int[nc], colX = new int[nc], rowA = new int[nr], rowD = new int[nr];
    for (int i = 0; i < nr; i++) {
      Box row = getChild(i);
      if (cell(row, 0) == null) {
        rowA[i] = row.ascent;
        rowD[i] = row.descent;
      }
      for (int j = 0; j < nc; j++) {
        Box c = cell(row, j);
        if (c != null) {
          colW[j] = Math.max(colW[j], c.width);
          rowA[i] = Math.max(rowA[i], c.ascent);
          rowD[i] = Math.max(rowD[i], c.descent);
        }
      }
    }
    String frame = getAttribute("frame");
    boolean framed = frame != null && !frame.equals("none");
    String fs = getAttribute("framespacing");
    int fx = framed ? s.toPixels(pick(fs, 0, "0.4em"), 0) : 0;
    int fy = framed ? s.toPixels(pick(fs, 1, "0.5ex"), 0) : 0;
    colSep = new int[Math.max(0, nc - 1)];
    rowSep = new int[Math.max(0, nr - 1)];
    int xx = fx;
    for (int j = 0; j < nc; j++) {
      colX[j] = xx;
      xx += colW[j];
      if (j < nc - 1) {
        int gap = s.toPixels(pick(getAttribute("columnspacing"), j, "0.8em"), 0);
        colSep[j] = xx + gap / 2;
        xx += gap;
      }
    }
    width = xx + fx;
    int[] base = new int[nr];
    int yy = fy;
    for (int i = 0; i < nr; i++) {
      base[i] = yy + rowA[i];
      yy += rowA[i] + rowD[i];
      if (i < nr - 1) {
        int gap = s.toPixels(pick(getAttribute("rowspacing"), i, "1.0ex"), 0);
        rowSep[i] = yy + gap / 2;
        yy += gap;
      }
    }
    int h = yy + fy;
    String align = pick(getAttribute("align"), 0, "axis");
    ascent = align.equals("top") ? 0 : align.equals("bottom") ? h
        : align.equals("center") || align.equals("baseline") ? h / 2 : h / 2 + s.axis();
    descent = h - ascent;
    for (int i = 0; i < nr; i++) {
      Box row = getChild(i);
      row.x = 0;
      row.y = base[i] - ascent;
      if (!(row instanceof MTr)) {
        row.x = colX[0] + align(null, null, this, 0, colW[0] - row.width);
        continue;
      }
      for (int j = 0; j < row.getNumChildren(); j++) {
        Box c = row.getChild(j);
        c.x = colX[j] + align(c, row, this, j, colW[j] - c.width);
        c.y = 0;
      }
      row.width = width;
      row.ascent = rowA[i];
      row.descent = rowD[i];
    }
  }

  /** The offset of a cell in its column by the columnalign of the cell, row or table. */
  private static int align(Box c, Box row, Box table, int j, int room) {
    String a = c != null ? c.getAttribute("columnalign") : null;
    if (a == null && row != null) {
      a = pick(row.getAttribute("columnalign"), j, null);
    }
    if (a == null) {
      a = pick(table.getAttribute("columnalign"), j, "center");
    }
    return a.equals("left") ? 0 : a.equals("right") ? room : room / 2;
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    paintChildren(g, ox, oy);
    Graphics2D g2 = Token.smooth(g);
    g2.setColor(style.color);
    int top = oy - ascent;
    for (int i = 0; i < rowSep.length; i++) {
      if (stroke(g2, pick(getAttribute("rowlines"), i, "none"))) {
        g2.draw(new Line2D.Float(ox, top + rowSep[i] + 0.5f, ox + width, top + rowSep[i] + 0.5f));
      }
    }
    for (int j = 0; j < colSep.length; j++) {
      if (stroke(g2, pick(getAttribute("columnlines"), j, "none"))) {
        g2.draw(new Line2D.Float(ox + colSep[j] + 0.5f, top, ox + colSep[j] + 0.5f, oy + descent));
      }
    }
    if (stroke(g2, pick(getAttribute("frame"), 0, "none"))) {
      g2.draw(new Rectangle2D.Float(ox + 0.5f, top + 0.5f, width - 1, ascent + descent - 1));
    }
    g2.dispose();
  }

  /** Sets the stroke for a line value; false for none. */
  private boolean stroke(Graphics2D g2, String v) {
    float t = Math.max(1, Math.round(style.size / 18));
    if (v.equals("solid")) {
      g2.setStroke(new BasicStroke(t));
    } else if (v.equals("dashed")) {
      g2.setStroke(new BasicStroke(t, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                                   new float[] { 3 * t, 3 * t }, 0));
    } else {
      return false;
    }
    return true;
  }
}
