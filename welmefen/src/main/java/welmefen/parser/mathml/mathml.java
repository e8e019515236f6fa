package welmefen.parser.mathml;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import welmefen.app.EEquation;
import welmefen.app.Handler;
import welmefen.editor.Template;
import welmefen.parser.Parser;
import welmefen.parser.XMLReader;
import welmefen.schema.Annotation;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.ForeignElement;
import welmefen.util.CharFilter;
import welmefen.util.ErrorHandlerInterface;

/**
 * The MathML parser: reads presentation markup (a math element or a
 * fragment) into boxes under the presentation peer of the target, and
 * reports where the cursor mark was to the equation.
 */
public class mathml implements Parser {

  /** Stands for the cursor mark inside token text while it is collapsed. */
  private static final char MARK = '\uFFFF';

  private static Hashtable entities;

  protected Handler handler;

  protected ErrorHandlerInterface errH;

  protected EEquation eq;

  protected Box top;

  /** The markup being parsed. */
  protected String source;

  public mathml() {
  }

  public void init(Handler handler) {
    this.handler = handler;
  }

  /** The MathML named entities (name to text), read once from entities.txt. */
  public static synchronized Hashtable getEntities() {
    if (entities == null) {
      entities = new Hashtable();
      try {
        InputStream in = mathml.class.getResourceAsStream("entities.txt");
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = r.readLine()) != null) {
          StringTokenizer st = new StringTokenizer(line);
          if (line.startsWith("#") || !st.hasMoreTokens()) {
            continue;
          }
          String name = st.nextToken();
          StringBuffer v = new StringBuffer();
          while (st.hasMoreTokens()) {
            v.append(Character.toChars(Integer.parseInt(st.nextToken(), 16)));
          }
          entities.put(name, v.toString());
        }
        r.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return entities;
  }

  public void parse(String markup, Object ref, Box target, ErrorHandlerInterface errH)
      throws ParseException {
    this.errH = errH;
    top = target;
    if (target instanceof ContentBox && ((ContentBox) target).ppeer != null) {
      top = ((ContentBox) target).ppeer;
    }
    eq = top.getEquation();
    XMLReader.Node doc = null;
    source = markup;
    try {
      doc = new XMLReader(markup, getEntities()).read();
    } catch (ParseException e) {
      fail(e.getMessage());
    }
    content(doc, top, 0);
  }

  /**
   * Builds the boxes for the children of node n under parent. level 0 is the
   * top of the markup, 1 directly under math, 2 anywhere else.
   */
  protected void content(XMLReader.Node n, Box parent, int level) throws ParseException {
    boolean mark = false;
    Box last = null;
    for (int i = 0; i < n.children.size(); i++) {
      XMLReader.Node c = n.getChild(i);
      if (c.pi) {
        mark |= c.name.equals(MathMLWriter.CURSOR_TARGET);
      } else if (c.name == null) {
        if (c.text.trim().length() > 0) {
          fail("Text outside a token element: " + c.text.trim());
        }
      } else if (c.name.startsWith("annotation") && "semantics".equals(parent.makeTag())) {
        // a semantics element shows its first child; its annotations are kept as written
        keep(new Annotation(parent), c, parent).setTag(c.name);
      } else if (level == 0 && c.name.equals("math")) {
        for (int a = 0; a < c.attrNames.size(); a++) {
          top.setAttribute((String) c.attrNames.elementAt(a), (String) c.attrValues.elementAt(a));
        }
        if (mark) {
          cursor(top, true, 0);
          mark = false;
        }
        content(c, top, 1);
      } else {
        last = element(c, parent, level);
        if (mark) {
          cursor(last, true, 0);
          mark = false;
        }
      }
    }
    if (mark) {
      if (last != null) {
        int len = MathMLWriter.isToken(last) ? last.getDataLength() : 0;
        cursor(last, false, len > 0 ? len : -1);
      } else if (level < 2) {
        cursor(top, true, 0);
      } else {
        cursor(parent, false, -1);
      }
    }
  }

  /**
   * Parses MathML (a math element or a fragment), cleaned by CharFilter.filterIn, into a tree
   * that belongs to no equation, and returns its root.
   */
  public static Box parseTree(String markup) throws ParseException {
    Box root = new Box((EEquation) null);
    ContentBox content = new ContentBox((EEquation) null);
    content.ppeer = root;
    root.cpeer = content;
    new mathml().parse(CharFilter.filterIn(markup), null, content, null);
    return root;
  }

  /**
   * Builds the box of one element and adds it to parent. An element in another namespace than
   * MathML's is kept as written, in one box.
   */
  protected Box element(XMLReader.Node n, Box parent, int level) throws ParseException {
    String ns = n.getNamespace();
    if (ns != null && ns.length() > 0 && !ns.equals(MathMLWriter.NAMESPACE)) {
      return keep(new ForeignElement(parent), n, parent);
    }
    Box b = Box.createBox(n.name, parent);
    if (b == null) {
      fail("Unknown element <" + n.qname + ">");
    }
    if (n.name.equals("mrow") && level != 1) {
      boolean empty = true;
      for (int i = 0; i < n.children.size(); i++) {
        empty &= !n.getChild(i).isElement();
      }
      if (empty) {
        b = new Template(parent);
      }
    }
    for (int a = 0; a < n.attrNames.size(); a++) {
      b.setAttribute((String) n.attrNames.elementAt(a), (String) n.attrValues.elementAt(a));
    }
    parent.addChild(b);
    if (!MathMLWriter.isToken(b)) {
      content(n, b, 2);
      return b;
    }
    // token: the text with the cursor mark kept as one character, then collapsed
    StringBuffer raw = new StringBuffer();
    for (int i = 0; i < n.children.size(); i++) {
      XMLReader.Node c = n.getChild(i);
      if (c.isElement()) {
        element(c, b, 2);
      } else if (c.pi) {
        if (c.name.equals(MathMLWriter.CURSOR_TARGET)) {
          raw.append(MARK);
        }
      } else {
        raw.append(c.text);
      }
    }
    StringBuffer t = new StringBuffer();
    boolean space = false;
    int k = -1;
    for (int i = 0; i < raw.length(); i++) {
      char ch = raw.charAt(i);
      if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
        space = t.length() > 0;
      } else if (ch == MARK) {
        k = t.length() + (space ? 1 : 0);
      } else {
        if (space) {
          t.append(' ');
        }
        space = false;
        t.append(ch);
      }
    }
    b.addData(t.toString());
    if (k >= 0) {
      k = Math.min(k, t.length());
      cursor(b, k == 0, k);
    }
    return b;
  }

  /** Gives box the name and the markup of node n as written, and adds it to parent. */
  protected Box keep(Box box, XMLReader.Node n, Box parent) {
    box.setTag(n.qname);
    box.addData(source.substring(n.start, n.end));
    parent.addChild(box);
    return box;
  }

  protected void cursor(Box owner, boolean atBegin, int pos) {
    if (eq != null) {
      eq.setCursorPIInfo(owner, atBegin, pos);
    }
  }

  protected void fail(String msg) throws ParseException {
    if (errH != null) {
      errH.print(msg);
    }
    throw new ParseException(msg);
  }
}
