package welmefen.parser.mathml;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.constants.TNormalizationException;
import welmefen.editor.Template;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.Normalizer;

/**
 * Converts presentation markup to content markup.
 * <p>
 * Each row of boxes is cut into items (operands, operators and fences) and parsed by precedence,
 * lowest first: implies and equivalence (&#x21D2; &#x21D4;), or, and, relations, additive
 * operators, multiplicative operators (explicit, invisible times or juxtaposition), prefix
 * operators (unary minus, not), then postfix factorial, powers and function application.
 * Relations chain: a &lt; b &lt; c gives one n-ary lt, mixed relations give an and of pairs.
 * plus, times, and, or, union and intersect are n-ary; minus and divide are binary, left to
 * right. Parentheses, brackets and braces group; |x| is abs.
 * <p>
 * The structures: mn is cn, mi is ci (&#x221E; &#x3C0; &#x2205; give infinity, pi, emptyset),
 * mtext is a ci of type "text", mfrac is divide, msqrt and mroot are root (with degree), msup is
 * power, msub is a ci holding the presentation msub (an indexed name), msubsup the power of such
 * a ci, mover and munder on an identifier (accents) a ci holding the presentation markup, and
 * mtable a matrix. &#x2211; &#x220F; &#x222B; with scripts are sum, product and int; an under
 * part of the form i=1 gives the bound variable and the lower limit, a trailing d x of an
 * integral its bound variable. mrow, mstyle, mphantom, menclose, merror, mpadded and semantics
 * are groups that add nothing; maction converts its shown child; mspace is skipped.
 * <p>
 * A function name (a standard one or one of Normalizer's list, see isFunction) followed by an
 * argument, or any operand followed by U+2061, is applied to it: the argument is a fenced group
 * (whose commas separate arguments) or a product of plain operands (sin 2x). The standard names
 * have an element of their own (&lt;sin/&gt;), others are written as ci; sin^2 x is the power
 * of the application and log_b x has a logbase. f(x) without U+2061 is a product.
 * <p>
 * Markup that can't be converted throws P2CConverterException with the box at fault. There is no
 * normalising pass, so TNormalizationException is declared but never thrown.
 */
public class P2CConverter {

  /** Precedence levels, lowest first. */
  protected static final int LOGIC = 1, OR = 2, AND = 3, REL = 4, ADD = 5, MUL = 6;

  /** Function application, invisible times, invisible separator. */
  protected static final String APPLY = "\u2061", TIMES = "\u2062", SEP = "\u2063";

  /** The function names that have an element of their own; they are always recognised. */
  protected static final String STANDARD = " sin cos tan cot sec csc sinh cosh tanh coth sech"
      + " csch arcsin arccos arctan arccot arcsec arccsc arcsinh arccosh arctanh arccoth arcsech"
      + " arccsch exp ln log det gcd lcm max min ";

  /** Operators that take any number of operands. */
  protected static final String NARY = " plus times and or union intersect ";

  /** Infix operator text to {element, level}; the element csymbol keeps the text. */
  protected static final Hashtable INFIX = new Hashtable();

  /** Prefix operator text to element ("" for a plus sign that changes nothing). */
  protected static final Hashtable PREFIX = new Hashtable();

  /** Big operator text to element, and constants to their element. */
  protected static final Hashtable BIG = new Hashtable(), CONSTANTS = new Hashtable();

  static {
    table(INFIX, "\u21d2 implies \u21d4 equivalent", LOGIC);
    table(INFIX, "\u2228 or", OR);
    table(INFIX, "\u2227 and", AND);
    table(INFIX, "= eq \u2260 neq < lt > gt \u2264 leq \u2265 geq \u2248 approx \u2261 equivalent"
          + " \u2208 in \u2209 notin \u2286 subset \u2282 prsubset", REL);
    table(INFIX, "+ plus \u2212 minus - minus \u00b1 csymbol \u2213 csymbol \u222a union"
          + " \u2216 setdiff", ADD);
    table(INFIX, "\u00d7 times \u22c5 times * times " + TIMES + " times / divide \u00f7 divide"
          + " \u2229 intersect \u2218 compose", MUL);
    table(PREFIX, "\u2212 minus - minus \u00ac not", 0);
    PREFIX.put("+", "");
    table(BIG, "\u2211 sum \u220f product \u222b int", 0);
    table(CONSTANTS, "\u221e infinity \u03c0 pi \u2205 emptyset", 0);
  }

