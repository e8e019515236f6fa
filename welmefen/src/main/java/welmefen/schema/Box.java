package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.constants.ColorDictionary;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;

/**
 * A node of the presentation tree of an equation. A plain Box is the root of an equation (it
 * stands for the math element) and the wrapper around copied fragments; each MathML element has
 * its own subclass. Boxes keep an ordered child list, character data (token elements) and
 * attributes, and lay out and paint themselves: a box's origin is the left end of its baseline,
 * and x and y give it relative to the parent's origin.
 */
public class Box {

  /** The child boxes, in display order. */
  public Vector<Box> children = new Vector<Box>();

  /** Structural kind of the box (e.g. 3 = row-like wrapper). */
  public int kind;

  /** Content type of the box (2 = token holding character data). */
  public int type;

  /** The content-markup peer of this box, if any. */
  public ContentBox cpeer;

  /** The attribute values the editor sets at the top of the equation. */
  public AttributeEnvironment attributeEnvironment;

  /** Offset of the origin from the parent's origin, set by the parent's layout. */
  public int x, y;

  /** The equation this box belongs to (set on root boxes). */
  protected EEquation equation;

  protected Box parent;

  /** The element name, or null for the root and fragment wrappers. */
  protected String tag;

  protected Vector textNodes = new Vector();

  protected StringBuffer data = new StringBuffer();

  protected AttributeLinkList attributeList = new AttributeLinkList();

  protected boolean reverseVideo;

  /** The original of a copy made by getCopy. */
  protected Box backPtr;

  protected int width, ascent, descent;

  /** The style of the last layout, used for painting. */
  protected Style style;

  /** Background set on this box itself, painted behind it. */
  protected Color ownBackground;

  /** Creates a root box of the given equation. */
  public Box(EEquation eq) {
    this.equation = eq;
    attributeEnvironment =
        eq != null ? eq.getAttributeEnvironment() : new AttributeEnvironment();
  }

  /** Creates a box whose parent is the given box. */
  public Box(Box parent) {
    this.parent = parent;
  }

  /**
   * Returns a new box for a MathML element name, with the given parent (it is not added to the
   * parent), or null when the name is not a presentation element.
   */
  public static Box createBox(String tag, Box parent) {
    Box b;
    if (tag.equals("mi")) b = new MI(parent);
    else if (tag.equals("mn")) b = new MN(parent);
    else if (tag.equals("mo")) b = new MO(parent);
    else if (tag.equals("mtext") || tag.equals("ms")) b = new MText(parent);
    else if (tag.equals("mspace")) b = new MSpace(parent);
    else if (tag.equals("mrow") || tag.equals("merror") || tag.equals("mpadded")
             || tag.equals("semantics")) b = new MRow(parent);
    else if (tag.equals("mfrac")) b = new MFrac(parent);
    else if (tag.equals("msqrt") || tag.equals("mroot")) b = new MRoot(parent);
    else if (tag.equals("msub") || tag.equals("msup") || tag.equals("msubsup")
             || tag.equals("mmultiscripts")) b = new MSubsup(parent);
    else if (tag.equals("mprescripts") || tag.equals("none")) b = new Box(parent);
    else if (tag.equals("munder") || tag.equals("mover") || tag.equals("munderover"))
      b = new MUnderover(parent);
    else if (tag.equals("mtable")) b = new MTable(parent);
    else if (tag.equals("mtr") || tag.equals("mlabeledtr")) b = new MTr(parent);
    else if (tag.equals("mtd")) b = new MTd(parent);
    else if (tag.equals("mstyle")) b = new MStyle(parent);
    else if (tag.equals("mphantom")) b = new MPhantom(parent);
    else if (tag.equals("menclose")) b = new MEnclose(parent);
    else if (tag.equals("maction")) b = new MAction(parent);
    else if (tag.equals("maligngroup")) b = new MAlignGroup(parent);
    else if (tag.equals("malignmark")) b = new MAlignMark(parent);
    else return null;
    b.tag = tag;
    return b;
  }

