package welmefen.parser.mathml;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import welmefen.editor.Cursor;
import welmefen.editor.Template;
import welmefen.schema.Annotation;
import welmefen.schema.Box;
import welmefen.schema.ForeignElement;

/**
 * Writes boxes as presentation MathML inside a math element: indented,
 * packed or URL-encoded, optionally with a namespace prefix, and with the
 * cursor mark where the cursor is.
 */
public class MathMLWriter {

  /** The target of the processing instruction that marks the cursor. */
  public static final String CURSOR_TARGET = "cursor";

  /** The cursor mark as written into markup. */
  public static final String CURSOR_PI = "<?" + CURSOR_TARGET + "?>";

  public static final String NAMESPACE = "http://www.w3.org/1998/Math/MathML";

  private static final int BEFORE = -1, INSIDE = -2, AFTER = -3, NONE = -4;

  /** True for a token box, which holds character data (mi mn mo mtext ms). */
  public static boolean isToken(Box b) {
    String t = b.makeTag();
    return b.type == 2 || t != null && " mi mn mo mtext ms ".indexOf(" " + t + " ") >= 0;
  }

  protected StringBuffer out = new StringBuffer();

  protected int format;

  protected String prefix;

  protected boolean escapeAll;

  protected Cursor cursor;

  /**
   * Writes the boxes (the root's children or the selected siblings) as a math
   * element carrying the root's attributes. format 0 is indented, 1 packed, 2
   * packed and URL-encoded. mathmlTag adds the MathML namespace, a non-empty
   * prefix writes every element as prefix:tag, bfs &gt; 0 sets mathsize,
   * escapeAll escapes every non-ASCII character and then the whole result
   * once more, and a non-null cursor is written as the cursor mark.
   */
  public static String write(Box root, Vector boxes, int format, boolean mathmlTag,
                             String prefix, int bfs, boolean escapeAll, Cursor cursor) {
    MathMLWriter w = new MathMLWriter(format, prefix, escapeAll);
    w.cursor = cursor;
    w.openMath(root, mathmlTag, prefix, bfs);
    StringBuffer out = w.out;
    int start = out.length();
    boolean mark = cursor != null && root != null && cursor.getBox() == root;
    if (mark && cursor.isAtBegin()) {
      w.mark(1);
    }
    if (boxes == null && root != null) {
      boxes = root.getAllChildren();
    }
    for (int i = 0; boxes != null && i < boxes.size(); i++) {
      w.box((Box) boxes.elementAt(i), 1);
    }
    if (mark && !cursor.isAtBegin()) {
      w.mark(1);
    }
    if (out.length() > start) {
      w.newline(0);
    }
    return w.closeMath();
  }

  /** A writer in the given format, with the prefix ("m" writes m:tag) and escaping. */
  protected MathMLWriter(int format, String prefix, boolean escapeAll) {
    this.format = format;
    this.prefix = prefix == null || prefix.length() == 0 ? "" : prefix + ":";
    this.escapeAll = escapeAll;
  }

  /**
   * Opens the math element with the root's attributes, the namespaces asked for (mathmlTag,
   * prefix) and, for bfs &gt; 0, mathsize, each unless the root sets it.
   */
  protected void openMath(Box root, boolean mathmlTag, String prefix, int bfs) {
    out.append('<').append(this.prefix).append("math");
    if (root != null) {
      attributes(root);
    }
    if (mathmlTag && (root == null || root.getAttribute("xmlns") == null)) {
      out.append(" xmlns=\"" + NAMESPACE + "\"");
    }
    if (this.prefix.length() > 0 && (root == null || root.getAttribute("xmlns:" + prefix) == null)) {
      out.append(" xmlns:" + prefix + "=\"" + NAMESPACE + "\"");
    }
    if (bfs > 0 && (root == null || root.getAttribute("mathsize") == null)) {
      out.append(" mathsize=\"" + bfs + "pt\"");
    }
    out.append('>');
  }