  /** Fills a table from "text element text element ...", with the level if it is above 0. */
  private static void table(Hashtable t, String pairs, int level) {
    StringTokenizer st = new StringTokenizer(pairs, " ");
    while (st.hasMoreTokens()) {
      String key = st.nextToken(), value = st.nextToken();
      t.put(key, level > 0 ? (Object) new Object[] { value, Integer.valueOf(level) } : value);
    }
  }

  /** A content element under construction. */
  protected static class Node {
    String tag, text, attr = "";
    Vector kids = new Vector();
    /** Presentation markup written inside the element (an indexed or accented name). */
    Box pres;
    /** A group is not merged into an n-ary operator around it; a fenced group is a whole
        function argument; a list holds the arguments of a fenced group with commas. */
    boolean grouped, fenced, list;
    /** The opening fence of a list. */
    Box box;

    Node(String tag, String text) {
      this.tag = tag;
      this.text = text;
    }

    Node add(Node n) {
      kids.addElement(n);
      return this;
    }

    /** The operator element of an apply, or null. */
    String op() {
      return tag.equals("apply") ? ((Node) kids.elementAt(0)).tag : null;
    }
  }

  /** One item of a row. */
  protected static class Tok {
    Box box;
    /** The text of an operator or fence, else null. */
    String op;
    /** An operand. */
    Node node;
    /** A function name: its element, an exponent on it (sin^2) and a logbase. */
    Node fn, fnPower, logbase;
    /** A big operator: its element, bound variable, limits and condition. */
    String big;
    Node bvar, low, up, cond;
  }

  /** The items of the row being parsed. */
  protected Vector toks;
  /** The next item, and how many |...| are open. */
  protected int pos, absDepth;
  /** The row, named when an error has no item of its own. */
  protected Box row;

  protected P2CConverter(Vector toks, Box row) {
    this.toks = toks;
    this.row = row;
  }

  /**
   * The content markup of the boxes (the root's children or the selected siblings; null for all
   * of the root's children) as a math element carrying the root's attributes. format 0 is
   * indented, 1 packed, 2 packed and URL-encoded; mathmlTag adds the MathML namespace, a
   * non-empty prefix writes every element as prefix:tag, and escapeAll escapes every non-ASCII
   * character and then the whole result once more, all as MathMLWriter does.
   */
  public static String convert(Box root, Vector boxes, int format, boolean mathmlTag,
                               String prefix, boolean escapeAll)
      throws TNormalizationException, P2CConverterException {
    if (boxes == null && root != null) {
      boxes = root.getAllChildren();
    }
    Vector toks = new Vector();
    tokens(boxes != null ? boxes : new Vector(), toks);
    Node body = toks.isEmpty() ? null : operand(new P2CConverter(toks, root).all());
    MathMLWriter w = new MathMLWriter(format, prefix, escapeAll);
    w.openMath(root, mathmlTag, prefix, 0);
    if (body != null) {
      write(w, body, 1);
      w.newline(0);
    }
    return w.closeMath();
  }

  /**
   * Checks that the equation can be converted; the exception names the offending box. The
   * markup is thrown away.
   */
  public static void validateSyntax(EEquation eq)
      throws TNormalizationException, P2CConverterException {
    if (eq != null && eq.root != null) {
      convert(eq.root, null, 1, false, "", false);
    }
  }

  /** True for a standard function name or one set through Normalizer.setFunctionNameList. */
  protected static boolean isFunction(String s) {
    return Normalizer.isFunctionName(s) || STANDARD.indexOf(" " + s + " ") >= 0;
  }

  // ---- writing

  /** Writes a node at the given depth with the writer's format, prefix and escaping. */
  protected static void write(MathMLWriter w, Node n, int level) {
    StringBuffer out = w.out;
    w.newline(level);
    out.append('<').append(w.prefix).append(n.tag).append(n.attr);
    if (n.text == null && n.pres == null && n.kids.isEmpty()) {
      out.append("/>");
      return;
    }
    out.append('>');
    if (n.pres != null) {
      w.box(n.pres, level + 1);
      w.newline(level);
    } else if (n.text != null) {
      out.append(MathMLWriter.escape(n.text, false, w.escapeAll));
    }
    for (int i = 0; i < n.kids.size(); i++) {
      write(w, (Node) n.kids.elementAt(i), level + 1);
    }
    if (!n.kids.isEmpty()) {
      w.newline(level);
    }
    out.append("</").append(w.prefix).append(n.tag).append('>');
  }

  // ---- nodes

  protected static Node el(String tag) {
    return new Node(tag, null);
  }

