package welmefen.schema;

import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.util.AttributeLinkList;

/**
 * A node of the presentation tree of an equation. A plain Box is used as the
 * root of an equation and as a wrapper around copied fragments; each MathML
 * element has its own subclass. Boxes keep an ordered child list, an optional
 * list of text nodes, character data (token elements) and attributes.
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

  /** Attributes inherited from and passed on to the descendants. */
  public AttributeEnvironment attributeEnvironment;

  /** The equation this box belongs to (set on root boxes). */
  protected EEquation equation;

  protected Box parent;

  protected Vector textNodes = new Vector();

  protected StringBuffer data = new StringBuffer();

  protected AttributeLinkList attributeList;

  protected boolean reverseVideo;

  /** Creates a root box of the given equation. */
  public Box(EEquation eq) {
    this.equation = eq;
  }

  /** Creates a box whose parent is the given box. */
  public Box(Box parent) {
    this.parent = parent;
  }

  public Box getParent() {
    return parent;
  }

  public int getNumChildren() {
    return children.size();
  }

  public Box getChild(int i) {
    return (Box) children.elementAt(i);
  }

  public Box getLastChild() {
    return children.isEmpty() ? null : (Box) children.lastElement();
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
    Box b = (Box) children.elementAt(index);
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
    return null;
  }

  public Box getPreviousSibling(boolean skip) {
    return null;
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

  public String getAData() {
    return null;
  }

  public void addData(String s) {
    data.append(s);
  }

  public void insertData(String s, int pos) {
    data.insert(pos, s);
  }

  public boolean isReverseVideo() {
    return reverseVideo;
  }

  public void setReverseVideo(boolean b) {
    reverseVideo = b;
  }

  public void setReverseVideoRecursive(boolean b) {
  }

  public void clearSelection() {
  }

  public Box cutSelected() {
    return null;
  }

  public Box copySelected() {
    return null;
  }

  /** Deep copy whose nodes answer getBackPtr() with their originals. */
  public Box getCopy() {
    return null;
  }

  public Box getBackPtr() {
    return null;
  }

  public Box cloneNode(boolean deep) {
    return null;
  }

  public String makeTag() {
    return null;
  }

  public void layout() {
  }

  public int getAscent() {
    return 0;
  }

  public AttributeLinkList getAttributeList() {
    return attributeList;
  }

  public void setAttributeList(AttributeLinkList list) {
    attributeList = list;
  }

  public int getNumAttributes() {
    return 0;
  }

  public void removeAttribute(String name) {
  }

  public String getAttributeAsString(short key) {
    return null;
  }

  public String getExplicitAttribute(short key) {
    return null;
  }

  public void setAttributeByKey(short key, String value) {
  }

  public void removeAttributeByKey(short key) {
  }

  public String getDeprecatedAttributePair(short oldKey, short newKey) {
    return null;
  }
}
