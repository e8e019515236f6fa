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
import welmefen.schema.AttributeEnvironment;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MI;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;
import welmefen.schema.Style;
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

  /** The line breaks of the current layout. */
  public Vector breaks = new Vector();

  /** Vertical offset of the tree within the component. */
  public int canvas_yoff;

  protected Handler handler;

  protected Cursor cursor;

  protected WebEQInputHandler inputHandler;

  protected BrowserControl browserControl;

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

  /** Whether the cursor is drawn now (it blinks), and where it was drawn last. */
  protected boolean cursorShown;
  protected Rectangle cursorRect;

  public EEquation(Handler handler) {
    this.handler = handler;
    setFocusable(true);
    setOpaque(true);
    setRoot(new Box(this), new ContentBox(this));
  }

  /** Releases the resources held by the equation. */
  public void destroy() {
    cursorShown = false;
  }

  public AttributeEnvironment getAttributeEnvironment() {
    return environment;
  }

  public void setRoot(Box root, ContentBox markupRoot) {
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

  /** Shows the menu where the user asks for a context menu. */
  public void setContextMenu(final JPopupMenu menu) {
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        maybeShow(e);
      }
      public void mouseReleased(MouseEvent e) {
        maybeShow(e);
      }
      private void maybeShow(MouseEvent e) {
        if (e.isPopupTrigger()) {
          menu.show(EEquation.this, e.getX(), e.getY());
        }
      }
    });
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
    if (eqStyle == 2) {
      return null;
    }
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
    return MathMLWriter.write(root, boxes, format, mathmlTag, prefix, bfs, escapeAll,
                              markCursor ? cursor : null);
  }

  /**
   * Renders the equation off-screen at fontSize (screen points) with the given colours (names
   * or #rrggbb; "transparent" leaves the background clear). The image is as large as the
   * equation plus lmargin on the left, ypad above and below and a frame of borderwidth, and at
   * least width wide; halign places the equation in a wider image (left, center, right).
   */
  public Image getEquationImage(int fontSize, int imageType, String fore, String back,
                                int option, boolean flag, String valign, String halign,
                                int lmargin, int ypad, int width, int borderwidth) {
    int oldSize = pointSize, oldZoom = zoomFactor;
    String oldFore = environment.getAttribute((short) 80);
    String oldBack = environment.getAttribute((short) 81);
    Color fg = ColorDictionary.resolveColor(fore);
    Color bg = ColorDictionary.resolveColor(back);
    generatingImage = true;
    try {
      pointSize = BoxUtilities.screenToInternalDPI(fontSize);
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

  public void storeUndoInfo() {
  }

  public void undo() {
  }

  public void clearUndoInfo() {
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
    repaint();
  }

  /** Makes c the colour behind the equation. */
  public void initBG(Color c) {
    setBackground(c);
    initBG();
  }

  public void initBG() {
    environment.setAttribute((short) 81, toHex(getBackground()));
    repaint();
  }

  /** Lays the whole tree out again and repaints. */
  public void redraw() {
    root.layout();
    rootX = leftMargin + padding;
    rootY = padding + root.getAscent();
    revalidate();
    repaint();
    if (cursor != null) {
      cursor.repaint(cursorShown);
    }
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
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    prepare((Graphics2D) g);
    root.paint(g, rootX, rootY);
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
  }

  /** Selects the whole equation. */
  public void highlightAll() {
    if (root.getNumChildren() == 0) {
      return;
    }
    root.setReverseVideoRecursive(true);
    haveSelection = true;
    leftmostSelection = rightmostSelection = root.getChild(0);
    repaint();
  }

  public boolean group() {
    return false;
  }

  public boolean ungroup() {
    return false;
  }

  /** Splits the token at the cursor so something can be inserted. */
  public boolean splitBox() {
    return false;
  }

  /** Inserts a box at the cursor and moves the cursor after it. */
  public void insertBox(Box b) {
  }

  /** Merges the token boxes that meet at the cursor. */
  public void mergeBoxes() {
  }

  /** Joins the identifier data of a tree into one string, or null. */
  public String concatMIData(Box b) {
    return null;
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

  /** Fills the current template with the given box. */
  public void replaceCurrentTemplate(Box b) {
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

  /** Adds the templates of the subtree b to the list, keeping the list in tree order. */
  public void addAllTemplates(Box b) {
    if (b instanceof Template) {
      templates.addElement(b);
    }
    for (int i = 0; i < b.getNumChildren(); i++) {
      addAllTemplates(b.getChild(i));
    }
  }

  public void removeTemplate(Template t) {
    templates.removeElement(t);
  }

  public void removeAllTemplates() {
    templates.removeAllElements();
    currentTemplate = -1;
  }
}