  /** Throws for a list of arguments used as an operand. */
  protected static Node operand(Node n) throws P2CConverterException {
    if (n.list) {
      throw new P2CConverterException(n.box, "A list in parentheses must follow a function");
    }
    return n;
  }

  /** An apply of op to a and, if not null, b. */
  protected static Node apply(Node op, Node a, Node b) throws P2CConverterException {
    Node n = el("apply").add(op).add(operand(a));
    return b == null ? n : n.add(operand(b));
  }

  /** The element of an operator: an empty element, or csymbol holding the operator text. */
  protected static Node opNode(String name, Tok t) {
    return name.equals("csymbol") ? new Node(name, t.op) : el(name);
  }

  // ---- items

  /** The trimmed character data of a token box. */
  protected static String text(Box b) {
    String s = MathMLWriter.isToken(b) ? b.getUData() : null;
    return s == null ? "" : s.trim();
  }

  /** True for a box that only groups its children. */
  protected static boolean isGroup(Box b) {
    String t = b.makeTag();
    return !(b instanceof Template) && (t == null
        || " mrow mstyle mphantom menclose merror mpadded semantics ".indexOf(" " + t + " ") >= 0);
  }

  /** The box itself, or the only child of a group (recursively), or the shown child of maction. */
  protected static Box unwrap(Box b) {
    while (true) {
      if (b instanceof MAction && ((MAction) b).getActiveChild() != null) {
        b = ((MAction) b).getActiveChild();
      } else if (isGroup(b) && b.getNumChildren() == 1) {
        b = b.getChild(0);
      } else {
        return b;
      }
    }
  }

  /** Throws for an empty slot anywhere in the subtree. */
  protected static void noSlots(Box b) throws P2CConverterException {
    if (b instanceof Template) {
      throw new P2CConverterException(b, "Empty slot: fill it in or delete it");
    }
    for (int i = 0; i < b.getNumChildren(); i++) {
      noSlots(b.getChild(i));
    }
  }

  /** Throws unless the box has n children. */
  protected static void need(Box b, int n) throws P2CConverterException {
    if (b.getNumChildren() != n) {
      throw new P2CConverterException(b, "<" + b.makeTag() + "> needs " + n + " parts");
    }
  }

  /** The function element of a name: its own element for a standard name, else ci. */
  protected static Node fnNode(String s) {
    return STANDARD.indexOf(" " + s + " ") >= 0 ? el(s) : new Node("ci", s);
  }

  /** The items of the boxes, added to out. */
  protected static void tokens(Vector boxes, Vector out) throws P2CConverterException {
    for (int i = 0; i < boxes.size(); i++) {
      Box b = unwrap((Box) boxes.elementAt(i));
      if (b instanceof Template) {
        noSlots(b);
      }
      String tag = b.makeTag(), s = text(b);
      Tok t = new Tok();
      t.box = b;
      if (isGroup(b)) {
        if (b.getNumChildren() == 0) {
          continue;
        }
        t.node = row(b.getAllChildren(), b);
        t.node.grouped = true;
      } else if ("mo".equals(tag) || "mi".equals(tag)) {
        if (s.length() == 0) {
          if ("mo".equals(tag)) {
            continue;
          }
          throw new P2CConverterException(b, "Empty identifier");
        }
        if (isFunction(s)) {
          t.fn = fnNode(s);
        } else if (CONSTANTS.get(s) != null) {
          t.node = el((String) CONSTANTS.get(s));
        } else if ("mi".equals(tag)) {
          t.node = new Node("ci", s);
        } else if (BIG.get(s) != null) {
          t.big = (String) BIG.get(s);
        } else {
          t.op = s;
        }
      } else if ("mn".equals(tag)) {
        if (s.length() == 0) {
          throw new P2CConverterException(b, "Empty number");
        }
        t.node = new Node("cn", s);
      } else if ("mtext".equals(tag) || "ms".equals(tag)) {
        if (s.length() == 0) {
          continue;
        }
        t.node = new Node("ci", s);
        t.node.attr = " type=\"text\"";
      } else if (" mspace maligngroup malignmark none annotation annotation-xml "
                 .indexOf(" " + tag + " ") >= 0) {
        continue;
      } else if ("mfrac".equals(tag)) {
        need(b, 2);
        t.node = apply(el("divide"), box(b.getChild(0)), box(b.getChild(1)));
      } else if ("msqrt".equals(tag)) {
        t.node = apply(el("root"), row(b.getAllChildren(), b), null);
      } else if ("mroot".equals(tag)) {
        need(b, 2);
        t.node = el("apply").add(el("root")).add(el("degree").add(box(b.getChild(1))))
            .add(box(b.getChild(0)));
      } else if (" msub msup msubsup munder mover munderover ".indexOf(" " + tag + " ") >= 0) {
        scripts(b, tag, t);
      } else if ("mtable".equals(tag)) {
        t.node = matrix(b);
      } else {
        throw new P2CConverterException(b, "Can't convert <" + tag + ">");
      }
      out.addElement(t);
    }
  }