  /**
   * Closes the math element and returns the markup, escaped once more with escapeAll and
   * URL-encoded in format 2.
   */
  protected String closeMath() {
    out.append("</").append(prefix).append("math>");
    String s = out.toString();
    if (escapeAll) {
      s = escape(s, true, false);
    }
    if (format == 2) {
      try {
        s = URLEncoder.encode(s, "UTF-8");
      } catch (UnsupportedEncodingException e) {
      }
    }
    return s;
  }

  /** Writes one box at the given depth (-1: inline, inside a token). */
  protected void box(Box b, int level) {
    String tag = b instanceof Template ? "mrow" : b.makeTag();
    boolean token = isToken(b);
    int n = b.getNumChildren();
    String data = token && b.getUData() != null ? b.getUData() : "";
    int where = NONE;
    if (cursor != null && cursor.getBox() == b) {
      int p = Math.min(Math.max(cursor.getPositionInBox(), 0), data.length());
      if (cursor.isInside()) {
        where = INSIDE;
      } else if (cursor.isAtBegin() || token && p == 0) {
        where = BEFORE;
      } else {
        where = token ? p : AFTER;
      }
    }
    int sub = level < 0 ? -1 : level + 1;
    if (where == BEFORE) {
      mark(level);
    }
    if (b instanceof Annotation || b instanceof ForeignElement) {
      // kept as it was written
      newline(level);
      out.append(b.getUData());
    } else if (tag == null) {
      for (int i = 0; i < n; i++) {
        box(b.getChild(i), level);
      }
    } else {
      newline(level);
      out.append('<').append(prefix).append(tag);
      attributes(b);
      if (n == 0 && data.length() == 0 && where != INSIDE) {
        out.append("/>");
      } else {
        out.append('>');
        if (where >= 0) {
          out.append(escape(data.substring(0, where), false, escapeAll)).append(CURSOR_PI);
          out.append(escape(data.substring(where), false, escapeAll));
        } else {
          out.append(escape(data, false, escapeAll));
        }
        if (where == INSIDE) {
          mark(sub);
        }
        for (int i = 0; i < n; i++) {
          box(b.getChild(i), token ? -1 : sub);
        }
        if (!token && (n > 0 || where == INSIDE)) {
          newline(level);
        }
        out.append("</").append(prefix).append(tag).append('>');
      }
    }
    if (where == AFTER) {
      mark(level);
    }
  }

  protected void attributes(Box b) {
    if (b.getNumAttributes() == 0 || b.getAttributeList() == null) {
      return;
    }
    String[][] a = b.getAttributeList().getAttributeInfos();
    for (int i = 0; a != null && i < a[0].length; i++) {
      out.append(' ').append(a[0][i]).append("=\"");
      out.append(escape(a[1][i], true, escapeAll)).append('"');
    }
  }

  protected void mark(int level) {
    newline(level);
    out.append(CURSOR_PI);
  }

  protected void newline(int level) {
    if (format == 0 && level >= 0) {
      out.append('\n');
      for (int i = 0; i < level; i++) {
        out.append("  ");
      }
    }
  }

  /** Escapes &amp; &lt; &gt; (and " if quot), and with ascii every char above 127. */
  public static String escape(String s, boolean quot, boolean ascii) {
    if (s == null) {
      return "";
    }
    StringBuffer r = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '&') {
        r.append("&amp;");
      } else if (c == '<') {
        r.append("&lt;");
      } else if (c == '>') {
        r.append("&gt;");
      } else if (c == '"' && quot) {
        r.append("&quot;");
      } else if (c > 127 && ascii) {
        int cp = s.codePointAt(i);
        String h = Integer.toHexString(cp).toUpperCase();
        r.append("&#x").append("0000".substring(Math.min(4, h.length()))).append(h).append(';');
        i += Character.charCount(cp) - 1;
      } else {
        r.append(c);
      }
    }
    return r.toString();
  }
}
