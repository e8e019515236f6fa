package welmefen.app;

import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

import javax.swing.JPopupMenu;

import welmefen.action.Message;
import welmefen.editor.BrowserControl;
import welmefen.editor.Cursor;
import welmefen.editor.Template;
import welmefen.editor.WebEQInputHandler;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;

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

  protected boolean tainted;

  protected boolean atTop;

  protected int pointSize;

  protected int zoomFactor = 100;

  protected int padding;

  protected String vAlign;

  protected int textMode;

  public EEquation(Handler handler) {
    this.handler = handler;
    root = new Box(this);
    markupRoot = new ContentBox(this);
  }

  /** Releases the resources held by the equation. */
  public void destroy() {
  }

  public void setRoot(Box root, ContentBox markupRoot) {
    this.root = root;
    this.markupRoot = markupRoot;
  }

  /** Replaces the content of the equation with the given tree. */
  public void appendChild(Box b) {
  }

  public Cursor getECursor() {
    return cursor;
  }

  public void setECursor(Cursor cursor) {
    this.cursor = cursor;
  }

  public void setInputHandler(WebEQInputHandler ih) {
  }

  public void setBrowserControl(BrowserControl bc) {
  }

  public void setContextMenu(JPopupMenu menu) {
  }

  /**
   * Serialises the equation (or only the selection) as MathML. eqStyle 0 is
   * presentation, 1 the internal clipboard flavour, 2 content markup; format 0
   * is indented, 1 packed.
   */
  public String getFormattedMathML(int eqStyle, int format, boolean mathmlTag,
                                   String prefix, int bfs, boolean selectionOnly) {
    return null;
  }

  /** As above; markCursor also writes the cursor position into the output. */
  public String getFormattedMathML(int eqStyle, int format, boolean mathmlTag,
                                   String prefix, int bfs, boolean selectionOnly,
                                   boolean markCursor, boolean option) {
    return null;
  }

  /** Renders the equation off-screen with the given colours and margins. */
  public Image getEquationImage(int fontSize, int imageType, String fore, String back,
                                int option, boolean flag, String valign, String halign,
                                int lmargin, int ypad, int width, int borderwidth) {
    return null;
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

  public void setPointSize(int size) {
    pointSize = size;
  }

  /** The zoom in percent; 100 is unzoomed. */
  public int getZoomFactor() {
    return zoomFactor;
  }

  public void setZoomFactor(int percent) {
    zoomFactor = percent;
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

  public void setAutoItalics(boolean b) {
  }

  public void setUpperGreekNormal(boolean b) {
  }

  public void setAutoFunctions(boolean b) {
  }

  public void setDefaultContentHints(String hints) {
  }

  /** Applies the foreground colour to the tree. */
  public void initFG(Color c) {
  }

  public void initFG() {
  }

  /** Applies the background colour to the tree. */
  public void initBG(Color c) {
  }

  public void initBG() {
  }

  /** Recomputes the layout of the whole tree. */
  public void redraw() {
  }

  public int getPreferredWidth() {
    return 0;
  }

  public int getPreferredHeight() {
    return 0;
  }

  /** Shows the message on its box at the next repaint. */
  public void registerMessage(Message m) {
  }

  public void highlightAll() {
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

  /** Forgets the cursor marker read from the previous markup. */
  public void clearCursorPIInfo() {
  }

  public Box getCursorOwner() {
    return null;
  }

  public boolean isCursorAtBegin() {
    return false;
  }

  public int getCursorPosInOwner() {
    return 0;
  }

  public int getNumTemplates() {
    return 0;
  }

  public void setCurrentTemplateIndex(int index) {
  }

  public Template getCurrentTemplate() {
    return null;
  }

  public void setCurrentTemplate(Template t) {
  }

  /** Fills the current template with the given box. */
  public void replaceCurrentTemplate(Box b) {
  }

  public void gotoCurrentTemplate() {
  }

  public int findLeftmostTemplate(Box b) {
    return 0;
  }

  public void addAllTemplates(Box b) {
  }

  public void removeTemplate(Template t) {
  }

  public void removeAllTemplates() {
  }
}