  /** Fills the item of a box with scripts. */
  protected static void scripts(Box b, String k, Tok t) throws P2CConverterException {
    need(b, k.equals("msubsup") || k.equals("munderover") ? 3 : 2);
    Box base = unwrap(b.getChild(0));
    Box lo = k.equals("msup") || k.equals("mover") ? null : b.getChild(1);
    Box hi = k.equals("msub") || k.equals("munder") ? null : b.getChild(b.getNumChildren() - 1);
    String bt = base.makeTag(), s = text(base);
    boolean under = k.startsWith("mu") || k.equals("mover");
    if ("mo".equals(bt) && BIG.get(s) != null) {
      t.big = (String) BIG.get(s);
      if (lo != null) {
        Node l = box(lo);
        Node v = "eq".equals(l.op()) && l.kids.size() == 3 ? (Node) l.kids.elementAt(1) : null;
        if (v != null && "ci".equals(v.tag)) {
          t.bvar = v;
          t.low = (Node) l.kids.elementAt(2);
        } else if (t.big.equals("int")) {
          t.low = l;
        } else {
          t.cond = l;
        }
      }
      t.up = hi == null ? null : box(hi);
    } else if (!under && ("mi".equals(bt) || "mo".equals(bt)) && isFunction(s)
               && (lo == null || s.equals("log"))) {
      t.fn = fnNode(s);
      t.fnPower = hi == null ? null : box(hi);
      t.logbase = lo == null ? null : box(lo);
    } else if (under) {
      if (!"mi".equals(bt)) {
        throw new P2CConverterException(b, "Can't convert <" + k + "> on <" + bt + ">");
      }
      noSlots(b);
      t.node = el("ci");
      t.node.pres = b;
    } else {
      Node ci = lo == null ? box(b.getChild(0)) : el("ci");
      if (lo != null) {
        noSlots(b);
        ci.pres = hi == null ? b : Box.createBox("msub", null);
        if (hi != null) {
          ci.pres.addChild(b.getChild(0).cloneNode(true));
          ci.pres.addChild(lo.cloneNode(true));
        }
      }
      t.node = hi == null ? ci : apply(el("power"), ci, box(hi));
    }
  }

  /** The matrix of an mtable. */
  protected static Node matrix(Box b) throws P2CConverterException {
    Node m = el("matrix");
    for (int i = 0; i < b.getNumChildren(); i++) {
      Box r = b.getChild(i);
      String rt = r.makeTag();
      if (!"mtr".equals(rt) && !"mlabeledtr".equals(rt)) {
        throw new P2CConverterException(r, "Can't convert <" + rt + "> in a table");
      }
      Node mr = el("matrixrow");
      for (int j = "mlabeledtr".equals(rt) ? 1 : 0; j < r.getNumChildren(); j++) {
        Box c = r.getChild(j);
        mr.add(operand(row(c.getAllChildren(), c)));
      }
      m.add(mr);
    }
    return m;
  }

  /** The content of one box. */
  protected static Node box(Box b) throws P2CConverterException {
    Vector v = new Vector();
    v.addElement(b);
    return operand(row(v, b));
  }

  /** The content of a row of boxes; owner is named when the row is empty. */
  protected static Node row(Vector boxes, Box owner) throws P2CConverterException {
    Vector toks = new Vector();
    tokens(boxes, toks);
    if (toks.isEmpty()) {
      throw new P2CConverterException(owner, "Empty expression");
    }
    return new P2CConverter(toks, owner).all();
  }

  // ---- parsing

  /** Parses all items as one expression. */
  protected Node all() throws P2CConverterException {
    Node n = expr(0);
    Tok t = peek();
    if (t != null) {
      throw new P2CConverterException(t.box, t.op.equals(",") || t.op.equals(SEP)
          ? "A comma must separate function arguments" : "Unbalanced " + t.op);
    }
    return n;
  }

  protected Tok peek() {
    return pos < toks.size() ? (Tok) toks.elementAt(pos) : null;
  }