  /** The element name of this box: "math" for an equation's root, null for fragment wrappers. */
  public String makeTag() {
    return tag != null || parent != null || equation == null ? tag : "math";
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public Box getParent() {
    return parent;
  }

  /** The equation of this tree's root, or null for a detached tree. */
  public EEquation getEquation() {
    Box b = this;
    while (b.parent != null) {
      b = b.parent;
    }
    return b.equation;
  }

  /** Makes this box the root of the given equation's tree. */
  public void setEquation(EEquation eq) {
    equation = eq;
    attributeEnvironment = eq.getAttributeEnvironment();
  }

  public int getNumChildren() {
    return children.size();
  }

  public Box getChild(int i) {
    return children.elementAt(i);
  }

  public Box getLastChild() {
    return children.isEmpty() ? null : children.lastElement();
  }

  /** Appends a child and sets its parent; the child is not removed from an old parent. */
  public void addChild(Box b) {
    children.addElement(b);
    b.parent = this;
  }

  public void insertChildAt(Box b, int index) {
    children.insertElementAt(b, index);
    b.parent = this;
  }

  public void setChild(Box b, int index) {
    children.setElementAt(b, index);
    b.parent = this;
  }

  public Box removeChildAt(int index) {
    Box b = children.elementAt(index);
    children.removeElementAt(index);
    return b;
  }

  public void removeAllChildren() {
    children.removeAllElements();
  }

  public Vector getAllChildren() {
    return children;
  }

  /** Returns the index of this box in its parent's child list, or -1 if it has no parent. */
  public int getBoxID() {
    return parent == null ? -1 : parent.children.indexOf(this);
  }

  public Box getNextSibling(boolean skip) {
    int i = getBoxID();
    return i < 0 || i + 1 >= parent.getNumChildren() ? null : parent.getChild(i + 1);
  }

  public Box getPreviousSibling(boolean skip) {
    int i = getBoxID();
    return i <= 0 ? null : parent.getChild(i - 1);
  }

  public int getNumTextNodes() {
    return textNodes.size();
  }

  public TextNode getTextNode(int i) {
    return (TextNode) textNodes.elementAt(i);
  }

  public void addTextNode(TextNode t) {
    textNodes.addElement(t);
  }

  public void removeAllTextNodes() {
    textNodes.removeAllElements();
  }

  public Vector getAllTextNodes() {
    return textNodes;
  }

  public int getTextNodeIndex(Box t) {
    return textNodes.indexOf(t);
  }

  public boolean canDisplayTextNode() {
    return false;
  }

  public int getNumDisplayTextNodes() {
    return 0;
  }

  public TextNode getDisplayTextNode(int i) {
    return null;
  }

  public TextNode getLastDisplayTextNode() {
    return null;
  }

  /** Checks the text nodes of the subtree: there are none, as the parser puts text into tokens. */
  public void checkTextNodesRecursive() {
  }

  public int getDataLength() {
    return data.length();
  }

  public char getData(int i) {
    return data.charAt(i);
  }

  public String getUData() {
    return data.toString();
  }

  /** The character data as it is stored (for a combining mark taken from a token). */
  public String getAData() {
    return data.toString();
  }

  public void addData(String s) {
    data.append(s);
  }

  public void insertData(String s, int pos) {
    data.insert(pos, s);
  }

  /** Replaces the character data. */
  public void setData(String s) {
    data.setLength(0);
    data.append(s);
  }

  /** Removes the characters from start up to (not including) end. */
  public void deleteData(int start, int end) {
    data.delete(start, end);
  }

  public boolean isReverseVideo() {
    return reverseVideo;
  }

  /**
   * Sets the selection flag of this box alone; on an equation's tree the equation then takes its
   * selection from the flags and lays the tree out again.
   */
  public void setReverseVideo(boolean b) {
    reverseVideo = b;
    EEquation eq = getEquation();
    if (eq != null && BoxUtilities.isAttached(eq.root, this)) {
      eq.redraw();
    }
  }

  public void setReverseVideoRecursive(boolean b) {
    reverseVideo = b;
    for (int i = 0; i < getNumChildren(); i++) {
      getChild(i).setReverseVideoRecursive(b);
    }
  }

  /** Clears the selection flags of this subtree and, on an equation's tree, its selection. */
  public void clearSelection() {
    setReverseVideoRecursive(false);
    EEquation eq = getEquation();
    if (eq != null && eq.root == this) {
      eq.haveSelection = false;
      eq.leftmostSelection = null;
      eq.rightmostSelection = null;
      eq.repaint();
    }
  }

  /**
   * Detaches the selected sibling boxes of this box's equation and returns them: the one box, or
   * a plain wrapper box (kind 3) holding several; null when nothing is selected. A parent of fixed
   * arity keeps it: each hole becomes an empty template slot. The cursor goes where the selection
   * was.
   */
  public Box cutSelected() {
    return takeSelected(true);
  }

  /** Returns a deep copy of the selected boxes as cutSelected would, leaving the tree as it is. */
  public Box copySelected() {
    return takeSelected(false);
  }

  private Box takeSelected(boolean cut) {
    EEquation eq = getEquation();
    int[] range = new int[2];
    Box p = eq == null ? null : BoxUtilities.selectedRange(eq, range);
    if (p == null || cut && eq.getECursor() == null) {
      return null;
    }
    Vector boxes = new Vector();
    if (cut) {
      boxes = eq.getECursor().remove(p, range[0], range[1]);
      eq.root.clearSelection();
    } else {
      for (int i = range[0]; i <= range[1]; i++) {
        boxes.addElement(p.getChild(i).cloneNode(true));
      }
    }
    Box result = (Box) boxes.elementAt(0);
    if (boxes.size() > 1) {
      result = new Box((Box) null);
      result.kind = 3;
      for (int i = 0; i < boxes.size(); i++) {
        result.addChild((Box) boxes.elementAt(i));
      }
    }
    result.setReverseVideoRecursive(false);
    return result;
  }

  /** Deep copy whose nodes answer getBackPtr() with their originals. */
  public Box getCopy() {
    Box copy = cloneNode(true);
    copy.setBackPtrs(this);
    return copy;
  }

  private void setBackPtrs(Box original) {
    backPtr = original;
    for (int i = 0; i < getNumChildren(); i++) {
      getChild(i).setBackPtrs(original.getChild(i));
    }
  }

  public Box getBackPtr() {
    return backPtr;
  }

  /** A copy of this box without a parent; deep copies the subtree too. */
  public Box cloneNode(boolean deep) {
    Box b;
    try {
      b = getClass().getConstructor(new Class[] { Box.class })
          .newInstance(new Object[] { null });
    } catch (Exception e) {
      throw new RuntimeException("can't copy " + getClass().getName() + ": " + e);
    }
    b.equation = equation;
    b.attributeEnvironment = attributeEnvironment;
    b.tag = tag;
    b.kind = kind;
    b.type = type;
    b.data.append(data.toString());
    b.attributeList = attributeList.copy();
    b.reverseVideo = reverseVideo;
    if (deep) {
      for (int i = 0; i < getNumChildren(); i++) {
        b.addChild(getChild(i).cloneNode(true));
      }
    }
    return b;
  }

  // ---- attributes

  public AttributeLinkList getAttributeList() {
    return attributeList;
  }

  public void setAttributeList(AttributeLinkList list) {
    attributeList = list;
  }

  public int getNumAttributes() {
    return attributeList.size();
  }

  /** Returns the value of an attribute set on this box, or null. */
  public String getAttribute(String name) {
    return attributeList.get(name);
  }

  public void setAttribute(String name, String value) {
    attributeList.set(name, value);
    changed();
  }

  public void removeAttribute(String name) {
    attributeList.remove(name);
    changed();
  }

  /** Tells the equation of this tree that it must be laid out before it is painted again. */
  private void changed() {
    EEquation eq = getEquation();
    if (eq != null) {
      eq.layoutStale = true;
    }
  }

  /**
   * The value in effect here: set on this box or an ancestor, else the equation's environment,
   * else "".
   */
  public String getAttributeAsString(short key) {
    String name = AttributeEnvironment.nameOf(key);
    for (Box b = this; b != null; b = b.parent) {
      String v = b.getAttribute(name);
      if (v != null) {
        return v;
      }
      if (b.parent == null && b.attributeEnvironment != null) {
        v = b.attributeEnvironment.getAttribute(key);
        return v != null ? v : "";
      }
    }
    return "";
  }

  public String getExplicitAttribute(short key) {
    return getAttribute(AttributeEnvironment.nameOf(key));
  }

  public void setAttributeByKey(short key, String value) {
    setAttribute(AttributeEnvironment.nameOf(key), value);
  }

  public void removeAttributeByKey(short key) {
    removeAttribute(AttributeEnvironment.nameOf(key));
  }

  /**
   * The value of an attribute that has an old and a new name (such as color and mathcolor): the
   * new one set here, the old one, then the same from the environment. Throws when none is set.
   */
  public String getDeprecatedAttributePair(short oldKey, short newKey) {
    String v = getExplicitAttribute(newKey);
    if (v == null) {
      v = getExplicitAttribute(oldKey);
    }
    if (v == null && attributeEnvironment != null) {
      v = attributeEnvironment.getAttribute(newKey);
      if (v == null) {
        v = attributeEnvironment.getAttribute(oldKey);
      }
    }
    if (v == null) {
      throw new IllegalStateException("no " + AttributeEnvironment.nameOf(newKey));
    }
    return v;
  }

  // ---- layout and painting

  /** Lays out the whole tree that this box belongs to. */
  public void layout() {
    Box r = this;
    while (r.parent != null) {
      r = r.parent;
    }
    r.layout(r.equation != null ? r.equation.getRootStyle() : new Style(16));
  }

  /** Lays out this box in its parent's style: applies its own attributes, then its content. */
  public void layout(Style parentStyle) {
    style = applyAttributes(parentStyle);
    layoutContent(style);
  }

  /** The style of this box: the parent's with this box's presentation attributes applied. */
  protected Style applyAttributes(Style parentStyle) {
    Style s = parentStyle.copy();
    ownBackground = null;
    if (parent == null && attributeEnvironment != null) {
      applyColors(s, attributeEnvironment.getAttribute((short) 80),
                  attributeEnvironment.getAttribute((short) 81));
      String ds = attributeEnvironment.getAttribute((short) 21);
      if (ds != null) {
        s.displayStyle = ds.equals("true");
      }
    }
    applyColors(s, first(getAttribute("mathcolor"), getAttribute("color")),
                first(getAttribute("mathbackground"), getAttribute("background")));
    String v = getAttribute("mathvariant");
    if (v != null) {
      s.variant = v;
    }
    v = getAttribute("displaystyle");
    if (v != null) {
      s.displayStyle = v.equals("true");
    }
    if ("block".equals(getAttribute("display"))) {
      s.displayStyle = true;
    }
    v = first(getAttribute("mathsize"), getAttribute("fontsize"));
    if (v != null) {
      s.size = v.equals("small") ? s.size * Style.SCRIPT_FACTOR
          : v.equals("big") ? s.size / Style.SCRIPT_FACTOR
          : v.equals("normal") ? s.size : s.toPixels(v, (int) s.size);
    }
    return s;
  }

  private void applyColors(Style s, String fore, String back) {
    Color c = ColorDictionary.resolveColor(fore);
    if (c != null) {
      s.color = c;
    }
    c = ColorDictionary.resolveColor(back);
    if (c != null) {
      s.background = c;
      ownBackground = c;
    }
  }

  private static String first(String a, String b) {
    return a != null ? a : b;
  }

  /**
   * Lays out the content in the given style and sets width, ascent and descent. A plain box
   * lays its children out in a row.
   */
  protected void layoutContent(Style s) {
    layoutRow(s);
  }

  /**
   * Places the children side by side on one baseline. Stretchy operators are then stretched to
   * the height of the rest of the row. An empty row is as high as its font.
   */
  protected void layoutRow(Style s) {
    int asc = 0, desc = 0;
    for (int i = 0; i < getNumChildren(); i++) {
      Box c = getChild(i);
      c.layout(s);
      if (!c.isStretchy()) {
        asc = Math.max(asc, c.ascent);
        desc = Math.max(desc, c.descent);
      }
    }
    if (getNumChildren() == 0 || asc + desc == 0) {
      java.awt.FontMetrics fm = Style.metrics(s.font(null));
      asc = Math.max(asc, fm.getAscent());
      desc = Math.max(desc, fm.getDescent());
    }
    int xx = 0;
    ascent = asc;
    descent = desc;
    for (int i = 0; i < getNumChildren(); i++) {
      Box c = getChild(i);
      if (c.isStretchy()) {
        c.stretchTo(asc, desc);
      }
      c.x = xx;
      c.y = 0;
      xx += c.width;
      ascent = Math.max(ascent, c.ascent);
      descent = Math.max(descent, c.descent);
    }
    width = xx;
  }

  /** True for an operator that stretches to the height of its row, such as a fence. */
  protected boolean isStretchy() {
    return false;
  }

  /** Stretches this box to cover the given ascent and descent. */
  protected void stretchTo(int asc, int desc) {
  }

  public int getWidth() {
    return width;
  }

  public int getAscent() {
    return ascent;
  }

  public int getDescent() {
    return descent;
  }

  /** The distance from the origin to the place before character pos of a token. */
  public int getCharOffset(int pos) {
    return pos <= 0 ? 0 : width;
  }

  public Style getStyle() {
    return style;
  }

  /** The position of this box's origin in the equation component. */
  public int getAbsoluteX() {
    return parent != null ? parent.getAbsoluteX() + x
        : (equation != null ? equation.getRootX() : 0) + x;
  }

  public int getAbsoluteY() {
    return parent != null ? parent.getAbsoluteY() + y
        : (equation != null ? equation.getRootY() : 0) + y;
  }

  /**
   * Paints this box with its origin at (ox, oy): its own background, the selection highlight,
   * then the content. A box that has not been laid out yet is not painted.
   */
  public void paint(Graphics g, int ox, int oy) {
    if (style == null) {
      return;
    }
    if (ownBackground != null) {
      g.setColor(ownBackground);
      g.fillRect(ox, oy - ascent, width, ascent + descent);
    }
    if (reverseVideo && (parent == null || !parent.reverseVideo)) {
      g.setColor(SELECTION);
      g.fillRect(ox, oy - ascent, width, ascent + descent);
    }
    paintContent(g, ox, oy);
  }

  /** The colour behind selected boxes. */
  public static final Color SELECTION = new Color(0xb8, 0xcf, 0xf0);

  /** Paints the content; a plain box paints its children. */
  protected void paintContent(Graphics g, int ox, int oy) {
    paintChildren(g, ox, oy);
  }

  protected void paintChildren(Graphics g, int ox, int oy) {
    for (int i = 0; i < getNumChildren(); i++) {
      Box c = getChild(i);
      c.paint(g, ox + c.x, oy + c.y);
    }
  }
}
