package welmefen.parser;

import java.util.Hashtable;
import java.util.Vector;

import welmefen.parser.mathml.ParseException;

/**
 * A small hand-made XML reader that turns markup into a tree of Nodes. It
 * needs no DTD: named entities come from a table given by the caller, besides
 * the five XML ones and character references. Attribute values may be in
 * double quotes, single quotes or unquoted. The XML declaration, comments and
 * DOCTYPE are skipped, CDATA becomes text, and a namespace prefix is taken
 * off element names (Node.getNamespace tells the namespace).
 */
public class XMLReader {

  /** One node of the tree: an element, a text run or a processing instruction. */
  public static class Node {

    /** Element name without prefix, or PI target; null for text. */
    public String name;

    /** Element name as written (with prefix). */
    public String qname;

    /** The character data of a text node, or the data of a PI. */
    public String text;

    public boolean pi;

    public Vector attrNames = new Vector();

    public Vector attrValues = new Vector();

    public Vector children = new Vector();

    /** Where an element's start tag begins in the markup, and where its end tag ends. */
    public int start, end;

    /** The node this one is in. */
    public Node parent;

    public boolean isElement() {
      return name != null && !pi;
    }

    public Node getChild(int i) {
      return (Node) children.elementAt(i);
    }

    /** The value of an attribute, or null when unset. */
    public String getAttribute(String n) {
      int i = attrNames.indexOf(n);
      return i < 0 ? null : (String) attrValues.elementAt(i);
    }

    /**
     * The namespace of an element: the one its prefix (or, without one, the default) is declared
     * with on it or the nearest element around it; null when none is declared.
     */
    public String getNamespace() {
      int colon = qname.indexOf(':');
      String decl = colon < 0 ? "xmlns" : "xmlns:" + qname.substring(0, colon);
      String ns = null;
      for (Node n = this; ns == null && n != null; n = n.parent) {
        ns = n.getAttribute(decl);
      }
      return ns;
    }
  }

  protected String s;

  protected int pos;

  protected Hashtable entities;

  /** entities maps a name to its replacement text; it may be null. */
  public XMLReader(String markup, Hashtable entities) {
    this.s = markup == null ? "" : markup;
    this.entities = entities;
  }

  /** Reads the whole markup; the returned node (no name) holds the top-level nodes. */
  public Node read() throws ParseException {
    Node doc = new Node();
    Vector stack = new Vector();
    Node cur = doc;
    int len = s.length();
    while (pos < len) {
      if (s.charAt(pos) != '<') {
        StringBuffer t = new StringBuffer();
        while (pos < len && s.charAt(pos) != '<') {
          char c = s.charAt(pos);
          if (c == '&') {
            t.append(entity());
          } else {
            t.append(c);
            pos++;
          }
        }
        addText(cur, t.toString());
      } else if (s.startsWith("<!--", pos)) {
        pos = skipPast("-->", "comment");
      } else if (s.startsWith("<![CDATA[", pos)) {
        int start = pos + 9;
        pos = skipPast("]]>", "CDATA section");
        addText(cur, s.substring(start, pos - 3));
      } else if (s.startsWith("<!", pos)) {
        skipDeclaration();
      } else if (s.startsWith("<?", pos)) {
        int start = pos + 2;
        pos = skipPast("?>", "processing instruction");
        String body = s.substring(start, pos - 2).trim();
        int sp = 0;
        while (sp < body.length() && !Character.isWhitespace(body.charAt(sp))) {
          sp++;
        }
        String target = body.substring(0, sp);
        if (!target.equalsIgnoreCase("xml")) {
          Node n = new Node();
          n.pi = true;
          n.name = target;
          n.text = body.substring(sp).trim();
          cur.children.addElement(n);
        }
      } else if (s.startsWith("</", pos)) {
        pos += 2;
        String q = name();
        skipSpace();
        expect('>');
        if (stack.isEmpty() || !q.equals(cur.qname)) {
          error(stack.isEmpty() ? "Unexpected end tag </" + q + ">"
                : "End tag </" + q + "> does not match <" + cur.qname + ">");
        }
        cur.end = pos;
        cur = (Node) stack.lastElement();
        stack.removeElementAt(stack.size() - 1);
      } else {
        Node n = new Node();
        n.start = pos++;
        n.parent = cur;
        n.qname = name();
        n.name = n.qname.substring(n.qname.indexOf(':') + 1);
        cur.children.addElement(n);
        boolean empty = attributes(n);
        n.end = pos;
        if (!empty) {
          stack.addElement(cur);
          cur = n;
        }
      }
    }
    if (!stack.isEmpty()) {
      error("Element <" + cur.qname + "> is not closed");
    }
    return doc;
  }