  protected static boolean isOp(Tok t, String s) {
    return t != null && s.equals(t.op);
  }

  protected static boolean isOpen(String s) {
    return s.length() == 1 && "([{".indexOf(s) >= 0;
  }

  protected static boolean isClose(String s) {
    return s.length() == 1 && ")]}".indexOf(s) >= 0;
  }

  /** True when the item starts an operand, so that juxtaposition is a product. */
  protected boolean startsOperand(Tok t) {
    return t.op == null || isOpen(t.op) || t.op.equals("|") && absDepth == 0;
  }

  /** Parses operators of level min and above. */
  protected Node expr(int min) throws P2CConverterException {
    Node left = unary();
    while (true) {
      Tok t = peek();
      if (t == null) {
        return left;
      }
      Object[] op = t.op == null ? null : (Object[]) INFIX.get(t.op);
      int level = MUL;
      if (op != null) {
        level = ((Integer) op[1]).intValue();
      } else if (!startsOperand(t)) {
        if (isClose(t.op) || t.op.equals(",") || t.op.equals("|") || t.op.equals(SEP)) {
          return left;
        }
        throw new P2CConverterException(t.box, "Unknown operator " + t.op);
      }
      if (level < min) {
        return left;
      }
      if (op != null) {
        pos++;
      }
      if (level == REL) {
        left = relation(left, t);
        continue;
      }
      Node right = expr(level + 1);
      String name = op == null ? "times" : (String) op[0];
      if (NARY.indexOf(" " + name + " ") >= 0 && name.equals(left.op()) && !left.grouped) {
        left.add(operand(right));
      } else {
        left = apply(opNode(name, t), left, right);
      }
    }
  }

  /** Parses a chain of relations after its first operand and operator. */
  protected Node relation(Node left, Tok t) throws P2CConverterException {
    Vector ops = new Vector(), args = new Vector();
    args.addElement(operand(left));
    boolean same = true;
    while (true) {
      Node op = opNode((String) ((Object[]) INFIX.get(t.op))[0], t);
      same &= ops.isEmpty() || op.tag.equals(((Node) ops.elementAt(0)).tag);
      ops.addElement(op);
      args.addElement(operand(expr(REL + 1)));
      t = peek();
      Object[] o = t == null || t.op == null ? null : (Object[]) INFIX.get(t.op);
      if (o == null || ((Integer) o[1]).intValue() != REL) {
        break;
      }
      pos++;
    }
    Node n = el("apply").add(same ? (Node) ops.elementAt(0) : el("and"));
    for (int i = 0; i < args.size(); i++) {
      if (same) {
        n.add((Node) args.elementAt(i));
      } else if (i < ops.size()) {
        n.add(apply((Node) ops.elementAt(i), (Node) args.elementAt(i),
                    (Node) args.elementAt(i + 1)));
      }
    }
    return n;
  }

  /** Parses prefix operators and what follows them. */
  protected Node unary() throws P2CConverterException {
    Tok t = peek();
    if (t != null && t.op != null && PREFIX.get(t.op) != null) {
      pos++;
      Node a = unary();
      String e = (String) PREFIX.get(t.op);
      return e.length() == 0 ? a : apply(el(e), a, null);
    }
    return postfix(primary());
  }

  /** Applies factorials and U+2061 that follow an operand. */
  protected Node postfix(Node n) throws P2CConverterException {
    while (true) {
      Tok t = peek();
      if (isOp(t, "!")) {
        pos++;
        n = apply(el("factorial"), n, null);
      } else if (isOp(t, APPLY)) {
        pos++;
        n = applyFunction(operand(n), null, t);
      } else {
        return n;
      }
    }
  }

  /** The exception for a missing operand at the current item t (null at the end). */
  protected P2CConverterException missing(Tok t) {
    Tok prev = pos > 0 ? (Tok) toks.elementAt(pos - 1) : null;
    if (prev != null && prev.op != null && !isClose(prev.op)) {
      return new P2CConverterException(prev.box, "Missing operand after " + prev.op);
    }
    if (t != null) {
      return new P2CConverterException(t.box, "Missing operand before " + t.op);
    }
    return new P2CConverterException(row, "Missing operand");
  }

