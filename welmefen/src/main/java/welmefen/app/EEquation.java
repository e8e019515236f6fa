package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPopupMenu;

import welmefen.action.Message;
import welmefen.constants.ColorDictionary;
import welmefen.editor.BrowserControl;
import welmefen.editor.Cursor;
import welmefen.editor.Template;
import welmefen.editor.WebEQInputHandler;
import welmefen.parser.mathml.MathMLWriter;
import welmefen.parser.mathml.P2CConverter;
import welmefen.schema.AttributeEnvironment;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;
import welmefen.schema.MText;
import welmefen.schema.Style;
import welmefen.schema.TextNode;
import welmefen.util.BoxUtilities;

/**
 * The editable equation component: it holds the presentation tree and its
 * content peer, the cursor, the selection, the template slots and the undo
 * history, and lays out and paints the tree.
 */
public class EEquation extends Equation {

  /** When set, markup output escapes every character that can be escaped. */
  public boolean escapeAll;

  /** Root of the content tree that the parser fills. */
  public ContentBox markupRoot;

  public Box leftmostSelection;

  public Box rightmostSelection;

  /** Set while measuring or rendering for an image, without editing decorations. */
  public boolean generatingImage;

  /** Set when an attribute or a colour changed since the last layout; painting lays out first. */
  public boolean layoutStale;

  /** Whether markup that is not MathML is drawn, and what of it (see ForeignElement). */
  public boolean displayNonMML;
  public int nonMMLDisplayTypes;

  /** The line breaks of the current layout. */
  public Vector breaks = new Vector();

  /** Vertical offset of the tree within the component. */
  public int canvas_yoff;

  protected Handler handler;

  protected Cursor cursor;

  protected WebEQInputHandler inputHandler;

  protected BrowserControl browserControl;

  protected JPopupMenu contextMenu;

  protected boolean tainted;

  protected boolean atTop;

  protected int pointSize = BoxUtilities.screenToInternalDPI(12);

  protected int zoomFactor = 100;

  protected int padding;

  protected int leftMargin;

  protected String vAlign;

  protected int textMode;

  /** The colours and display style that the editor sets; shared by every tree shown here. */
  protected AttributeEnvironment environment = new AttributeEnvironment();

  /** Where the root's origin is drawn. */
  protected int rootX, rootY;

  /** Where the cursor mark of the last parsed markup was. */
  protected Box cursorOwner;
  protected boolean cursorAtBegin;
  protected int cursorPosInOwner;

  /** The empty template slots of the tree, in tree order, and the current one. */
  protected Vector templates = new Vector();
  protected int currentTemplate = -1;

  /** The messages shown on their boxes, such as the error of a syntax check. */
  protected Vector messages = new Vector();

  /** Whether the cursor is drawn now (it blinks), and where it was drawn last. */
  protected boolean cursorShown;
  protected Rectangle cursorRect;

  /** How many steps undo keeps. */
  public static final int UNDO_LIMIT = 50;

  /** The undo snapshots, the latest last. */
  protected Vector undoStack = new Vector();

  /** The boxes insertBox inserted since the last undo snapshot. */
  protected Vector inserted = new Vector();

  /** A snapshot for undo: the tree, the cursor's place in it and the current template. */
  protected static class UndoInfo {
    Box root;
    int[] path;
    int position, template;
  }