  /** Reads the attributes and the end of a start tag; true for an empty element. */
  protected boolean attributes(Node n) throws ParseException {
    while (true) {
      skipSpace();
      if (s.startsWith("/>", pos)) {
        pos += 2;
        return true;
      }
      if (s.startsWith(">", pos)) {
        pos++;
        return false;
      }
      String an = name();
      skipSpace();
      String v = "";
      if (s.startsWith("=", pos)) {
        pos++;
        skipSpace();
        v = value();
      }
      n.attrNames.addElement(an);
      n.attrValues.addElement(v);
    }
  }

  /** Reads an attribute value in double, single or no quotes. */
  protected String value() throws ParseException {
    StringBuffer v = new StringBuffer();
    char q = pos < s.length() ? s.charAt(pos) : 0;
    if (q == '"' || q == '\'') {
      pos++;
    } else {
      q = 0;
    }
    while (true) {
      if (pos >= s.length()) {
        error("Unterminated attribute value");
      }
      char c = s.charAt(pos);
      if (q != 0 ? c == q
          : Character.isWhitespace(c) || c == '>' || s.startsWith("/>", pos)) {
        break;
      }
      if (c == '&') {
        v.append(entity());
      } else {
        if (c == '<') {
          error("'<' in attribute value");
        }
        v.append(c);
        pos++;
      }
    }
    if (q != 0) {
      pos++;
    }
    return v.toString();
  }

  /** Reads a name (element or attribute). */
  protected String name() throws ParseException {
    int start = pos;
    while (pos < s.length()) {
      char c = s.charAt(pos);
      if (Character.isWhitespace(c) || c == '/' || c == '>' || c == '=' || c == '<'
          || c == '"' || c == '\'') {
        break;
      }
      pos++;
    }
    if (pos == start) {
      error("Name expected");
    }
    return s.substring(start, pos);
  }

  /** Decodes the reference at pos (which is '&'). */
  protected String entity() throws ParseException {
    int end = s.indexOf(';', pos);
    if (end < 0 || end - pos > 64) {
      error("Unterminated entity reference");
    }
    String n = s.substring(pos + 1, end);
    pos = end + 1;
    if (n.startsWith("#")) {
      try {
        int cp = n.startsWith("#x") || n.startsWith("#X")
            ? Integer.parseInt(n.substring(2), 16) : Integer.parseInt(n.substring(1));
        return new String(Character.toChars(cp));
      } catch (IllegalArgumentException e) {
        error("Bad character reference &" + n + ";");
      }
    }
    String r = n.equals("amp") ? "&" : n.equals("lt") ? "<" : n.equals("gt") ? ">"
        : n.equals("quot") ? "\"" : n.equals("apos") ? "'" : null;
    if (r == null && entities != null) {
      r = (String) entities.get(n);
    }
    if (r == null) {
      error("Unknown entity &" + n + ";");
    }
    return r;
  }

  /** Skips a DOCTYPE or other declaration, with its internal subset. */
  protected void skipDeclaration() throws ParseException {
    int depth = 0;
    char q = 0;
    for (pos += 2; pos < s.length(); pos++) {
      char c = s.charAt(pos);
      if (q != 0) {
        if (c == q) {
          q = 0;
        }
      } else if (c == '"' || c == '\'') {
        q = c;
      } else if (c == '[') {
        depth++;
      } else if (c == ']') {
        depth--;
      } else if (c == '>' && depth <= 0) {
        pos++;
        return;
      }
    }
    error("Unterminated declaration");
  }

  protected int skipPast(String end, String what) throws ParseException {
    int i = s.indexOf(end, pos + 2);
    if (i < 0) {
      error("Unterminated " + what);
    }
    return i + end.length();
  }

  protected void skipSpace() {
    while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
      pos++;
    }
  }

  protected void expect(char c) throws ParseException {
    if (pos >= s.length() || s.charAt(pos) != c) {
      error("'" + c + "' expected");
    }
    pos++;
  }

  /** Appends text to a node, joining it with a text node just before. */
  protected static void addText(Node parent, String t) {
    Node last = parent.children.isEmpty() ? null : (Node) parent.children.lastElement();
    if (last != null && last.name == null) {
      last.text += t;
    } else {
      Node n = new Node();
      n.text = t;
      parent.children.addElement(n);
    }
  }

  protected void error(String msg) throws ParseException {
    int line = 1;
    for (int i = 0; i < pos && i < s.length(); i++) {
      if (s.charAt(i) == '\n') {
        line++;
      }
    }
    throw new ParseException(msg + " (line " + line + ")");
  }
}