  /** Parses an operand: an item, a fenced group, |x|, a function application or a big operator. */
  protected Node primary() throws P2CConverterException {
    Tok t = peek();
    if (t == null || t.op != null && !isOpen(t.op) && !t.op.equals("|")) {
      throw missing(t);
    }
    pos++;
    if (isOp(t, "|")) {
      absDepth++;
      Node e = operand(expr(0));
      absDepth--;
      if (!isOp(peek(), "|")) {
        throw new P2CConverterException(t.box, "Unbalanced |");
      }
      pos++;
      return apply(el("abs"), e, null);
    } else if (t.op != null) {
      Vector v = group(t);
      Node n = (Node) v.elementAt(0);
      if (v.size() > 1) {
        n = el("#list");
        n.kids = v;
        n.list = true;
        n.box = t.box;
      }
      n.grouped = n.fenced = true;
      return n;
    } else if (t.fn != null) {
      if (isOp(peek(), APPLY)) {
        pos++;
      }
      return applyFunction(t.fn, t, t);
    } else if (t.big != null) {
      return big(t);
    }
    return t.node;
  }

  /** Parses the expressions in fences after the opening fence, separated by commas. */
  protected Vector group(Tok open) throws P2CConverterException {
    String close = ")]}".substring("([{".indexOf(open.op)).substring(0, 1);
    Vector v = new Vector();
    int saved = absDepth;
    absDepth = 0;
    while (true) {
      v.addElement(operand(expr(0)));
      Tok t = peek();
      if (isOp(t, ",") || isOp(t, SEP)) {
        pos++;
      } else if (isOp(t, close)) {
        pos++;
        absDepth = saved;
        return v;
      } else {
        throw new P2CConverterException(open.box, "Unbalanced " + open.op);
      }
    }
  }

  /**
   * Parses the argument of a function and returns the application: a fenced group (commas
   * separate arguments), or a product of plain operands. ft is the function name item, if any;
   * at is named when the argument is missing.
   */
  protected Node applyFunction(Node head, Tok ft, Tok at) throws P2CConverterException {
    Node n = el("apply").add(head);
    if (ft != null && ft.logbase != null) {
      n.add(el("logbase").add(ft.logbase));
    }
    Tok t = peek();
    if (t == null || !startsOperand(t) && PREFIX.get(t.op) == null) {
      throw new P2CConverterException(at.box, "Function " + (head.text != null ? head.text
          : head.tag) + " has no argument");
    }
    Node a = unary();
    while (!a.fenced) {
      int skip = isOp(peek(), TIMES) ? 1 : 0;
      Tok u = pos + skip < toks.size() ? (Tok) toks.elementAt(pos + skip) : null;
      if (u == null || u.node == null) {
        break;
      }
      pos += skip;
      Node b = postfix(primary());
      if ("times".equals(a.op()) && !a.grouped) {
        a.add(operand(b));
      } else {
        a = apply(el("times"), a, b);
      }
    }
    if (a.list) {
      for (int i = 0; i < a.kids.size(); i++) {
        n.add((Node) a.kids.elementAt(i));
      }
    } else {
      n.add(a);
    }
    return ft != null && ft.fnPower != null ? apply(el("power"), n, ft.fnPower) : n;
  }

  /**
   * Parses the body of a sum, product or integral: the following product, or for an integral
   * everything up to a d x (or dx), which gives the bound variable.
   */
  protected Node big(Tok t) throws P2CConverterException {
    Node bvar = t.bvar, body = null;
    if (t.big.equals("int")) {
      for (int j = pos; j < toks.size() && body == null; j++) {
        Tok u = (Tok) toks.elementAt(j);
        String s = u.node != null && "ci".equals(u.node.tag) && u.node.pres == null
            ? u.node.text : "";
        Tok v = j + 1 < toks.size() ? (Tok) toks.elementAt(j + 1) : null;
        boolean two = s.equals("d") && v != null && v.node != null && "ci".equals(v.node.tag);
        if (two || s.length() == 2 && s.charAt(0) == 'd') {
          if (j == pos) {
            throw new P2CConverterException(t.box, "The integral has no integrand");
          }
          Vector sub = new Vector(toks.subList(pos, j));
          body = new P2CConverter(sub, row).all();
          bvar = two ? v.node : new Node("ci", s.substring(1));
          pos = j + (two ? 2 : 1);
        }
      }
    }
    if (body == null) {
      body = expr(MUL);
    }
    Node n = el("apply").add(el(t.big));
    Node[] q = { bvar, t.low, t.up, t.cond };
    String[] names = { "bvar", "lowlimit", "uplimit", "condition" };
    for (int i = 0; i < q.length; i++) {
      if (q[i] != null) {
        n.add(el(names[i]).add(q[i]));
      }
    }
    return n.add(operand(body));
  }
}