  public EEquation(Handler handler) {
    this.handler = handler;
    setFocusable(true);
    setOpaque(true);
    setRoot(new Box(this), new ContentBox(this));
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        maybeShow(e);
      }
      public void mouseReleased(MouseEvent e) {
        maybeShow(e);
      }
      private void maybeShow(MouseEvent e) {
        if (e.isPopupTrigger() && contextMenu != null) {
          contextMenu.show(EEquation.this, e.getX(), e.getY());
        }
      }
    });
  }

  /** Releases the resources held by the equation. */
  public void destroy() {
    cursorShown = false;
  }

  public AttributeEnvironment getAttributeEnvironment() {
    return environment;
  }

  public void setRoot(Box root, ContentBox markupRoot) {
    messages.removeAllElements();
    this.root = root;
    this.markupRoot = markupRoot;
    root.setEquation(this);
    markupRoot.ppeer = root;
    root.cpeer = markupRoot;
  }

  /** Replaces the content of the equation with the given tree and puts the cursor at its start. */
  public void appendChild(Box b) {
    if (b.getNumChildren() != 1
        || !(b.getChild(0) instanceof MRow || b.getChild(0) instanceof MStyle)) {
      MRow row = new MRow(b);
      for (int i = 0; i < b.getNumChildren(); i++) {
        row.addChild(b.getChild(i));
      }
      b.removeAllChildren();
      b.addChild(row);
    }
    setRoot(b, new ContentBox(this));
    removeAllTemplates();
    addAllTemplates(b);
    Box first = b.getNumChildren() > 0 ? b.getChild(0) : b;
    if (first.getNumChildren() > 0) {
      cursor.setBox(first.getChild(0));
      cursor.setAtBegin(true);
    } else {
      cursor.setBox(first);
    }
    redraw();
  }

  public Cursor getECursor() {
    return cursor;
  }

  public void setECursor(Cursor cursor) {
    this.cursor = cursor;
  }

  public void setInputHandler(WebEQInputHandler ih) {
    inputHandler = ih;
  }

  public void setBrowserControl(BrowserControl bc) {
    browserControl = bc;
  }

  /** Sets the menu shown where the user asks for a context menu. */
  public void setContextMenu(JPopupMenu menu) {
    contextMenu = menu;
  }

  /**
   * Serialises the equation (or only the selection) as MathML. eqStyle 0 is presentation, 1 the
   * internal clipboard flavour (the same markup), 2 content markup; format 0 is indented, 1
   * packed, 2 URL-encoded.
   */
  public String getFormattedMathML(int eqStyle, int format, boolean mathmlTag,
                                   String prefix, int bfs, boolean selectionOnly) {
    return getFormattedMathML(eqStyle, format, mathmlTag, prefix, bfs, selectionOnly, false,
                              false);
  }

  /** As above; markCursor also writes the cursor position into the output. */
  public String getFormattedMathML(int eqStyle, int format, boolean mathmlTag,
                                   String prefix, int bfs, boolean selectionOnly,
                                   boolean markCursor, boolean option) {

    Vector boxes = new Vector();
    if (!selectionOnly) {
      boxes = root.getAllChildren();
    } else if (haveSelection && leftmostSelection != null && rightmostSelection != null) {
      Box parent = leftmostSelection.getParent();
      if (parent == null || leftmostSelection == rightmostSelection) {
        boxes.addElement(leftmostSelection == root ? root.getChild(0) : leftmostSelection);
      } else {
        for (int i = leftmostSelection.getBoxID(); i <= rightmostSelection.getBoxID(); i++) {
          boxes.addElement(parent.getChild(i));
        }
      }
    }
    if (selectionOnly && boxes.isEmpty()) {
      return "";
    }
    if (eqStyle == 2) {
      try {
        return P2CConverter.convert(root, boxes, format, mathmlTag, prefix, escapeAll);
      } catch (Exception e) {
        // not convertible: there is no content markup
        return null;
      }
    }
    return MathMLWriter.write(root, boxes, format, mathmlTag, prefix, bfs, escapeAll,
                              markCursor ? cursor : null);
  }

  /**
   * Renders the equation off-screen at fontSize (screen points) and dpi dots per inch (0
   * keeps the screen's), in the given colours (names or #rrggbb; "transparent" leaves the
   * background clear). The image is as large as the equation plus lmargin on the left, ypad above
   * and below and a frame of borderwidth, and at least width wide; halign places the equation in
   * a wider image (left, center, right).
   */
  public Image getEquationImage(int fontSize, int dpi, String fore, String back,
                                int option, boolean flag, String valign, String halign,
                                int lmargin, int ypad, int width, int borderwidth) {
    int oldSize = pointSize, oldZoom = zoomFactor;
    String oldFore = environment.getAttribute((short) 80);
    String oldBack = environment.getAttribute((short) 81);
    Color fg = ColorDictionary.resolveColor(fore);
    Color bg = ColorDictionary.resolveColor(back);
    generatingImage = true;
    try {
      pointSize = dpi <= 0 ? BoxUtilities.screenToInternalDPI(fontSize)
          : Math.round((float) fontSize * dpi / BoxUtilities.SCREEN_DPI);
      zoomFactor = 100;
      environment.setAttribute((short) 80, toHex(fg != null ? fg : Color.black));
      environment.setAttribute((short) 81, bg != null ? toHex(bg) : null);
      root.layout();
      int w = lmargin + root.getWidth();
      int imageWidth = Math.max(width, w) + 2 * borderwidth;
      int imageHeight = root.getAscent() + root.getDescent() + 2 * ypad + 2 * borderwidth;
      BufferedImage image = new BufferedImage(Math.max(1, imageWidth), Math.max(1, imageHeight),
                                              BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      if (bg != null) {
        g.setColor(bg);
        g.fillRect(0, 0, imageWidth, imageHeight);
      }
      if (borderwidth > 0) {
        g.setColor(fg != null ? fg : Color.black);
        g.fillRect(0, 0, imageWidth, borderwidth);
        g.fillRect(0, imageHeight - borderwidth, imageWidth, borderwidth);
        g.fillRect(0, 0, borderwidth, imageHeight);
        g.fillRect(imageWidth - borderwidth, 0, borderwidth, imageHeight);
      }
      int xoff = borderwidth + lmargin;
      int extra = imageWidth - 2 * borderwidth - w;
      if ("center".equals(halign)) {
        xoff += extra / 2;
      } else if ("right".equals(halign)) {
        xoff += extra;
      }
      prepare(g);
      root.paint(g, xoff, borderwidth + ypad + root.getAscent());
      g.dispose();
      return image;
    } finally {
      generatingImage = false;
      pointSize = oldSize;
      zoomFactor = oldZoom;
      environment.setAttribute((short) 80, oldFore);
      environment.setAttribute((short) 81, oldBack);
      redraw();
    }
  }

  private static String toHex(Color c) {
    String s = Integer.toHexString(c.getRGB() & 0xffffff);
    return "#000000".substring(0, 7 - s.length()) + s;
  }

  private static void prepare(Graphics2D g) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                       RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  }

  /** The style the root is laid out with: the point size at the zoom, in pixels. */
  public Style getRootStyle() {
    Style s = new Style(Math.max(1f, pointSize * zoomFactor / 100f));
    s.color = getForeground() != null ? getForeground() : Color.black;
    return s;
  }

  public int getRootX() {
    return rootX;
  }

  public int getRootY() {
    return rootY;
  }

  /** The panel of this equation, or null. */
  protected EditorPanel getPanel() {
    return handler != null ? handler.getEditorPanel() : null;
  }

  /** Pushes a snapshot of the tree and the cursor for undo (the oldest beyond UNDO_LIMIT go). */
  public void storeUndoInfo() {
    UndoInfo u = new UndoInfo();
    u.root = root.cloneNode(true);
    u.path = cursor != null ? BoxUtilities.pathOf(root, cursor.getBox()) : null;
    u.position = cursor != null ? cursor.getPositionInBox() : 0;
    u.template = currentTemplate;
    undoStack.addElement(u);
    if (undoStack.size() > UNDO_LIMIT) {
      undoStack.removeElementAt(0);
    }
    inserted.removeAllElements();
    if (getPanel() != null) {
      getPanel().enableUndoMenu();
    }
  }

  /**
   * Goes back to the last snapshot: its tree, its template slots, and the cursor (which keeps its
   * listeners) where it was. The selection is cleared.
   */
  public void undo() {
    if (undoStack.isEmpty()) {
      return;
    }
    UndoInfo u = (UndoInfo) undoStack.lastElement();
    undoStack.removeElementAt(undoStack.size() - 1);
    inserted.removeAllElements();
    setRoot(u.root, new ContentBox(this));
    root.clearSelection();
    removeAllTemplates();
    addAllTemplates(root);
    currentTemplate = u.template < templates.size() ? u.template : -1;
    Box b = BoxUtilities.boxAt(root, u.path);
    if (b != null) {
      cursor.setBox(b, u.position);
    } else {
      cursor.moveEquationEnd();
    }
    if (undoStack.isEmpty() && getPanel() != null) {
      getPanel().disableUndoMenu();
    }
  }

  /** Forgets every undo snapshot. */
  public void clearUndoInfo() {
    undoStack.removeAllElements();
    if (getPanel() != null) {
      getPanel().disableUndoMenu();
    }
  }

  public boolean isTainted() {
    return tainted;
  }

  public void setTainted(boolean b) {
    tainted = b;
  }

  public boolean isAtTop() {
    return atTop;
  }

  public void setAtTop(boolean b) {
    atTop = b;
  }

  public int getPointSize() {
    return pointSize;
  }

  /** Sets the base size in internal units and lays the equation out again. */
  public void setPointSize(int size) {
    pointSize = size;
    redraw();
  }

  /** The zoom in percent; 100 is unzoomed. */
  public int getZoomFactor() {
    return zoomFactor;
  }

  public void setZoomFactor(int percent) {
    zoomFactor = percent;
    redraw();
  }

  public int getPadding() {
    return padding;
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }

  public String getVAlign() {
    return vAlign;
  }

  public void setVAlign(String vAlign) {
    this.vAlign = vAlign;
  }

  public void setLeftMargin(int margin) {
    leftMargin = margin;
  }

  public void setAllowCut(boolean b) {
  }

  public void setLinebreak(boolean b) {
  }

  public void setDataReset(boolean b) {
  }

  public int getTextMode() {
    return textMode;
  }

  public void setTextMode(int mode) {
    textMode = mode;
  }

  /** Whether one-letter identifiers are italic (for every equation). */
  public void setAutoItalics(boolean b) {
    MI.setAutoItalics(b);
    redraw();
  }

  public void setUpperGreekNormal(boolean b) {
  }

  public void setAutoFunctions(boolean b) {
  }

  public void setDefaultContentHints(String hints) {
  }

  /** Makes c the colour of the equation's text. */
  public void initFG(Color c) {
    setForeground(c);
    initFG();
  }

  public void initFG() {
    environment.setAttribute((short) 80, toHex(getForeground()));
    layoutStale = true;
    repaint();
  }

  /** Makes c the colour behind the equation. */
  public void initBG(Color c) {
    setBackground(c);
    initBG();
  }

  public void initBG() {
    environment.setAttribute((short) 81, toHex(getBackground()));
    layoutStale = true;
    repaint();
  }

  /** Lays the whole tree out again and repaints. */
  public void redraw() {
    updateSelection();
    layoutRoot();
    revalidate();
    repaint();
    if (cursor != null) {
      cursor.repaint(cursorShown);
    }
  }

  /** Lays the tree out and places its root. */
  private void layoutRoot() {
    root.layout();
    layoutStale = false;
    rootX = leftMargin + padding;
    rootY = padding + root.getAscent();
  }

  /**
   * Takes the selection from the boxes' reverse-video flags: the first selected box whose
   * parent is not selected, through its last selected sibling in a run.
   */
  protected void updateSelection() {
    Box first = firstSelected(root);
    haveSelection = first != null;
    leftmostSelection = rightmostSelection = first;
    if (first != null && first.getParent() != null) {
      Box p = first.getParent();
      for (int i = first.getBoxID() + 1; i < p.getNumChildren() && p.getChild(i).isReverseVideo();
           i++) {
        rightmostSelection = p.getChild(i);
      }
    }
  }

  private static Box firstSelected(Box b) {
    if (b.isReverseVideo()) {
      return b;
    }
    for (int i = 0; i < b.getNumChildren(); i++) {
      Box s = firstSelected(b.getChild(i));
      if (s != null) {
        return s;
      }
    }
    return null;
  }

  public int getPreferredWidth() {
    return root.getWidth() + 2 * padding;
  }

  public int getPreferredHeight() {
    return root.getAscent() + root.getDescent() + 2 * padding;
  }

  public Dimension getPreferredSize() {
    return new Dimension(leftMargin + getPreferredWidth() + 2, getPreferredHeight());
  }

  protected void paintComponent(Graphics g) {
    if (layoutStale) {
      layoutRoot();
    }
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    prepare((Graphics2D) g);
    root.paint(g, rootX, rootY);
    g.setColor(Color.red);
    for (int i = 0; i < messages.size(); i++) {
      Box b = ((Message) messages.elementAt(i)).getBox();
      if (b != null && BoxUtilities.hasChildInTree(root, b)) {
        g.drawRect(b.getAbsoluteX() - 1, b.getAbsoluteY() - b.getAscent() - 1, b.getWidth() + 1,
                   b.getAscent() + b.getDescent() + 1);
      }
    }
    if (cursorShown && cursorRect != null) {
      g.setColor(getForeground());
      g.fillRect(cursorRect.x, cursorRect.y, cursorRect.width, cursorRect.height);
    }
  }

  /**
   * Draws (true) or hides (false) the cursor at the given place and repaints both where it was
   * and where it is now.
   */
  public void showCursor(boolean show, Rectangle rect) {
    if (cursorRect != null) {
      repaint(cursorRect);
    }
    cursorShown = show;
    cursorRect = rect;
    if (rect != null) {
      repaint(rect);
    }
  }

  /** Shows the message on its box at the next repaint. */
  public void registerMessage(Message m) {
    messages.addElement(m);
    repaint();
  }

  /** Selects the whole equation. */
  public void highlightAll() {
    if (root.getNumChildren() == 0 || root.getChild(0).getNumChildren() == 0) {
      return;
    }
    root.setReverseVideoRecursive(true);
    haveSelection = true;
    leftmostSelection = rightmostSelection = root.getChild(0);
    repaint();
  }

  /**
   * Joins the selected adjacent one-character identifiers into one mi, which stays selected;
   * true when the tree changed.
   */
  public boolean group() {
    int[] r = new int[2];
    Box p = BoxUtilities.selectedRange(this, r);
    if (p == null || r[1] == r[0] || !BoxUtilities.isRowLike(p)) {
      return false;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = r[0]; i <= r[1]; i++) {
      Box c = p.getChild(i);
      if (!(c instanceof MI) || c.getDataLength() != 1) {
        return false;
      }
      sb.append(c.getUData());
    }
    Box first = p.getChild(r[0]);
    first.setData(sb.toString());
    for (int i = r[1]; i > r[0]; i--) {
      p.removeChildAt(i);
    }
    cursor.setBox(first);
    cursor.highlight(first);
    return true;
  }

  /**
   * Splits the identifiers of more than one character in the selection, or the one at the
   * cursor, into one mi per character; true when the tree changed.
   */
  public boolean ungroup() {
    int[] r = new int[2];
    Box p = BoxUtilities.selectedRange(this, r);
    Box b = cursor.getBox();
    if (p == null) {
      if (!(b instanceof MI) || b.getDataLength() < 2) {
        return false;
      }
      int pos = cursor.getPositionInBox();
      p = splitToken(b);
      cursor.setBox(pos <= 0 ? b : p.getChild(b.getBoxID() + pos - 1), pos <= 0 ? 0 : 1);
      return true;
    }
    Box first = p.getChild(r[0]), last = p.getChild(r[1]);
    boolean changed = false;
    for (int i = r[1]; i >= r[0]; i--) {
      Box c = p.getChild(i);
      if (c instanceof MI && c.getDataLength() > 1 && BoxUtilities.isRowLike(p)) {
        int n = c.getDataLength();
        splitToken(c);
        if (c == last) {
          last = p.getChild(i + n - 1);
        }
        changed = true;
      }
    }
    if (changed) {
      root.clearSelection();
      for (int i = first.getBoxID(); i <= last.getBoxID(); i++) {
        p.getChild(i).setReverseVideoRecursive(true);
      }
      haveSelection = true;
      leftmostSelection = first;
      rightmostSelection = last;
      cursor.setBox(last);
    }
    return changed;
  }

  /** Splits a token into one token per character, in its row; returns the row. */
  private Box splitToken(Box b) {
    Box row = rowFor(b);
    String s = b.getUData();
    b.setData(s.substring(0, 1));
    for (int i = 1; i < s.length(); i++) {
      Box c = b.cloneNode(false);
      c.setData(s.substring(i, i + 1));
      row.insertChildAt(c, b.getBoxID() + i);
    }
    return row;
  }

  /**
   * The row that holds b: its parent when that is a row, else a new mrow put in b's place, with
   * b in it (so a slot of a fixed-arity parent can take more boxes).
   */
  protected Box rowFor(Box b) {
    Box p = b.getParent();
    if (BoxUtilities.isRowLike(p)) {
      return p;
    }
    Box row = new MRow(p);
    p.setChild(row, b.getBoxID());
    row.addChild(b);
    return row;
  }

  /**
   * Splits the token at the cursor when the cursor stands inside its text (mi "ab" at 1 gives mi
   * "a" and mi "b") and puts the cursor after the first part. True when it split: the caller may
   * then give what it inserts the attribute list that the token had, so each part gets a copy.
   */
  public boolean splitBox() {
    Box b = cursor.getBox();
    int pos = cursor.getPositionInBox();
    if (b.type != 2 || pos <= 0 || pos >= b.getDataLength() || b.getParent() == null) {
      return false;
    }
    String s = b.getUData();
    Box rest = b.cloneNode(false);
    rest.setData(s.substring(pos));
    b.setData(s.substring(0, pos));
    b.setAttributeList(b.getAttributeList().copy());
    Box row = rowFor(b);
    row.insertChildAt(rest, b.getBoxID() + 1);
    cursor.setBox(b);
    return true;
  }

  /**
   * Inserts a box at the cursor and puts the cursor after it. An empty template slot the cursor
   * is in is replaced; in an empty row the box becomes its child; a token the cursor is inside
   * is split first; a slot of a fixed-arity parent is made an mrow that takes the box. A plain
   * wrapper box inserts its children, a text node its text as mtext. The template slots in the
   * box are registered, and the leftmost becomes the current one.
   */
  public void insertBox(Box b) {
    if (b == null || cursor == null) {
      return;
    }
    if (b.getClass() == Box.class) {
      Vector v = (Vector) b.getAllChildren().clone();
      for (int i = 0; i < v.size(); i++) {
        insertBox((Box) v.elementAt(i));
      }
      return;
    }
    if (b instanceof TextNode) {
      Box t = new MText(null);
      t.addData(b.getUData());
      b = t;
    }
    cursor.normalize();
    splitBox();
    Box cb = cursor.getBox();
    if (!cursor.isInside()) {
      rowFor(cb).insertChildAt(b, cb.getBoxID() + (cursor.isAtBegin() ? 0 : 1));
    } else if (cb.getParent() != null && (cb instanceof Template || cb.type != 2
               && !BoxUtilities.isRowLike(cb))) {
      cb.getParent().setChild(b, cb.getBoxID());
      if (cb instanceof Template) {
        removeTemplate((Template) cb);
      }
    } else {
      cb.addChild(b);
    }
    inserted.addElement(b);
    addAllTemplates(b);
    int t = findLeftmostTemplate(b);
    if (t >= 0) {
      currentTemplate = t;
    }
    cursor.setBox(b);
  }

  /**
   * Joins the number (mn) or text (mtext) before the cursor with the same kind of token on
   * either side of it, when their attributes match; the cursor keeps its place in the text.
   */
  public void mergeBoxes() {
    Box b = cursor.getBox();
    int off = cursor.getPositionInBox();
    if (cursor.isInside()) {
      return;
    }
    if (cursor.isAtBegin() && (b.type != 2 || b.getDataLength() > 0)) {
      b = BoxUtilities.isRowLike(b.getParent()) ? b.getPreviousSibling(false) : null;
      off = b != null ? b.getDataLength() : 0;
    }
    if (b == null || !(b instanceof MN || b instanceof MText)
        || !BoxUtilities.isRowLike(b.getParent())) {
      return;
    }
    Box p = b.getParent();
    Box prev = b.getPreviousSibling(false);
    if (mergeable(prev, b)) {
      off += prev.getDataLength();
      prev.addData(b.getUData());
      p.removeChildAt(b.getBoxID());
      b = prev;
    }
    Box next = b.getNextSibling(false);
    if (mergeable(b, next)) {
      b.addData(next.getUData());
      p.removeChildAt(next.getBoxID());
    }
    cursor.setBox(b, off);
  }

  /** True when a and b are tokens of the same element with the same attributes. */
  private static boolean mergeable(Box a, Box b) {
    if (a == null || b == null || a.getClass() != b.getClass() || a.type != 2
        || !String.valueOf(a.makeTag()).equals(String.valueOf(b.makeTag()))
        || a.getNumAttributes() != b.getNumAttributes()) {
      return false;
    }
    String[] names = a.getAttributeList().getAttributeInfos()[0];
    for (int i = 0; i < names.length; i++) {
      if (!a.getAttribute(names[i]).equals(b.getAttribute(names[i]))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Joins the character data of a selection made only of tokens (a token, or a wrapper box of
   * tokens) into one string; null when it holds other boxes.
   */
  public String concatMIData(Box b) {
    if (b == null) {
      return null;
    }
    if (b.type == 2) {
      return b.getUData();
    }
    if (b.getClass() != Box.class && b.kind != 3) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < b.getNumChildren(); i++) {
      if (b.getChild(i).type != 2) {
        return null;
      }
      sb.append(b.getChild(i).getUData());
    }
    return sb.toString();
  }

  /** Records where the cursor mark of parsed markup was (see the MathML parser). */
  public void setCursorPIInfo(Box owner, boolean atBegin, int posInOwner) {
    cursorOwner = owner;
    cursorAtBegin = atBegin;
    cursorPosInOwner = posInOwner;
  }

  /** Forgets the cursor marker read from the previous markup. */
  public void clearCursorPIInfo() {
    setCursorPIInfo(null, false, 0);
  }

  public Box getCursorOwner() {
    return cursorOwner;
  }

  public boolean isCursorAtBegin() {
    return cursorAtBegin;
  }

  public int getCursorPosInOwner() {
    return cursorPosInOwner;
  }

  public int getNumTemplates() {
    return templates.size();
  }

  public void setCurrentTemplateIndex(int index) {
    currentTemplate = index;
  }

  public Template getCurrentTemplate() {
    return currentTemplate >= 0 && currentTemplate < templates.size()
        ? (Template) templates.elementAt(currentTemplate) : null;
  }

  public void setCurrentTemplate(Template t) {
    currentTemplate = templates.indexOf(t);
  }

  /**
   * Fills the current template slot with b (a plain wrapper box gives its children) and puts the
   * cursor after it; the next slot becomes the current one. When the current slot is not in what
   * was inserted since the last undo snapshot, the leftmost slot of that is filled instead; with
   * no slot at all, b is inserted at the cursor.
   */
  public void replaceCurrentTemplate(Box b) {
    Template t = getCurrentTemplate();
    boolean recent = false;
    for (int i = 0; i < inserted.size() && t != null; i++) {
      recent |= BoxUtilities.hasChildInTree((Box) inserted.elementAt(i), t);
    }
    for (int i = 0; i < inserted.size() && !recent; i++) {
      int k = findLeftmostTemplate((Box) inserted.elementAt(i));
      if (k >= 0) {
        t = (Template) templates.elementAt(k);
        recent = true;
      }
    }
    if (t == null || !BoxUtilities.isAttached(root, t)) {
      insertBox(b);
      return;
    }
    int k = templates.indexOf(t);
    Template next = k >= 0 && k + 1 < templates.size() ? (Template) templates.elementAt(k + 1)
        : null;
    cursor.setBox(t);
    insertBox(b);
    currentTemplate = next != null ? templates.indexOf(next) : -1;
  }

  /** Puts the cursor into the current template slot. */
  public void gotoCurrentTemplate() {
    Template t = getCurrentTemplate();
    if (t != null) {
      cursor.setBox(t);
    }
  }

  /** The index of the first template in the subtree b, or -1. */
  public int findLeftmostTemplate(Box b) {
    for (int i = 0; i < templates.size(); i++) {
      if (BoxUtilities.hasChildInTree(b, (Box) templates.elementAt(i))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Adds the templates of the subtree b to the list (each once) and orders the list: those in
   * the equation in tree order, then any others. The current template stays current.
   */
  public void addAllTemplates(Box b) {
    Template current = getCurrentTemplate();
    Vector found = new Vector();
    collectTemplates(b, found);
    for (int i = 0; i < found.size(); i++) {
      if (!templates.contains(found.elementAt(i))) {
        templates.addElement(found.elementAt(i));
      }
    }
    Vector ordered = new Vector();
    collectTemplates(root, ordered);
    for (int i = ordered.size() - 1; i >= 0; i--) {
      if (!templates.contains(ordered.elementAt(i))) {
        ordered.removeElementAt(i);
      }
    }
    for (int i = 0; i < templates.size(); i++) {
      if (!ordered.contains(templates.elementAt(i))) {
        ordered.addElement(templates.elementAt(i));
      }
    }
    templates = ordered;
    currentTemplate = current != null ? templates.indexOf(current) : currentTemplate;
  }

  private static void collectTemplates(Box b, Vector v) {
    if (b instanceof Template) {
      v.addElement(b);
    }
    for (int i = 0; i < b.getNumChildren(); i++) {
      collectTemplates(b.getChild(i), v);
    }
  }

  /** Drops a template from the list; when it was the current one, the next becomes current. */
  public void removeTemplate(Template t) {
    int i = templates.indexOf(t);
    if (i < 0) {
      return;
    }
    templates.removeElementAt(i);
    if (i < currentTemplate) {
      currentTemplate--;
    }
  }

  public void removeAllTemplates() {
    templates.removeAllElements();
    currentTemplate = -1;
  }
}
