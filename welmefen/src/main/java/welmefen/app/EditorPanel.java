/*
 * Hosts an interactive equation editor in a Swing panel: a configurable toolbar sits above a
 * scroll pane that shows an EEquation box tree, and a Cursor plus a WebEQInputHandler turn keys,
 * toolbar buttons and command IDs into tree edits such as insertion, cut, copy, paste, undo, zoom
 * and styling. MathML enters through the shared parser, which fills the equation's markup root;
 * setMathMLInternal then normalises the tree to a single top child, collects templates and places
 * the cursor, while getFormattedMathML serialises the tree back out. The constructor runs
 * initialize, initUI and initEQ in that order, but the equation only joins the scroll pane in
 * startEditing, reached from notifyComponentShown; markup given before then is held and parsed at
 * that point. Many methods read window.isVisible, so getContentPane must have set window first.
 * Syntax checking swaps a copy of the tree in as root, and returnToNormalMode restores the saved
 * original.
 */
package welmefen.app;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import netscape.security.PrivilegeManager;

import welmefen.action.Message;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.TNormalizationException;
import welmefen.constants.UIConstants;
import welmefen.editor.BlinkAdaptor;
import welmefen.editor.BrowserControl;
import welmefen.editor.ConfigButton;
import welmefen.editor.ConfigCallback;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.Cursor;
import welmefen.editor.CursorLocationEvent;
import welmefen.editor.CursorLocationListener;
import welmefen.editor.EditController;
import welmefen.editor.ProcessCommand;
import welmefen.editor.SelectionAttributes;
import welmefen.editor.SymbolPaletteDialog;
import welmefen.editor.Template;
import welmefen.editor.WebEQInputHandler;
import welmefen.editor.WebEQScrollPane;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MAlignMark;
import welmefen.schema.MO;
import welmefen.schema.MPhantom;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.Normalizer;
import welmefen.schema.TextNode;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.CharFilter;
import welmefen.util.ErrorHandler;
import welmefen.util.ErrorHandlerInterface;
import welmefen.util.ForeignAttributes;
import welmefen.util.HelpInfo;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * Serves as the controller object passed to ProcessCommand, to the input handler and to every
 * toolbar it builds. It also owns the system clipboard contents it writes, so lostOwnership is
 * called on it when another owner replaces them.
 */
public class EditorPanel
    extends JPanel
    implements EditController, ClipboardOwner, AttributeConstants,
               CommandIDConstants, ConfigCallback, EditorComponent, Serializable {

  /**
   * Supplies the host component; initialize registers this panel with it and, when it has no
   * component yet, makes this panel that component.
   */
  protected Handler handler;

  /**
   * Created in initEQ and set to null in notifyComponentHidden; the behaviour setters forward
   * their values only while it is non-null.
   */
  protected WebEQInputHandler ih;

  /**
   * Set to null in notifyComponentHidden after destroy, and most editing methods dereference it
   * without a check, so they may only run between initEQ and hiding.
   */
  protected EEquation eq;

  /**
   * Initialised with the handler in initialize and shared by every path that turns MathML text
   * into boxes: eqInsert, the external branch of eqPaste, setMathMLSourceOnly and
   * setMathMLInternal.
   */
  private Parser parser;

  /**
   * Created in initEQ on the first empty row and handed to eq; later code reaches it through
   * eq.getECursor().
   */
  private Cursor cursor;

  private BlinkAdaptor blinker;
  
  /**
   * Sizes in descending order that convertPointSize snaps requested sizes onto; its idx values 0
   * to 10 index this array directly.
   */
  public static final int[] SIZES = {72,48,36,30,24,18,16,14,12,10,8};

  /**
   * Zoom percentages indexed by zoomIndex; the default index 2 selects 150, so by default the
   * screen size is one and a half times the base size.
   */
  public static final int[] DEFALT_ZOOM_TABLE = new int[] {
      67, 100, 150, 200, 300, 400, 500, 600};
  public static final int DEFAULT_ZOOM_INDEX = 2;
  /**
   * The base size is kept in internal units, converted from a 12-point screen size.
   */
  public static final int DEFAULT_POINTSIZE = BoxUtilities.screenToInternalDPI(12);
  public static final int DEFAULT_ZOOM_FACTOR =
      DEFALT_ZOOM_TABLE[DEFAULT_ZOOM_INDEX];

  /**
   * Replaceable through setZoomTable; getZoomFactor and getScreenFontSize index it with zoomIndex,
   * so the index must stay below its length.
   */
  private int[] zoomTable = DEFALT_ZOOM_TABLE;
  protected int zoomIndex = DEFAULT_ZOOM_INDEX;
  /**
   * Base size before zoom; getScreenFontSize scales it by the current zoom percentage.
   */
  private int pointSize = DEFAULT_POINTSIZE;

  /**
   * Box copy filled by eqCut and eqCopy; while it is non-null, eqPaste uses it instead of reading
   * text from the system clipboard.
   */
  protected Box clipboard;
  /**
   * Fetched lazily by haveClipboard and reset to null by lostOwnership, so the next access asks
   * the toolkit again.
   */
  protected Clipboard systemClipboard;

  protected final static int VENDOR_NETSCAPE = 1;
  protected final static int VENDOR_MICROSOFT = 2;
  protected final static int VENDOR_OTHER = 0;
  /**
   * Chosen in initialize from substrings of SystemInfo.JAVA_VENDOR; haveClipboard uses it to pick
   * which permission request comes before the toolkit call.
   */
  protected int vendor;

  /**
   * True while highlightSyntax shows the validation copy; key handling, eqInsert and toolbar
   * insertion call returnToNormalMode first, so their edits land in the real tree rather than the
   * copy.
   */
  private boolean syntaxFlag = false;
  private boolean syntaxOK = false;
  /**
   * Holds the real tree while the validation copy is root; returnToNormalMode puts it back.
   */
  private Box safeRoot;
  
  /**
   * Created with myColor on the first parse unless setErrorHandler has supplied one earlier.
   */
  protected ErrorHandlerInterface errH;

  protected ConfigToolbar toolbar;
  /**
   * Reused for every toolbar rebuild and by getPreferredToolbarWidth.
   */
  protected ConfigToolbarParser toolbarParser = new ConfigToolbarParser();

  /**
   * Set to this panel by createMathFlowToolbar, so every toolbar swap removes and adds the toolbar
   * at BorderLayout.NORTH of this panel.
   */
  protected JPanel toolbarContainer;

  protected JPanel designViewPanel;

  protected WebEQScrollPane scrollpane;

  private SymbolPaletteDialog symbolPaletteDialog;

  protected SelectionAttributes sAttribs = new SelectionAttributes();

  /**
   * Configuration of the toolbar on screen; setToolbarString puts the previous value back when a
   * rebuild fails.
   */
  protected String toolbarConfigString = "<tb><incl name=" + "#standard" + "/></tb>";
  protected String toolbarName = "#standard";

  /**
   * Markup handed to setMathMLInternal before startEditing; startEditing parses it once the
   * equation is attached.
   */
  private String mathmlString = null;

  /**
   * Either the window found above the applet or the one passed to getContentPane; it stays null
   * until one of those runs. It is also the owner given to the symbol palette and to help.
   */
  protected Window window;

  protected JApplet ownerApplet;

  JPopupMenu sourcePopupMenu;

  /**
   * Created by startEditing when isContextMenuEnabled is true; every enable and disable helper
   * does nothing while it is null.
   */
  protected SimpleContextMenu contextMenu;
  protected boolean isContextMenuEnabled = true;

  public Color myColor = UIConstants.MAIN_PANEL_BACKGROUND;

  public Color myColorDark = UIConstants.BUTTON_PANEL_BACKGROUND;

  public final static Color DEFAULT_FOREGROUND = Color.black;
  public final static Color DEFAULT_BACKGROUND = Color.white;

  /**
   * Extra key codes matched next to VK_COMMA, VK_MINUS and VK_PERIOD in processControlShortcut.
   */
  private static final int MS_COMMA        = 188;
  private static final int MS_UNDERSCORE   = 189;
  private static final int MS_PERIOD       = 190;

  protected int currentView;

  public static final int DESIGN_VIEW = 0;

  public static final int SOURCE_VIEW = 1;

  /**
   * Stored by the constructor; one of TOOLBAR_ONLY, TOOLBAR_AND_STATUSLINE or ALL_MODE.
   */
  protected int mode;

  public static final int TOOLBAR_ONLY = 0;

  public static final int TOOLBAR_AND_STATUSLINE = 1;

  public static final int ALL_MODE = 2;

  protected boolean autoItalics = true;
  protected boolean autoFunctions = false;
  protected boolean autoStretchy = true;
  protected boolean isUpperGreekNormal = true;
  /**
   * Forwarded to ih by setSpacebarBehavior; the default comes from the input handler's own
   * constants.
   */
  protected int spacebarBehavior = WebEQInputHandler.SPACE_IGNORE;
  /**
   * Set by setEquationBackground and setEquationForeground, and only after the colour name
   * resolves.
   */
  protected Color eqBackground = null;
  protected Color eqForeground = null;
  protected String displayStyle = null;

  protected Object host;

  /**
   * When the system clipboard cannot be obtained and this is true, eqCut and eqCopy show the
   * MathML in an output window instead.
   */
  private boolean unsignedClipboardEnabled = false;

  protected boolean scrollbarDisabled = false;

  /**
   * eqInitialized is set by initEQ and cleared on hide, and it gates setPointSize and
   * setZoomIndex. eqShown is set by startEditing and decides whether setMathMLInternal parses or
   * defers.
   */
  protected boolean eqInitialized = false;
  protected boolean eqShown = false;
  protected boolean toolbarChanged = false;
  protected boolean tbShown = false;

  protected boolean isValidMathML;

  private static final String MAIN_HELP_ID = "O606";

  /**
   * Parsed in when setMathMLInternal meets a ParseException, and used as the starting text in
   * loadEquation.
   */
  protected final static String EMPTY_EQUATION = "<math><mrow></mrow></math>";

  /**
   * Result codes of loadEquation, where 0 means the file was read and accepted.
   */
  public final static int FILE_LOAD_ERROR = 1;
  public final static int INVALID_MATHML = 2;


  /**
   * Uses a fresh Handler, toolbar-only mode and null colours, so the field defaults decide the
   * panel colours.
   */
  public EditorPanel() {
    this(new Handler(), TOOLBAR_ONLY, null, null);
  }


  public EditorPanel(Handler handler) {
    this(handler, TOOLBAR_ONLY, null, null);
  }


  public EditorPanel(int mode) {
    this(new Handler(), mode, null, null);
  }


  public EditorPanel(Handler handler, int mode) {
    this(handler, mode, null, null);
  }


  /**
   * initialize must come first: it creates the parser and settles myColor, which initUI paints
   * with and passes to the toolbar. initEQ then builds the empty equation that startEditing
   * attaches later.
   */
  public EditorPanel(Handler handler, int mode, Color myColor, Color myColorDark) {

    this.handler = handler;
    this.mode = mode;

    initialize(myColor, myColorDark);
    initUI();
    initEQ();
  }

  protected void initialize(Color myColor, Color myColorDark) {
    handler.setEditorPanel(this);

    FontBroker.initialize(true);


    // A handler without a component gets this panel as its component, so later
    // handler.getComponent() calls, such as the BrowserControl check in initEQ, see this panel.
    if (handler.getComponent() == null) {
      handler.setParameters(this, null);
    }

    parser = new mathml();
    parser.init(handler);

    // Any vendor string containing neither substring falls to VENDOR_OTHER, for which
    // haveClipboard makes no permission request.
    if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {
      vendor = VENDOR_NETSCAPE;
    } else if (SystemInfo.JAVA_VENDOR.indexOf("microsoft") != -1) {
      vendor = VENDOR_MICROSOFT;
    } else {
      vendor = VENDOR_OTHER;
    }

    // The field's initial colour is replaced by an OS-dependent default when it is null or plain
    // white, and the dark colour is made equal to it. Colours passed to the constructor still win,
    // because they are applied afterwards.
    if (this.myColor == null ||
        this.myColor.getRGB() == Color.white.getRGB()) {
      if (SystemInfo.isWindowsXP()) {
        this.myColor = UIConstants.DEFAULT_WINDOWSXP_BACKGROUND;
      } else {
        this.myColor = UIConstants.DEFAULT_WINDOWS2K_BACKGROUND;
      }
      this.myColorDark = this.myColor;
    }

    if (myColor != null) {
      this.myColor = myColor;
    }

    if (myColorDark != null) {
      this.myColorDark = myColorDark;
    }

    HelpInfo.setEditorPanel(this);
  }

  protected void initUI() {
    setLayout(new BorderLayout());
    setBackground(myColor);

    initDesignViewUI();
  }

  /**
   * The toolbar goes to NORTH and the scroll pane to CENTER; the toolbar is created while window
   * is still null, since getContentPane can only run after construction.
   */
  protected void initDesignViewUI() {

    createMathFlowToolbar();
    add(toolbar, BorderLayout.NORTH);

    createDesignViewScrollpane();
    add(scrollpane.getScrollPane(), BorderLayout.CENTER);
  }

  /**
   * The scroll pane class is found by name and built through its no-argument constructor; any
   * exception is caught here, and scrollpane keeps its prior value.
   */
  protected final void createDesignViewScrollpane() {
    try {
      scrollpane = (WebEQScrollPane) Class.forName("welmefen.editor.SwingScrollPane").newInstance();
    } catch (Exception e) {
    }
  }


  /**
   * Walks up the parent chain until it meets a Window or runs out of parents, in which case window
   * becomes null; the applet is kept for getOwnerApplet.
   */
  public JComponent getContentPane(JApplet ownerApplet) {
    Component parent = ownerApplet.getParent();
    while (!(parent instanceof Window) && (parent != null)) {
      parent = parent.getParent();

    }
    this.window = (Window)parent;
    this.ownerApplet = ownerApplet;
    return this;
  }


  public JComponent getContentPane(Window window) {
    this.window = window;
    return this;
  }

  /**
   * Attaching the equation comes first, because startEditing may parse deferred markup and the
   * blinker then paints a cursor into the shown equation.
   */
  public void notifyComponentShown() {
    startEditing();
    startCursorBlinker();
  }

  /**
   * Tears down the palette dialog, the equation and the blinker; clearing eqInitialized and ih
   * makes setPointSize, setZoomIndex and the input setters skip forwarding afterwards.
   */
  public void notifyComponentHidden() {
    if(symbolPaletteDialog != null) {
      symbolPaletteDialog.dispose();
      symbolPaletteDialog = null;
    }
    if( eq != null ) {
      eq.destroy();
      eq = null;
      eqInitialized = false;
    }
    if (blinker != null) {
      blinker.destroy();
    }
    ih = null;
  }

  /**
   * Serialises the tree with getMathML and bundles it with the zoomed point size and resolved
   * colours into a provider for the handler's component; on EquationException it prints the trace
   * and returns null.
   */
  public EquationProvider getCurrentEquation() {
    String mathml = getMathML();
    int fontsize = getPointSize();
    Color fgcolor = ColorDictionary.resolveColor(getEquationForeground());
    Color bgcolor = ColorDictionary.resolveColor(getEquationBackground());
    EquationProvider equation = null;
    try {
      equation = DEquationFactory.instantiateEquationProvider(
          mathml, fontsize, fgcolor, bgcolor, handler.getComponent());
    } catch(EquationException ee) {
      System.out.println("can't get the current equation");
      ee.printStackTrace();
    }
    return equation;
  }

  /**
   * Works only while window is visible and with a non-null provider. The provider is cloned, undo
   * state is stored and a deep copy of the clone's root is appended; then size and colours are
   * copied over, and the cursor goes to the first template if there is one.
   */
  public void setCurrentEquation(EquationProvider equation) {
    if(!window.isVisible()) {
      System.out.println("setCurrentEquation() should be called after EditorPanel is visible");
      return;
    }
    if(equation == null) {
      System.out.println("can't set equation to null");
      return;
    }
    DEquation clonedEquation = (DEquation) equation.cloneEquation();
    if(clonedEquation != null) {
      eq.storeUndoInfo();
      eq.appendChild(clonedEquation.root.cloneNode(true));
      updateEquationProperties(equation.getFontPointSize(),
          equation.getForegroundColor(), equation.getBackgroundColor());
      if(eq.getNumTemplates() > 0) {
        eq.setCurrentTemplateIndex(0);
        eq.gotoCurrentTemplate();
      }
    }
  }

  /**
   * Replaces the content with a root Box holding one empty MRow, resets colours to black on white
   * and marks the equation untainted, so an immediate isTainted reads false.
   */
  public void clearCurrentEquation() {
    if(!window.isVisible()) {
      System.out.println("clearCurrentEquation() should be called after EditorPanel is visible");
      return;
    }
    if (eq.haveSelection) { eq.root.clearSelection(); }
    Box box = new Box(eq);
    box.addChild(new MRow(box));
    eq.appendChild(box);
    updateColors(
        DEFAULT_FOREGROUND, DEFAULT_BACKGROUND);
    scrollpane.doLayout();
    repaintAll();
    eq.requestFocusInWindow();
    eq.setTainted(false);
  }

  /**
   * The requested size is snapped through convertPointSize before setScreenFontSize, which also
   * resets zoom to the 100 entry. For example, 20 lies 2 above 18, within the 3-point band, so 18
   * is used.
   */
  public void updateEquationProperties(
      int fontPointSize, Color foregroundColor, Color backgroundColor) {
    if(!window.isVisible()) {
      System.out.println(
          "updateEquationProperties() should be called after EditorPanel is visible");
      return;
    }
    setScreenFontSize(convertPointSize(fontPointSize));
    eq.setPointSize(pointSize);
    eq.setZoomFactor(getZoomFactor());
    updateColors(foregroundColor, backgroundColor);
    repaintAll();
  }

  /**
   * Sets both the component colours and the equation's initial colours, so drawing and the stored
   * defaults agree.
   */
  private void updateColors(Color fg, Color bg) {
    eq.setForeground(fg);
    eq.setBackground(bg);
    eq.initFG(fg);
    eq.initBG(bg);
  }

  /**
   * Builds the equation with one empty MRow under root and the cursor on that row, so
   * root.getChild(0) exists for isEquationEmpty and the placeCursorAt methods from the start.
   */
  protected void initEQ() {
    eq = new EEquation(handler);
    ih = new WebEQInputHandler(this, eq);
    eq.setInputHandler(ih);

    if ( handler.getComponent() instanceof BrowserControl ) {
      eq.setBrowserControl( (BrowserControl)handler.getComponent() );
    }

    MRow row = new MRow(eq.root);
    eq.root.addChild(row);
    cursor = new Cursor(row);
    cursor.setEEquation(eq);
    eq.setECursor(cursor);

    registerCursorListener();

    // These defaults match resetState, which puts the same five values back.
    eq.setLeftMargin(10);
    eq.setPadding(3);
    eq.setAllowCut(true);
    eq.setVAlign("edit");
    eq.setLinebreak(false);

    eq.setPointSize(getBaseFontSize());
    eq.setZoomFactor(getZoomFactor());

    eq.setBackground(DEFAULT_BACKGROUND);
    eq.setForeground(DEFAULT_FOREGROUND);
    eq.initFG();
    eq.initBG();

    eqInitialized = true;
  }

  /**
   * Adds the equation to the scroll pane and sets eqShown before any parsing, since
   * setMathMLInternal only parses once eqShown is true.
   */
  protected void startEditing() {
    scrollpane.add(eq);
    eqShown = true;

    Component parent = getParent();
    while (parent != null && !(parent instanceof Dialog)) {
      parent = parent.getParent();
    }

    if (parent != null && parent instanceof Dialog) {
    }

    // With nothing deferred, the empty equation is just drawn; otherwise the stored markup is
    // parsed now through the non-undoable path.
    if (mathmlString == null) {
      eq.redraw();
      getParent().repaint();
    } else {
      initDesignViewMathML(mathmlString);
    }

    // Loading content is not a user edit, so the equation starts untainted whatever was parsed.
    eq.setTainted(false);

    if (isContextMenuEnabled) {
      contextMenu = new SimpleContextMenu(this);
      eq.setContextMenu(contextMenu);
    }
  }

  /** The scroll listener last added to the cursor; undo adds it again, so it is taken off first. */
  private CursorLocationListener scrollListener;

  /**
   * Keeps the viewport following the cursor: each cursor move checks the cursor's bottom-right
   * corner against the visible rectangle and scrolls when the corner falls outside.
   */
  private void registerCursorListener() {
    eq.getECursor().removeCursorLocationListener(scrollListener);
    scrollListener =
      new CursorLocationListener() {
        public void cursorLocationChanged(CursorLocationEvent cle) {
          // Holds the cursor's lock while its location is read and the view is adjusted.
          synchronized (eq.getECursor()) {
            JViewport viewport = ((JScrollPane) scrollpane.getScrollPane()).
                                 getViewport();
            Rectangle viewCursor = cle.getCursorLocation();
            Point p2 = new Point(viewCursor.x + viewCursor.width,
                                 viewCursor.y + viewCursor.height);
            Rectangle viewRect = (viewport.getViewRect());
            Rectangle combinedRect = new Rectangle(viewRect);
            combinedRect.add(p2);

            Point pp = null;
            // Example: view (0,0,200,100) and cursor (250,40,10,20) give corner (260,60), which is
            // outside. The union is (0,0,260,100), so the new origin is x = 0+260-200 = 60 and y =
            // 0+100-100 = 0, which brings the corner to the right edge.
            if (!viewRect.contains(p2)) {
              int corX = 0;
              int corY = 0;

              // A corner left of or above the view origin moves the origin to the cursor's own
              // left or top edge instead.
              if(p2.x < viewport.getViewPosition().x) {
                corX = viewCursor.x;
              } else {
                corX = (int) (combinedRect.getX() +
                              combinedRect.getWidth() - viewRect.getWidth());
              }

              if(p2.y < viewport.getViewPosition().y) {
                corY = viewCursor.y;
              } else {
                corY = (int) (combinedRect.getY() +
                              combinedRect.getHeight() - viewRect.getHeight());
              }

              pp = new Point(corX, corY);
            }

            // Layout is redone at once, but the view position is set through invokeLater, so it
            // applies after the current event finishes.
            scrollpane.doLayout();
            if (pp != null) {
              SwingUtilities.invokeLater(
                  new ViewPositionSetter(viewport, pp));
            }
            scrollpane.repaint();
          }
        }
      };
    eq.getECursor().addCursorLocationListener(scrollListener);
  }
  /**
   * Runnable that sets one viewport position, so that the scroll can be queued on the event
   * thread.
   */
  protected class ViewPositionSetter implements Runnable {
    JViewport vp;
    Point p;
    public ViewPositionSetter(JViewport vp, Point p) {
      this.vp = vp;
      this.p = p;
    }
    public void run() {
      vp.setViewPosition(p);
    }
  }

  /**
   * No blinker is created when the vendor string and the version both match the first test.
   * Otherwise the Java version picks one of two adaptor classes, each loaded by name, and a load
   * failure leaves blinker as it was.
   */
  private void startCursorBlinker() {
    if (SystemInfo.JAVA_VENDOR.startsWith("netscape") &&
        SystemInfo.JAVA_VERSION.startsWith("1.1")) {
      return;
    }

    if (SystemInfo.JAVA_VERSION.startsWith("1.1") ||
        SystemInfo.JAVA_VERSION.startsWith("1.2")) {
      try {
        blinker = (BlinkAdaptor) Class.forName(
            "welmefen.editor.MSBlinkAdaptor").newInstance();
        blinker.setOwner(this);
      } catch (Exception e) {
      }
    } else {
      try {
        blinker = (BlinkAdaptor) Class.forName(
            "welmefen.editor.SunBlinkAdaptor").newInstance();
        blinker.setOwner(this);
      } catch (Exception e) {
      }
    }
  }

  /**
   * repaint(true) here and repaint(false) in eraseCursor; both skip painting while the window is
   * hidden.
   */
  public void drawCursor() {
    if (!window.isVisible()) {
      return;
    }
    eq.getECursor().repaint(true);
  }

  public void eraseCursor() {
    if (!window.isVisible()) {
      return;
    }
    eq.getECursor().repaint(false);
  }

  public String getToolbarString() {
    return toolbarConfigString;
  }

  /**
   * The new string is stored before the rebuild and the old one is restored when it fails, so
   * toolbarConfigString keeps describing the toolbar on screen.
   */
  public boolean setToolbarString(String toolbarString) {
    String oldConfigString = toolbarConfigString;
    toolbarConfigString = toolbarString;

    boolean status = rebuildToolbar(toolbarString, true);
    if (!status) {
      toolbarConfigString = oldConfigString;
    }
    return status;
  }

  public String getToolbarName() {
    return toolbarName;
  }

  public boolean setToolbarNameAndConfig(String toolbarName,
                                         String configFile) {
    return setToolbarNameAndConfig(toolbarName, configFile, false);
  }

  /**
   * Rejects an empty name, and the name "custom" without a file. A cached toolbar is swapped in
   * only when its name differs from the current one or is "custom"; it is then rebuilt from its
   * own configuration with reset_cache true, and this branch returns true whatever the rebuild
   * reports. Otherwise the definition is read from the file or looked up, and the name, the string
   * and the cache entry change only after a successful build.
   */
  public boolean setToolbarNameAndConfig(String toolbarName,
                                         String configFile, boolean in_apple) {
    if (toolbarName == null || toolbarName.length() == 0) {
      return false;
    }

    if (toolbarName.equals("custom") &&
        (configFile == null || configFile.length() == 0)) {
      return false;
    }

    ConfigToolbar tb = ConfigToolbarParser.getCachedToolbar(toolbarName);
    if (tb != null) {

      if (!this.toolbarName.equals(toolbarName) ||
          toolbarName.equals("custom")) {

        toolbarContainer.remove(toolbar);
        toolbar = tb;
        toolbarContainer.add(toolbar, BorderLayout.NORTH);
        toolbarContainer.validate();
        // With in_apple set, the container is also repainted and focus goes back to the equation.
        if (in_apple) {
          toolbarContainer.repaint();
          renewFocus();
        }
      }
      this.toolbarName = toolbarName;
      toolbarConfigString = tb.getConfiguration();
      rebuildToolbar(toolbarConfigString, true);
      return true;
    } else {
      String toolbarString = "";
      boolean status;
      if (toolbarName.equals("custom")) {
        try {
          // Lines are joined without separators, so the configuration must not depend on line
          // breaks.
          BufferedReader reader = new BufferedReader(
              new FileReader(configFile));
          try {
            String line;
            while ((line = reader.readLine()) != null) {
              toolbarString += line;
            }
          } finally {
            reader.close();
          }
        } catch (Exception ex) {
          showMessageBox("Can't load custom toolbar configuration file: " +
                         configFile, "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
      } else {
        // Named definitions are looked up with the "_onerow" suffix, so "#standard" looks up
        // "#standard_onerow".
        toolbarString = getToolbarDefByName(toolbarName);
      }

      status = rebuildToolbar(toolbarString, false);
      if (status) {
        ConfigToolbarParser.setCachedToolbar(toolbarName, toolbar);
        toolbarConfigString = toolbarString;
        this.toolbarName = toolbarName;
      }
      return status;
    }
  }

  protected String getToolbarDefByName(String name) {
    return ConfigToolbarParser.getToolbarDefinition(name + "_onerow");
  }

  /**
   * Parses into a new toolbar first, so the toolbar on screen is replaced only after a successful
   * build. A ParseException shows an error dialog and returns false; a false result from
   * buildToolbar returns false without a message. With reset_cache, the outgoing toolbar is
   * cleared and dropped from the parser cache.
   */
  protected boolean rebuildToolbar(String toolbarString, boolean reset_cache) {
    ConfigToolbar newToolbar = new ConfigToolbar(this, window, myColor);
    boolean status = true;
    try {
      status = toolbarParser.buildToolbar(toolbarString, newToolbar);
    } catch (ParseException e) {
      showMessageBox("Toolbar Configuration Error: " + e.getMessage(),
                     "Error",
                     JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (status) {
      toolbarContainer.remove(toolbar);

      if (reset_cache) {
        toolbar.clear();
        ConfigToolbarParser.removeCachedToolbar(toolbar);
      }

      toolbar = newToolbar;
      toolbarContainer.add(toolbar, BorderLayout.NORTH);
      toolbarContainer.validate();
      return true;
    } else {
      return false;
    }
  }

  public void hideToolbarSubMenus() {
    if(toolbar != null) {
      toolbar.hideAllSubMenus();
      toolbar.setMenuOpenMode(false);
    }
  }

  /**
   * The width comes from parsing the stored string again, not from the toolbar on screen.
   */
  public int getPreferredToolbarWidth() {
    return (toolbarParser.computeToolbarWidth(toolbarConfigString));
  }

  /**
   * Creates the initial toolbar and makes this panel its container; tbShown records that a toolbar
   * is present.
   */
  protected void createMathFlowToolbar() {
    toolbar = new ConfigToolbar(this, window, myColor);
    toolbarContainer = this;
    tbShown = true;
  }

  /**
   * Undo state is stored before the attempt, so it exists even when ungroup returns false; only a
   * change is repainted.
   */
  public void charUngroup() {
    eq.storeUndoInfo();
    if (eq.ungroup()) {
      repaintAll();
    }
  }

  public void charGroup() {
    eq.storeUndoInfo();
    if (eq.group()) {
      repaintAll();
    }
  }

  /**
   * Clears only the internal clipboard and the undo history and disables Undo; the equation
   * content stays.
   */
  public void eqNew() {
    resetClipboard();
  }

  public void eqOpen() {}
  public void eqSave() {}


  public void eqQuit() {}

  /**
   * Undo brings back a stored cursor, so the scroll listener is registered on that restored cursor
   * before repainting.
   */
  public void eqUndo() {
    eq.undo();
    registerCursorListener();
    repaintAll();
  }

  /**
   * The selection's MathML is read before anything changes; an empty string means nothing is
   * selected, and the cut does nothing. Undo state is stored before cutSelected, so each refusal
   * below can call eqUndo to put the cut boxes back.
   */
  public void eqCut() {
    String mathml = getMathMLTags(true);

    if (mathml == null || mathml.length() == 0) {
      return;
    }

    eq.storeUndoInfo();
    Box copy = eq.root.cutSelected();
    if (copy == null) {
      return;
    }

    // Non-MathML boxes that are themselves selected are refused outright. Those only nested inside
    // the cut need confirmation, and answer 1, the second option "No", restores the tree.
    if (BoxUtilities.hasNonMathMLElementSelected(copy)) {
      setPromptString(
          "You can not delete non-MathML elements directly in the safe mode. " +
          "Please switch to source view to edit it.", 1000);
      Toolkit.getDefaultToolkit().beep();
      eqUndo();
      return;
    }

    else if (BoxUtilities.hasNonMathMLElementInTree(copy)) {
      if (showWarningDialog(
          "This expression contains non-MathML elements, " +
          "do you really want to delete it?") == 1) {
        eqUndo();
        return;
      }
    }

    // The text goes to the system clipboard when one is available; otherwise, and only when
    // enabled, it is shown in a 400 by 400 output window at (200,150).
    if (haveClipboard()) {
      mathml = OutputHandler.convertNewline(mathml, "\n");
      StringSelection ss = new StringSelection(mathml);
      systemClipboard.setContents(ss, this);
    } else if (unsignedClipboardEnabled){
      OutputHandler output = new OutputHandler(
          myColor, VersionInfo.getProduct() + " MathML Output");
      output.print(mathml);
      output.setSize(400, 400);
      output.setLocation(200, 150);
      output.setVisible(true);
    }

    // The internal copy loses its selection marks and the foreign attributes marked clear-on-move,
    // so paste gets a clean box; only then is the box removed from the tree through the cursor.
    eq.root.clearSelection();
    copy.clearSelection();
    clipboard = copy;
    clearForeignAttrsOnMove(clipboard);
    enablePasteMenu();

    eq.getECursor().deleteBox(copy);

    repaintAll();
    eq.setTainted(true);
  }

  /**
   * The system clipboard gets the selection's MathML even when copySelected returns null; in that
   * case the internal clipboard keeps its earlier box. Foreign attributes marked clear-on-copy are
   * stripped from the internal copy.
   */
  public void eqCopy() {
    String mathml = getMathMLTags(true);

    Box copy = eq.root.copySelected();
    if (copy != null) {
      clipboard = copy;
      clearForeignAttrsOnCopy(clipboard);
      enablePasteMenu();
    }

    if (haveClipboard()) {
      mathml = OutputHandler.convertNewline(mathml, "\n");
      StringSelection ss = new StringSelection(mathml);
      systemClipboard.setContents(ss, this);
    } else if (unsignedClipboardEnabled){

      OutputHandler output = new OutputHandler(
          myColor, VersionInfo.getProduct() + " MathML Output");
      output.print(mathml);
      output.setSize(400, 400);
      output.setLocation(200, 150);
      output.setVisible(true);
    }
  }

  /**
   * Pastes from the internal clipboard when it holds a box, otherwise from MathML text on the
   * system clipboard. The internal path returns null at its end. The external path returns eq.root
   * when the whole equation was replaced, the new box when it was inserted, and null on any
   * failure or an empty clipboard.
   */
  public Box eqPaste() {
    if (clipboard != null) {
      if (BoxUtilities.hasNonMathMLElementSelected(clipboard)) {
        setPromptString(
            "You can not paste non-MathML elements directly in safe mode. " +
            "Please switch to source view to edit it.", 1000);
        Toolkit.getDefaultToolkit().beep();
        return null;
      }

      // The stored box is replaced by a fresh copy before its boxes go into the tree, so the field
      // points at the copy actually used, and the next paste copies again.
      clipboard = clipboard.getCopy();
      eq.storeUndoInfo();
      boolean haveData = true;

      // A selection is deleted first and haveData becomes false, which pasteMatrix reads as
      // replacing a selection; if the deletion fails, nothing is pasted.
      if (eq.haveSelection) {
        boolean worked = eq.getECursor().backSpace();
        haveData = false;
        if (!worked) {
          return null;
        }
      }

      // The cursor is moved off a text node and the box is split before insertion. The attribute
      // list is taken before splitBox and is applied, only when splitBox returns true, to a single
      // pasted box of type 2 and a kind other than 8.
      adjustCursorOwner();

      AttributeLinkList attrList = eq.getECursor().getBox().getAttributeList();
      boolean isExtConDelim = eq.splitBox();

      if (clipboard instanceof MTable) {
        pasteMatrix(haveData);
      } else {

        Vector<Box> vtPasteBoxes = null;

        // A plain Box wrapper with one child contributes that child's children, a box of kind 3
        // contributes its own children, and anything else is pasted as one box.
        if (clipboard.getClass().getName().equals(
            "welmefen.schema.Box") && clipboard.getNumChildren() == 1) {
          vtPasteBoxes = clipboard.getChild(0).children;
        } else if (clipboard.kind == 3) {
          vtPasteBoxes = clipboard.children;
        } else {
          vtPasteBoxes = new Vector<Box>();
          vtPasteBoxes.addElement(clipboard);

          if (isExtConDelim && clipboard.type == 2 &&
              clipboard.kind != 8) {
            clipboard.setAttributeList(attrList);
          }
        }

        // Boxes are inserted one by one, and mergeBoxes runs after the first and after the last so
        // the pasted ends can join their neighbours; a single box triggers it once.
        for (int i = 0; i < vtPasteBoxes.size(); i++) {
          eq.insertBox(vtPasteBoxes.elementAt(i));
          if (i == 0 || i == vtPasteBoxes.size() - 1) {
            eq.mergeBoxes();
          }
        }

      }
      
      // Templates inside the pasted copy are registered with the equation, so template navigation
      // finds them.
      eq.addAllTemplates(clipboard);
      eq.root.clearSelection();

      repaintAll();
      eq.setTainted(true);
    } else {
      String mathml = getMathMLFromClipboard();

      if (mathml != null && mathml.length() > 0) {
        Box clip = null;

        try {
          // An empty equation, or a selection covering the whole root, is replaced outright
          // through setMathML with keepData true, which records undo state and marks the equation
          // tainted. Non-MathML content under root needs confirmation first.
          if (isEquationEmpty()) {
            setMathML(mathml, true);
            return eq.root;

          }
          else if (eq.leftmostSelection == eq.root) {
            
            if (BoxUtilities.hasNonMathMLElementInTree(eq.root)) {
              if (showWarningDialog(
                  "This expression contains non-MathML elements, " +
                  "do you really want to delete it?") == 1) {
                return null;
              }
            }
            setMathML(mathml, true);
            return eq.root;

          } else {
            // Otherwise the text is parsed into a new Box whose ContentBox peer hangs off the
            // cursor's parent. Peers are reset after parsing, and the result is inserted like a
            // toolbar box, with tree normalisation on.
            clip = new Box(eq.getECursor().getParent());
            ContentBox cnt = new ContentBox(eq.getECursor().getParent(),
                    (short) 0, 0);
            cnt.empty = false;
            cnt.ppeer = clip;
            clip.cpeer = cnt;

            if (errH == null) {
              errH = new ErrorHandler(myColor);
            }

            parser.parse(mathml, null, cnt, errH);
            BoxUtilities.resetContentPeers(clip);

            if (!insertBoxAtCursor(clip, false, true)) {
              return null;
            }
          }

          eq.setTainted(true);
          repaintAll();
        } catch (Exception ex) {
          // Any exception, including a parse error, is swallowed and reported as null.
          return null;
        }

        return clip;
      } else {
        return null;
      }
    }
    return null;
  }

  protected void eqSelectAll() {
    highlight(eq.root);
    repaintAll();
  }

  /**
   * Clamps at the last entry: from index 7 (600) the index stays 7. eqShrink clamps at index 0
   * (67) the same way.
   */
  protected void eqMagnify() {
    zoomIndex = ++zoomIndex > zoomTable.length - 1
                ? zoomTable.length - 1 : zoomIndex;
    eq.setZoomFactor(zoomTable[zoomIndex]);
    repaintEquation();
  }

  protected void eqShrink() {
    zoomIndex = --zoomIndex < 0 ? 0 : zoomIndex;
    eq.setZoomFactor(zoomTable[zoomIndex]);
    repaintEquation();
  }

  /**
   * Toggles the validation view on and off.
   */
  protected void eqValidate() {
    if (syntaxFlag) {
      highlightSyntax(false);
    } else {
      highlightSyntax(true);
    }
  }

  /**
   * Leaves syntax mode first; an empty equation is replaced whole and root is returned. Otherwise
   * the markup is parsed into a detached Box whose content peer hangs off the cursor's parent, or
   * off the cursor's own box when that box has no parent. Parse and other exceptions return null
   * without touching the tree.
   */
  private Box eqInsert(String mathml, boolean deleteSelection) {
    if (syntaxFlag) {
      returnToNormalMode();
    }

    if (isEquationEmpty()) {
      setMathML(mathml, true);
      return eq.root;
    }

    String mathmlWithoutGlyphAlt = CharFilter.filterIn(mathml);
    Box row;

    try {
      ContentBox cnt;
      if (eq.getECursor().getBox().getParent() == null) {
        row = new Box(eq.getECursor().getBox());
        cnt = new ContentBox(eq.getECursor().getBox(), (short) 0, 0);
      } else {
        row = new Box(eq.getECursor().getParent());
        cnt = new ContentBox(eq.getECursor().getParent(), (short) 0, 0);
      }
      cnt.empty = false;
      cnt.ppeer = row;
      row.cpeer = cnt;

      if (errH == null) {
        errH = new ErrorHandler(myColor);
      }

      parser.parse(mathmlWithoutGlyphAlt, null, cnt, errH);

    } catch (ParseException pe) {
      return null;
    } catch (Exception ex) {
      return null;
    }

    BoxUtilities.resetContentPeers(row);
    insertBoxAtCursor(row, deleteSelection, true);
    eq.setTainted(true);
    
    // An equation left holding one empty MRow gets atTop set, matching how placeCursorAtBegin
    // treats an empty top row.
    if (eq.root.getNumChildren() == 1
        && eq.root.getChild(0) instanceof MRow
        && eq.root.getChild(0).getNumChildren() == 0) {
      eq.setAtTop(true);
    }

    repaintAll();
    renewFocus();

    return row;
  }

  public void eqClearUndoInfo() {
    if (eq != null) {
      eq.clearUndoInfo();
    }
  }

  /**
   * Pastes a copied table into the table around the cursor. inMatrix yields the row index, the
   * column index, the table's row count, the cursor row's cell count and the table itself;
   * hrztlEleNum is the clipboard's row count and vtclEleNum the cell count of its first row. Equal
   * row counts insert whole columns; otherwise equal cell counts insert whole rows; otherwise the
   * block fills cells that hold only a template. Outside any table, the clipboard is inserted as a
   * box.
   */
  private void pasteMatrix(boolean haveData) {
    Object[] mtxData = inMatrix(eq.getECursor().getBox());
    if (mtxData != null) {
      int hrztlEleNum = clipboard.getNumChildren();
      int vtclEleNum = clipboard.getChild(0).getNumChildren();
      int hrztlCsrPos = ((Integer) mtxData[0]).intValue();
      int vtclCsrPos = ((Integer) mtxData[1]).intValue();
      int hrztlCurEleNum = ((Integer) mtxData[2]).intValue();
      int vtclCurEleNum = ((Integer) mtxData[3]).intValue();
      Box table = (Box) mtxData[4];
      // A one-row clipboard replacing a selection skips the column branch and is handled by the
      // later branches.
      if (hrztlEleNum == hrztlCurEleNum &&
          (haveData || hrztlEleNum != 1)) {
        // cutLastCol runs in either case; the insertion column moves right by one only when it
        // reports true and the paste replaced a selection.
        if (eq.getECursor().cutLastCol() && !haveData) {
          vtclCsrPos++;
        }
        for (int i = 0; i < hrztlEleNum; i++) {
          // Each row's cells are inserted from last to first at the same index, so they end up in
          // clipboard order: inserting b and then a at index 1 leaves a before b.
          for (int j = vtclEleNum - 1; j >= 0; j--) {
            Box mtd = clipboard.getChild(i).
                      getChild(j);
            table.getChild(i).insertChildAt(mtd, vtclCsrPos);
          }
        }
      } else if (vtclEleNum == vtclCurEleNum) {
        if (eq.getECursor().cutLastRow() &&
            !haveData) {
          hrztlCsrPos++;
        }
        // Rows are inserted from last to first at the cursor row index, for the same reason.
        for (int i = hrztlEleNum - 1; i >= 0; i--) {
          Box mtr = clipboard.getChild(i);
          table.insertChildAt(mtr, hrztlCsrPos);

        }
      } else {

        // the pasted block may only fill cells that still hold bare templates
        boolean tpltExists = true;
        // Example: a 3 by 3 table with the cursor at row 1, column 1 and a 2 by 2 clipboard
        // matches neither count. Since 2 <= 3-1 in both directions, cells (1..2, 1..2) are checked
        // and are filled only if each holds exactly one Template.
        if (hrztlEleNum <= hrztlCurEleNum - hrztlCsrPos &&
            vtclEleNum <= vtclCurEleNum - vtclCsrPos) {
          for (int i = 0; i < hrztlEleNum; i++) {
            for (int j = 0; j < vtclEleNum; j++) {
              Box mtd = table.getChild(hrztlCsrPos + i).
                        getChild(vtclCsrPos + j);
              if (mtd.getNumChildren() != 1 ||
                  !(mtd.getChild(0) instanceof Template)) {
                tpltExists = false;
              }
            }
          }
        } else {
          tpltExists = false;
        }

        if (tpltExists == true) {
          for (int i = 0; i < hrztlEleNum; i++) {
            for (int j = 0; j < vtclEleNum; j++) {
              Box mtd = table.getChild(hrztlCsrPos + i).
                        getChild(vtclCsrPos + j);
              Box mtdClp = clipboard.getChild(i).getChild(j);
              // Each template is removed from the equation's template list as its cell receives
              // the clipboard cell's children.
              Box mtp = mtd.removeChildAt(0);
              eq.removeTemplate((Template) mtp);
              for (int k = 0; k < mtdClp.getNumChildren(); k++) {
                mtd.addChild(mtdClp.getChild(k));
              }
            }
          }

        } else {
          showMessageBox(
              "Can't paste: rows and columns don't fit availabe space.",
              "Error", JOptionPane.ERROR_MESSAGE);
        }

      }
      // The cursor ends in the cell at the original row and column and tunnels into it.
      eq.getECursor().setBox(table.getChild(hrztlCsrPos).getChild(vtclCsrPos));
      eq.getECursor().tunnel();
    } else {

      eq.insertBox(clipboard);
    }
  }

  /**
   * Climbs from the given box to the nearest MTd. The cell's id is its column, its parent row's id
   * is the row, and the row's parent is the table. Returns null when no MTd is found before the
   * parent chain ends.
   */
  private Object[] inMatrix(Box box) {
    if (box == null) {
      return null;
    }
    if (box instanceof MTd) {
      Object[] returnObjects = new Object[5];
      returnObjects[1] = new Integer(box.getBoxID());
      returnObjects[0] = new Integer(box.getParent().getBoxID());
      returnObjects[2] = new Integer(box.getParent().getParent().
                                     getNumChildren());
      returnObjects[3] = new Integer(box.getParent().getNumChildren());
      returnObjects[4] = box.getParent().getParent();
      return returnObjects;
    } else {
      return inMatrix(box.getParent());
    }
  }

  /**
   * Called when another owner takes the system clipboard. Dropping the internal box makes the next
   * paste read the new system contents, and dropping the handle makes haveClipboard fetch it
   * again.
   */
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
    systemClipboard = null;
    this.clipboard = null;
  }


  /**
   * Also clears the undo history, so Undo is disabled along with it.
   */
  public void resetClipboard() {
    if (eq != null) {
      eq.clearUndoInfo();
    }
    clipboard = null;
    disableUndoMenu();
  }

  public Clipboard getSystemClipboard() {
    if (haveClipboard()) {
      return systemClipboard;
    }
    return null;
  }
  
  /**
   * Fetches the toolkit clipboard once and caches it. Before the first fetch, a permission is
   * requested according to vendor; a refusal under VENDOR_NETSCAPE only shows a message, and the
   * fetch is still tried. A SecurityException returns false and leaves the handle null, so the
   * next call tries again.
   */
  protected boolean haveClipboard() {
    if (systemClipboard == null) {
      switch (vendor) {
      case VENDOR_NETSCAPE:
        try {
          PrivilegeManager.enablePrivilege(
            "UniversalSystemClipboardAccess");
        } catch (Exception e) {
          showMessageBox(
            "User denied access to system clipboard.", "Error", 
              JOptionPane.ERROR_MESSAGE);
        }
        break;
      case VENDOR_MICROSOFT:
        PolicyEngine.assertPermission(PermissionID.UI);
        break;
      case VENDOR_OTHER:
      default:
        break;
      }
      
      try {
        systemClipboard = getToolkit().getSystemClipboard();
      } catch (java.lang.SecurityException ex) {
        return false;
      }
    }

    if (systemClipboard != null) {
      return true;
    }
    return false;
  }

  public void enableUndoMenu() {
    if (contextMenu != null) {
      contextMenu.enableUndoMenu();
    }

  }

  public void disableUndoMenu() {
    if (contextMenu != null) {
      contextMenu.disableUndoMenu();
    }

  }

  public void enablePasteMenu() {

    if (contextMenu != null) {
      contextMenu.enablePasteMenu();
    }

  }

  public void disablePasteMenu() {

    if (contextMenu != null) {
      contextMenu.disablePasteMenu();
    }
  }

  public void disableAllMenus() {}
  public void enableAllMenus() {}

  public void updateAll() {
    updateMenu();
  }
  public void updateProperties() {}

  /**
   * Cut and Copy follow whether anything is selected; Paste and Undo are switched by other
   * methods.
   */
  public void updateMenu() {
    if (contextMenu != null) {
      if (!eq.haveSelection) {
        contextMenu.disableCutMenu();
        contextMenu.disableCopyMenu();
      } else {
        contextMenu.enableCutMenu();
        contextMenu.enableCopyMenu();
      }
    }
  }

  public void showStatusline(String prompt) {
    setPromptString(prompt);
  }

  /**
   * Redraws and repaints the equation, refreshes the context menu and repaints the panel; does
   * nothing while eq is null.
   */
  public void repaintAll() {
    if (eq != null) {
      repaintEquation();
      updateAll();
      repaint();
    }
  }

  public void repaintEquation() {
    if (eq != null) {
      eq.redraw();
      eq.repaint();
    }
  }

  /**
   * The data-reset flag is set only around the redraw and cleared again.
   */
  public void forceRepaintEquation() {
    if (eq != null) {
      eq.setDataReset(true);
      repaintEquation();
      eq.setDataReset(false);
    }
  }

  public void renewFocus() {
    if (eq != null) {
      eq.requestFocusInWindow();
    }
  }


  /**
   * Empty means the top child is an MRow with no children or with a single Template; root must
   * already have a child.
   */
  public boolean isEquationEmpty() {
    Box child = eq.root.getChild(0);

    if (child instanceof MRow) {
      if (child.getNumChildren() == 0) {
        return true;
      } else {
        if (child.getNumChildren() == 1 &&
            child.getChild(0) instanceof Template) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Descends through chains of single-child MRows; an empty top row, or a chain ending in an empty
   * MRow, is not selectable. For example, MRow(MRow(MRow())) gives false, while a top MRow holding
   * one identifier gives true, as does a top child that is not an MRow.
   */
  public boolean isEquationSelectable() {
    Box child = eq.root.getChild(0);

    if (child instanceof MRow) {
      if (child.getNumChildren() == 0) {
        return false;
      }

      if (child.getNumChildren() == 1) {
        child = child.getChild(0);

        while (child instanceof MRow && child.getNumChildren() == 1) {
          child = child.getChild(0);
        }

        if (child instanceof MRow && child.getNumChildren() == 0) {
          return false;
        }
      }
    }

    return true;
  }

  public void processCommandID(int id) {
    processCommandID(id, "");
  }

  public void processCommandID(int id, char c) {
    processCommandID(id, (new Character(c)).toString());
  }

  /**
   * ProcessCommand.process handles every id first; the switch then adds the panel-level actions,
   * so the ids listed here get both.
   */
  public void processCommandID(int id, String modifier) {
    ProcessCommand.process(id, modifier, eq, this);

    switch (id) {
    case 65:
      // The palette is created on first use with the owning Frame or Dialog as parent, and is only
      // shown again after that.
      if(symbolPaletteDialog == null) {
        if(window instanceof Frame) {
          symbolPaletteDialog = new SymbolPaletteDialog(this, (Frame) window);
        } else if(window instanceof Dialog) {
          symbolPaletteDialog = new SymbolPaletteDialog(this, (Dialog) window);
        }
        symbolPaletteDialog.pack();
      }
      symbolPaletteDialog.show();
      break;
    case 112:
      eqCut();
      break;
    case 113:
      eqCopy();
      break;
    case 114:
      eqPaste();
      break;
    case 115:
      eqUndo();
      break;
    case 116:
      eqMagnify();
      break;
    case 117:
      eqShrink();

      break;
    case 118:
      eqValidate();
      break;
    case 119:
      launchHelp(getMainJavaHelpID());
      break;
    case 212:
      eqSelectAll();
      break;
    case 140:
      showAboutBox();
      break;
    }
  }

  /**
   * Inserts only into a cursor box of type 2, after at least one character, and not directly after
   * another combining character; each refusal shows a 5-second prompt and returns false. On
   * success the cursor moves past the new character. Passing undoable as false lets
   * insertBoxAtCursor insert inside its own undo step.
   */
  public boolean insertCombining(String combining, boolean undoable) {
    boolean inserted = false;
    Box box = eq.getECursor().getBox();
    int pos = eq.getECursor().getPositionInBox();

    if (box.type == 2) {
      if (pos > 0) {
        if (!BoxUtilities.isCombining(box.getData(pos - 1))) {
          if (undoable) {
            eq.storeUndoInfo();
          }
          box.insertData(combining, pos);
          eq.getECursor().setPositionInBox(pos + 1);
          repaintAll();
          renewFocus();
          inserted = true;
        } else {
          setPromptString("Only one combining character at a time is allowed",
                          5000);
        }
      } else {
        setPromptString("Combining characters can only be inserted " +
                        "after a regular character", 5000);
      }
    } else {
      setPromptString("Combining characters can only be inserted " +
                      "in token boxes", 5000);
    }
    return inserted;
  }

  public boolean insertCombining(String combining) {
    return insertCombining(combining, true);
  }

  public void insertBoxFromToolbar(Box box) {
    insertBoxFromToolbar(box, false);
  }

  /**
   * Leaves syntax mode before inserting, so the box lands in the real tree; tree normalisation is
   * off for toolbar boxes.
   */
  public void insertBoxFromToolbar(Box box, boolean replaceSelection) {
    if (syntaxFlag) {
      returnToNormalMode();
    }
    insertBoxAtCursor(box, replaceSelection, false);
    repaintAll();
    renewFocus();
  }

  public void gotoTemplate() {
    eq.gotoCurrentTemplate();
    repaintAll();
    renewFocus();
  }

  /**
   * Ctrl takes precedence over Meta, F1 opens help through command 119, and Alt+F4 under a Windows
   * OS name exits the whole JVM. Of the remaining keys, only control and unassigned characters,
   * such as arrow keys, reach the input handler here, with CHAR_UNDEFINED; printable characters
   * come through processKeyType.
   */
  public void processKeyPress(int keyCode, char keyChar, boolean shiftDown,
                              boolean altDown, boolean ctrlDown, boolean metaDown) {
    if (syntaxFlag) {
      returnToNormalMode();
    }

    if (ctrlDown) {
      processControlShortcut(keyCode, shiftDown);
    } else if (metaDown) {
      processMetaShortcut(keyCode);
    } else if (keyCode == KeyEvent.VK_F1) {
      processCommandID(119);
    } else if (keyCode == KeyEvent.VK_F4 && altDown &&
               SystemInfo.OS_NAME.startsWith("windows")) {
      System.exit(0);
    } else if (Character.getType(keyChar) == Character.CONTROL ||
               Character.getType(keyChar) == Character.UNASSIGNED) {
      ih.processEvent(keyCode, KeyEvent.CHAR_UNDEFINED, shiftDown);
    }
  }

  public void processKeyType(char keyChar, boolean shiftDown, boolean altDown,
                             boolean ctrlDown, boolean metaDown) {
    if (syntaxFlag) {
      returnToNormalMode();
    }

    if (!ctrlDown && !metaDown) {
      if (Character.getType(keyChar) == Character.CONTROL ||
          Character.getType(keyChar) == Character.UNASSIGNED) {
      } else {
        // Printable characters are passed on with key code VK_UNDEFINED, so they are not handled
        // twice alongside processKeyPress.
        ih.processEvent(KeyEvent.VK_UNDEFINED, keyChar, shiftDown);
      }
    }
  }

  /**
   * Returns false for keys it does not bind, and for '-' or '6' without Shift. Several keys share
   * an action: Ctrl+0, Ctrl+9 and Ctrl+Shift+P insert parentheses, Ctrl+U and Ctrl+Z both undo,
   * Ctrl with Left or comma shrinks, and Ctrl with Right or period magnifies. Template insertions
   * pass replaceSelection true, so a selection is placed into the new template.
   */
  protected boolean processControlShortcut(int keyCode, boolean shiftDown) {
    boolean returnValue = true;
    switch (keyCode) {
    case KeyEvent.VK_A:
      eqSelectAll();
      break;
    case KeyEvent.VK_X:
      eqCut();
      break;
    case KeyEvent.VK_C:
      eqCopy();
      break;
    case KeyEvent.VK_V:
      eqPaste();
      break;
    case KeyEvent.VK_T:
      insertBoxFromToolbar(Template.makeMText(eq.getECursor().getParent()), true);
      break;

    case KeyEvent.VK_R:
      if (shiftDown) {
        insertBoxFromToolbar(Template.makeMRoot(eq.getECursor().getParent(), eq), true);
      }
      else {
        insertBoxFromToolbar(Template.makeMRow(eq.getECursor().getParent(), eq), true);
      }
      break;

    case KeyEvent.VK_F:
    case KeyEvent.VK_SLASH:
      insertBoxFromToolbar(Template.makeMFrac(eq.getECursor().getParent(), eq), true);
      break;

    case KeyEvent.VK_0:
    case KeyEvent.VK_9:
      insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(), eq), true);
      break;

    case KeyEvent.VK_Q:
      if (shiftDown) {
        insertBoxFromToolbar(Template.makeMSqrt(eq.getECursor().getParent(), eq), true);
      }
      else {
        eqQuit();
      }
      break;
    case KeyEvent.VK_LEFT:
    case KeyEvent.VK_COMMA:
    case MS_COMMA:
      eqShrink();
      break;
    case KeyEvent.VK_MINUS:
    case MS_UNDERSCORE:
      if (shiftDown) {
        insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(), eq), true);
      } else {
        returnValue = false;
      }
      break;
    case KeyEvent.VK_RIGHT:
    case KeyEvent.VK_PERIOD:
    case MS_PERIOD:
      eqMagnify();
      break;
    case KeyEvent.VK_END:
      eq.getECursor().moveEquationEnd();
      repaintAll();
      break;
    case KeyEvent.VK_HOME:
      eq.getECursor().moveEquationHome();
      repaintAll();
      break;
    case KeyEvent.VK_S:
      eqSave();
      break;
    case KeyEvent.VK_O:
      eqOpen();
      break;
    case KeyEvent.VK_N:
      eqNew();
      break;
    case KeyEvent.VK_M:
      processCommandID(222);
      break;
    case KeyEvent.VK_P:
      if (shiftDown) {
        insertBoxFromToolbar(Template.makeParen(eq.getECursor().getParent(), eq), true);
      }
      else {
        insertBoxFromToolbar(Template.makeMSup(eq.getECursor().getParent(), eq), true);
      }
      break;

    case KeyEvent.VK_6:
      if (shiftDown) {
        insertBoxFromToolbar(Template.makeMSup(eq.getECursor().getParent(), eq), true);
      } else {
        returnValue = false;
      }
      break;

    case KeyEvent.VK_U:
      eqUndo();
      break;
    case KeyEvent.VK_H:
    case KeyEvent.VK_J:
    // H adds a superscript, L a subscript and J both. An empty MRow or MTd under the cursor beeps
    // instead. The cursor box becomes the base: it is highlighted, so insertBoxFromToolbar moves
    // it into the template.
    case KeyEvent.VK_L:{
      Box b = eq.getECursor().getBox();
      String name = b.getClass().getName();
      if (name.equals("welmefen.schema.MRow") || name.equals("welmefen.schema.MTd")) {
        if (b.getNumChildren() == 0) {
          Toolkit.getDefaultToolkit().beep();
          break;
        }
      }
      MSubsup st;
      if (keyCode == KeyEvent.VK_H) {
        st = Template.makeMSup(eq.getECursor().getParent(), eq);
      }
      else if (keyCode == KeyEvent.VK_L) {
        st = Template.makeMSub(eq.getECursor().getParent(), eq);
      }
      else {
        st = Template.makeMSubsup(eq.getECursor().getParent(), eq);
      }
      // When the cursor box is an MO holding U+2061, that MO is removed, and the box before it is
      // highlighted as the base instead.
      if (b instanceof MO && b.getUData().equals("\u2061")) {
        Box p = b.getParent();
        Box c = p.getChild(b.getBoxID() - 1);
        p.removeChildAt(b.getBoxID());
        eq.getECursor().highlight(c);
      }
      else {
        eq.getECursor().highlight(b);
      }
      insertBoxFromToolbar(st, true);
    }
    break;
    case KeyEvent.VK_B:
      insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(), eq), true);
      break;
    case KeyEvent.VK_Y:
      insertBoxFromToolbar(Template.makeMStyle(eq.getECursor().getParent(), eq), true);
      break;

    case KeyEvent.VK_I:
      insertBoxFromToolbar(Template.makeDefiniteIntegral(eq.getECursor().getParent(), eq), true);
      break;

    case KeyEvent.VK_Z:
      eqUndo();
      break;

    case KeyEvent.VK_OPEN_BRACKET:
    case KeyEvent.VK_BRACELEFT:
      charUngroup();

      break;
    case KeyEvent.VK_CLOSE_BRACKET:
    case KeyEvent.VK_BRACERIGHT:
      charGroup();

      break;
    default:
      returnValue = false;
    }
    return returnValue;
  }

  /**
   * Active only when the OS name starts with "mac"; it offers the file, clipboard and undo actions
   * but no template shortcuts.
   */
  protected void processMetaShortcut(int keyCode) {
    if (SystemInfo.OS_NAME.startsWith("mac")) {
      switch (keyCode) {
      case KeyEvent.VK_A:
        eqSelectAll();
        break;
      case KeyEvent.VK_C:
        eqCopy();
        break;
      case KeyEvent.VK_N:
        eqNew();
        break;
      case KeyEvent.VK_O:
        eqOpen();
        break;
      case KeyEvent.VK_S:
        eqSave();
        break;
      case KeyEvent.VK_Z:
        eqUndo();
        break;
      case KeyEvent.VK_V:
        eqPaste();
        break;
      case KeyEvent.VK_W:
      case KeyEvent.VK_Q:
        eqQuit();
        break;
      case KeyEvent.VK_X:
        eqCut();
        break;
      }
    }
  }


  /**
   * Each of these string getters delegates to getFormattedMathML with fixed eqStyle and format
   * codes; each content variant differs from its partner only in eqStyle 2.
   */
  public String getURLEncodedMathML() {
    return getFormattedMathML(0, 2, false, "", 0);
  }


  public String getURLEncodedContentMathML() {
    return getFormattedMathML(2, 2, false, "", 0);
  }


  /**
   * escapeAll is switched on only for this call and switched off again afterwards, so other
   * serialisations are unaffected.
   */
  public String getDoubleEscapedMathML() {
    eq.escapeAll = true;
    String retStr = getFormattedMathML(0, 1, false, "", 0);
    eq.escapeAll = false;
    return retStr;
  }


  public String getDoubleEscapedContentMathML() {
    eq.escapeAll = true;
    String retStr = getFormattedMathML(2, 1, false, "", 0);
    eq.escapeAll = false;
    return retStr;
  }


  public String getPackedMathML() {
    return getFormattedMathML(0, 1, false, "", 0);
  }


  public String getPackedContentMathML() {
    return getFormattedMathML(2, 1, false, "", 0);
  }


  /**
   * The final false serialises the whole equation; getFormattedMathMLSelection passes true to
   * serialise the selection only.
   */
  public String getFormattedMathML(int eqStyle, int format,
                                   boolean mathmlTag, String prefix, int bfs) {
    return eq.getFormattedMathML(eqStyle, format, mathmlTag, prefix, bfs, false);
  }


  public String getFormattedMathMLSelection(int eqStyle, int format,
                                            boolean mathmlTag, String prefix, int bfs) {
    return eq.getFormattedMathML(eqStyle, format, mathmlTag, prefix, bfs, true);
  }

  public String getMathML() {
    return getFormattedMathML(0, 0, false, "", 0);
  }

  public String getContentMathML() {
    return getFormattedMathML(2, 0, false, "", 0);
  }


  public String getSelection() {
    return getFormattedMathMLSelection(0, 0, false, "", 0);
  }


  public String getContentSelection() {
    return getFormattedMathMLSelection(2, 0, false, "", 0);
  }


  /**
   * Returns the zoomed size, so at the default 150 a base of 24 reads as 36.
   */
  public int getPointSize() {
    return getScreenFontSize();
  }

  /**
   * Snaps the requested size and resets zoom to the 100 entry via setScreenFontSize; the equation
   * itself is updated only after initEQ has run.
   */
  public void setPointSize(int point) {
    int ptSz = getZoomFactor() * pointSize;
    setScreenFontSize(convertPointSize(point));

    if (eqInitialized && pointSize != ptSz) {
      eq.setPointSize(pointSize);

      eq.setZoomFactor(getZoomFactor());
    }
  }


  public int getBaseFontSize() { return pointSize; }
  public void setBaseFontSize(int newPointSize) {
    this.pointSize = newPointSize;
  }

  /**
   * Integer division truncates: zoom 67 and base 10 give 670/100 = 6.
   */
  public int getScreenFontSize() {
    return zoomTable[zoomIndex] * pointSize / 100;
  }

  /**
   * The given size becomes the base and zoom returns to the 100 entry, so getScreenFontSize then
   * equals the given size.
   */
  public void setScreenFontSize(int screenFontSize) {
    this.pointSize = screenFontSize;
    zoomIndex = getOriginalSizeIndex();
  }

  /**
   * Turning off restores the real tree only if the copy is shown, and turning on while already on
   * does nothing. Otherwise the selection is cleared, the copy becomes root, the cursor moves to
   * its peer in the copy, the copy's backgrounds are stripped and the validator runs. An error
   * registers a message on the failing box, beeps and shows its text for 5 seconds.
   */
  public void highlightSyntax(boolean syntaxOn) {
    if (!syntaxOn) {
      if (syntaxFlag) {
        returnToNormalMode();
        repaintAll();
        renewFocus();
      }

      return;
    }

    if (syntaxFlag) {
       return;

    }


    if (eq.haveSelection) {
      eq.root.clearSelection();

    }

    // validate a copy so the original tree can be restored afterwards
    safeRoot = eq.root;
    eq.setRoot(eq.root.getCopy(), new ContentBox(eq));

    // The cursor must point into the tree being displayed, so its box is mapped to the matching
    // box of the copy, keeping its position.
    Box peerInCopy = BoxUtilities.findPeerInTree(
        safeRoot, eq.root, eq.getECursor().getBox());
    eq.getECursor().setBox(peerInCopy, eq.getECursor().getPositionInBox());

    eq.initBG(Color.white);
    clearBackground(eq.root);

    String message = null;

    try {
      P2CConverter.validateSyntax(eq);
      syntaxOK = true;
      message = "Syntax OK";
    } catch (TNormalizationException ex) {
      eq.registerMessage(new Message(ex.getBox(), ex.getString()));

      syntaxOK = false;
      message = ex.getString();
    } catch (P2CConverterException e) {
      eq.registerMessage(new Message(e.getBox(), e.getString()));

      syntaxOK = false;
      message = e.getString();
    }

    if (!syntaxOK) {
      Toolkit.getDefaultToolkit().beep();
    }
    setPromptString(message, 5000);

    repaintAll();

    renewFocus();

    // Set last, so nothing above sees the validation state as active.
    syntaxFlag = true;
  }

  /**
   * Uses the current zoomed size converted from internal to screen DPI, on a white background.
   */
  public Image getEquationImage() {
    return getEquationImage(BoxUtilities.internalToScreenDPI(getScreenFontSize()),
                            "#ffffff");
  }

  public Image getEquationImage(int targetFontSize) {
    return getEquationImage(targetFontSize, "#ffffff");
  }

  public Image getEquationImage(int targetFontSize, String back) {
    return getEquationImage(targetFontSize, 0, "black", back, "left", "top",
                            0, 0, 0, 0);
  }

  /**
   * Forwards every layout option to the equation; the two arguments between back and valign are
   * fixed here.
   */
  public Image getEquationImage(int targetFontSize, int dpi, String fore,
                                String back, String valign, String halign,
                                int lmargin, int ypad, int width,
                                int borderwidth) {
    return eq.getEquationImage(targetFontSize, dpi, fore, back, 0, false,
                               valign, halign, lmargin, ypad, width, borderwidth);
  }

  /**
   * Replaces the root and parses straight into the markup root, without normalising, collecting
   * templates or placing the cursor; any exception yields false.
   */
  protected boolean setMathMLSourceOnly(String mathml) {
    try {
      eq.setRoot(new Box(eq), new ContentBox(eq));
      eq.initFG();
      eq.initBG();

      if (errH == null) {
        errH = new ErrorHandler(myColor);
      }

      parser.parse(mathml, null, eq.markupRoot, errH);

      return true;
    } catch (ParseException e) {
      return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean initDesignViewMathML(String mathml) {
    return initDesignViewMathML(mathml, true);
  }

  /**
   * Not undoable, and keepData is false. Once the equation is shown, revalidate true repaints,
   * takes focus and marks the equation untainted, while false only marks it tainted.
   */
  public boolean initDesignViewMathML(String mathml, boolean revalidate) {
    boolean returnVal = setMathMLInternal(mathml, false, false);
    if (eqShown) {
      if (revalidate) {
        repaintAll();
        renewFocus();
        eq.setTainted(false);

      } else {
        eq.setTainted(true);
      }
    }

    return returnVal;
  }

  public boolean setMathML(String mathml) {
    return setMathML(mathml, false);
  }


  /**
   * Undoable. keepData true marks the equation tainted, as an edit; false marks it clean, as a
   * fresh load. The taint flag is set even when the markup was only stored for later.
   */
  public boolean setMathML(String mathml, boolean keepData) {
    boolean returnVal = setMathMLInternal(mathml, keepData, true);

    if (eqShown) {
      repaintAll();
      renewFocus();
    }

    if (keepData) {
      eq.setTainted(true);
    } else {
      eq.setTainted(false);
    }

    return returnVal;
  }

  /**
   * Parses the markup into a fresh root, then normalises it so root has exactly one child, an MRow
   * or an MStyle, and places the cursor. A ParseException loads EMPTY_EQUATION instead, through
   * this same method without undo, and returns false; other exceptions print and return false.
   */
  protected boolean setMathMLInternal(String mathml, boolean keepData,
                                      boolean undoable) {

    // before the equation is shown the markup is only remembered
    if (!eqShown) {
      mathmlString = mathml;
      return true;
    }

    String mathmlWithoutGlyphAlt = CharFilter.filterIn(mathml);

    try {
      // Undo state is stored before the root is replaced, so the combining-character check below
      // can undo back to the old tree.
      if (undoable) {
        eq.storeUndoInfo();
      }

      eq.root.clearSelection();
      eq.clearCursorPIInfo();
      eq.setRoot(new Box(eq), new ContentBox(eq));



      eq.initBG();
      eq.initFG();

      if (errH == null) {
        errH = new ErrorHandler(myColor);
      }

      parser.parse(mathmlWithoutGlyphAlt, null, eq.markupRoot, errH);

      // With keepData set, markup whose content is a lone combining character is refused, because
      // it has no base character to attach to.
      if (keepData) {
        if (getCombiningChar(eq.root) != null) {
          setPromptString("Combining characters can only be inserted " +
                          "after a regular character", 5000);
          eq.undo();
          return false;
        }
      }

      // A parse that produced no child gets an empty MRow, which takes over root's text nodes;
      // reverse video is copied when root itself was selected.
      if (eq.root.getNumChildren() == 0) {
        MRow row = new MRow(eq.root);
        eq.root.addChild(row);

        for (int i = 0; i < eq.root.getNumTextNodes(); i++) {
          row.addTextNode(eq.root.getTextNode(i));
        }
        eq.root.removeAllTextNodes();

        if (eq.haveSelection && eq.root.isReverseVideo()) {
          row.setReverseVideo(true);
        }

      } else if (eq.root.getNumChildren() > 1 ||
                 !eq.root.getChild(0).getClass().getName().equals(
                     "welmefen.schema.MRow") &&
                 !eq.root.getChild(0).getClass().getName().equals(
                     "welmefen.schema.MStyle")) {

        // More than one child, or a single child that is neither MRow nor MStyle, is wrapped into
        // a new MRow along with root's text nodes, so root ends with exactly one child.
        MRow row = new MRow(eq.root);

        for (int i = 0; i < eq.root.getNumChildren(); i++) {
          row.addChild(eq.root.getChild(i));
        }
        eq.root.removeAllChildren();
        eq.root.addChild(row);

        for (int i = 0; i < eq.root.getNumTextNodes(); i++) {
          row.addTextNode(eq.root.getTextNode(i));
        }
        eq.root.removeAllTextNodes();

        if (eq.haveSelection) {
          Normalizer.fixReverseVideo(row);
        }
      }

      // Normalises combining characters, moves the cursor to the end of its box's data, then adds
      // and strips wrappers, in that order.
      Normalizer.fixCombining(eq.root);
      eq.getECursor().setPositionInBox(eq.getECursor().getBox().getDataLength());
      Normalizer.insertWrappers(eq.root);
      Normalizer.stripWrappers(eq.root, true);

      // The template list is rebuilt from the new tree, so template navigation does not refer to
      // boxes of the old one.
      eq.removeAllTemplates();
      eq.addAllTemplates(eq.root);
      eq.root.checkTextNodesRecursive();


      // With a selection, the cursor goes to the rightmost selected box, or to the last child of
      // the top row when root or that row is selected; an unselectable equation drops the
      // selection and sends the cursor to the end.
      if (eq.haveSelection) {
        if (isEquationSelectable()) {
          if (eq.rightmostSelection == eq.root || eq.rightmostSelection == eq.root.getChild(0)) {
            eq.getECursor().setBox(eq.root.getChild(0).getLastChild());
          } else {
            eq.getECursor().setBox(eq.rightmostSelection);
          }
        } else {
          eq.root.clearSelection();
          placeCursorAtEnd();
        }
      } else if (eq.getCursorOwner() != null) {
        // Otherwise the cursor is restored relative to the recorded owner box. Root gives the
        // beginning or the end, an align group or mark moves to a neighbouring sibling, and in
        // other cases a cursor at the start goes to the matching text node, the previous sibling
        // or the owner's start.
        eq.getCursorOwner().setReverseVideoRecursive(false);
        Cursor c = eq.getECursor();
        Box owner = eq.getCursorOwner();

        if (owner == eq.root) {
          if (eq.isCursorAtBegin()) {
            placeCursorAtBegin();
          } else {
            placeCursorAtEnd();
          }
        } else if (owner instanceof MAlignGroup || owner instanceof MAlignMark) {
          Box box = owner.getNextSibling(false);
          if (box != null) {
            c.setBox(box);
            c.setAtBegin(true);
          } else {
            box = owner.getPreviousSibling(false);
            if (box != null) {
              c.setBox(box);
            }
          }
        } else {
          if (eq.isCursorAtBegin() || eq.getCursorPosInOwner() == 0) {
            Box parent = owner.getParent();
            Box prev = owner.getPreviousSibling(false);
            TextNode tn = null;
            if (parent != null && parent.canDisplayTextNode()) {
              int numTexts = parent.getNumDisplayTextNodes();
              // Display text nodes are scanned from the last down; the scan stops at the first one
              // placed before the owner, and a node at the owner's own index is taken.
              for (int index = numTexts-1; index >= 0; index--) {
                TextNode t = parent.getDisplayTextNode(index);
                int pos = t.getPosInChildren();
                if (pos == owner.getBoxID()) {
                  tn = t;
                  break;
                } else if (pos < owner.getBoxID()) {
                  break;
                }
              }
            }
            if (tn != null) {
              c.setBox(tn);
            } else if (prev != null) {
              c.setBox(prev);
            } else {
              c.setBox(owner);
              c.setAtBegin(true);
            }
          } else {
            c.setBox(owner);
          }
        }

        // Inside an MAction of action type TOOLTIP, the cursor is kept within the active child. It
        // jumps to that child if it sits elsewhere.
        Box action = BoxUtilities.findAncestor(c.getBox(), "welmefen.schema.MAction");
        if (action != null
            && ( (MAction) action).getActionType() == MAction.TOOLTIP) {
          Box b = ( (MAction) action).getActiveChild();
          if (!BoxUtilities.hasChildInTree(b, c.getBox())) {
            c.setBox(b);
          }
        }
        if (eq.getCursorPosInOwner() > 0) {
          c.setPositionInBox(eq.getCursorPosInOwner());
        }

        // A box that cannot take insertion is entered repeatedly, from the start or the end to
        // match the cursor's side, until a valid insertion point or a box without children is
        // reached.
        if (!BoxUtilities.isValidInsertionPoint(c.getBox())) {
          if (c.isAtBegin()) {
            c.enter(false);
            while (!BoxUtilities.isValidInsertionPoint(c.getBox())
                && c.getBox().getNumChildren() != 0) {
              c.enter(false);
            }
          } else {
            c.enter(true);
            while (!BoxUtilities.isValidInsertionPoint(c.getBox())
                && c.getBox().getNumChildren() != 0) {
              c.enter(true);
            }
          }
        }

        // atTop is set only when the cursor sits on the top row itself.
        if (c.getBox() == eq.root.getChild(0)) {
          eq.setAtTop(true);
        } else {
          eq.setAtTop(false);

        }
      } else if (eq.getNumTemplates() > 0) {

        // Without owner information, the first template receives the cursor; failing that,
        // keepData places it at the end and a fresh load at the beginning.
        eq.setCurrentTemplateIndex(0);
        eq.gotoCurrentTemplate();

        eq.setAtTop(false);
      } else if (keepData) {
        placeCursorAtEnd();
      } else {
        placeCursorAtBegin();
      }

      
      
      // A cursor inside an MPhantom switches that phantom into edit mode.
      Box phantom = BoxUtilities.findAncestor(eq.getECursor().getBox(),
                                              "welmefen.schema.MPhantom");
      if(phantom != null){
        ((MPhantom)phantom).setEditMode(true);
      }
      correctMathNode();

      return true;
    } catch (ParseException e) {
      // Loads the empty equation in place of the bad markup, with keepData and undo both false, so
      // no further undo entry is made.
      setMathMLInternal(EMPTY_EQUATION, false, false);
      return false;
    } catch (Exception e) {
      e.printStackTrace();
      return false;

    }
  }


  public void insertMathMLAtCursor(String mathml) {
    insertMathMLAtCursor(mathml, false);
  }

  /**
   * Exceptions are printed, not thrown, so callers see no failure; the returned box is dropped.
   */
  public void insertMathMLAtCursor(String mathml, boolean replaceSelection) {
    try {
      eqInsert(mathml, replaceSelection);
    } catch (Exception ex) {
      System.out.println("Problem with JavaScript insertMathMLAtCursor call:" +
                         ex);
      ex.printStackTrace();
    }
  }


  /**
   * Measures with padding 1 and baseline alignment, then restores both; generatingImage is set
   * only during the measurement.
   */
  public int getAppletHeight() {
    int oldpadding = eq.getPadding();
    String oldvalign = eq.getVAlign();
    eq.setPadding(1);
    eq.setVAlign("baseline");
    eq.generatingImage = true;

    int ph = eq.getPreferredHeight();

    eq.setPadding(oldpadding);
    eq.setVAlign(oldvalign);
    eq.generatingImage = false;
    return ph;
  }

  /**
   * The same measurement at a given size and 100% zoom. The tree is laid out before measuring and
   * again after the old size and zoom return, so the on-screen layout is current again.
   */
  public int getAppletHeight(int fontsize) {
    int oldfontsize = eq.getPointSize();
    int oldzoom = eq.getZoomFactor();
    int oldpadding = eq.getPadding();
    String oldvalign = eq.getVAlign();

    eq.setPointSize(fontsize);
    eq.setZoomFactor(100);
    eq.setPadding(1);
    eq.setVAlign("baseline");
    eq.generatingImage = true;
    eq.root.layout();

    int ph = eq.getPreferredHeight();

    eq.setPointSize(oldfontsize);
    eq.setZoomFactor(oldzoom);

    eq.setPadding(oldpadding);
    eq.setVAlign(oldvalign);
    eq.generatingImage = false;
    eq.root.layout();
    return ph;
  }


  /**
   * Like getAppletHeight, but with padding 0 and the current alignment.
   */
  public int getPreferredHeight() {
    int oldpadding = eq.getPadding();

    eq.setPadding(0);
    eq.generatingImage = true;

    int ph = eq.getPreferredHeight();
    eq.setPadding(oldpadding);
    eq.generatingImage = false;

    return ph;
  }


  public int getPreferredHeight(int fontsize) {
    int oldfontsize = eq.getPointSize();
    int oldzoom = eq.getZoomFactor();
    int oldpadding = eq.getPadding();

    eq.setPointSize(fontsize);
    eq.setZoomFactor(100);
    eq.setPadding(0);
    eq.generatingImage = true;
    eq.root.layout();

    int ph = eq.getPreferredHeight();
    eq.setPointSize(oldfontsize);
    eq.setZoomFactor(oldzoom);
    eq.setPadding(oldpadding);

    eq.generatingImage = false;
    eq.root.layout();
    return ph;
  }


  public int getPreferredWidth() {
    int oldpadding = eq.getPadding();

    eq.setPadding(0);

    int pw = eq.getPreferredWidth();
    eq.setPadding(oldpadding);
    return pw;
  }


  /**
   * With no line breaks a plain layout suffices; otherwise a full redraw is used, both before
   * measuring and after restoring.
   */
  public int getPreferredWidth(int fontsize) {
    int oldfontsize = eq.getPointSize();
    int oldzoom = eq.getZoomFactor();
    int oldpadding = eq.getPadding();

    eq.setPointSize(fontsize);
    eq.setZoomFactor(100);
    eq.setPadding(0);
    if (eq.breaks.size() == 0) {
      eq.root.layout();
    } else {
      eq.redraw();
    }

    int pw = eq.getPreferredWidth();
    eq.setPointSize(oldfontsize);
    eq.setZoomFactor(oldzoom);
    eq.setPadding(oldpadding);
    if (eq.breaks.size() == 0) {
      eq.root.layout();
    } else {
      eq.redraw();
    }

    return pw;
  }

  /**
   * Reads the ascent from the last layout, so it reflects the current size and zoom.
   */
  public int getPreferredAscent() {
    return eq.root.getAscent();
  }


  public int getPreferredAscent(int fsize) {
    int oldfontsize = eq.getPointSize();
    int oldzoom = eq.getZoomFactor();
    eq.setPointSize(fsize);
    eq.setZoomFactor(100);
    eq.root.layout();

    int ascent = eq.root.getAscent();
    eq.setPointSize(oldfontsize);
    eq.setZoomFactor(oldzoom);
    eq.root.layout();
    return ascent;
  }

  public Equation getMathMLDocument() {
    return eq;
  }

  /**
   * The flag is not read; the selection is serialised with eqStyle 1 and format 0.
   */
  protected String getMathMLTags(boolean selectionOnly) {
    return getFormattedMathMLSelection(1, 0, false, "", 0);
  }


  /**
   * Cuts the first math element out of clipboard text, keeping a namespace prefix. For "x
   * <m:math>a</m:math> y" the '<' is found, "math" follows a ':' with only letters before it, so
   * the prefix is "m:" and the result ends with "</m:math>". Returns null when no '<' precedes
   * "math" or no closing tag follows.
   */
  private String extractMathML(String clipMathML) {
    String mathmlString = null;
    int mathPos, p1, p;
    String prefix = "";
    boolean hasPrefix;
    p1 = clipMathML.indexOf("<");
    mathPos = clipMathML.indexOf("math", p1);
    if (p1 >= 0 && mathPos > p1) {
      // a namespace prefix such as "m:" sits between '<' and "math"
      hasPrefix = true;
      if (clipMathML.charAt(mathPos - 1) != ':') {
        hasPrefix = false;
      }
      for (int i = p1 + 1; i < mathPos - 1; i++) {
        if (!Character.isLetter(clipMathML.charAt(i))) {
          hasPrefix = false;
        }
      }
      if (hasPrefix) {
        prefix = clipMathML.substring(p1 + 1, mathPos);
      }
      String sTemp = clipMathML.substring(p1);
      String rTemp = "</" + prefix + "math>";
      p = sTemp.indexOf(rTemp);
      // The closing tag must be found after the start of the substring; when it is absent, the
      // whole text is rejected.
      if (p > 0) {
        mathmlString = sTemp.substring(0, p + rTemp.length());
      } else {
        mathmlString = null;
      }
    }
    return mathmlString;
  }


  /**
   * Snaps a size onto SIZES. From 18 to 72, a size goes down to the lower entry within a set
   * distance and up beyond it: 60 is 12 above 48 and gives 48, while 61 gives 72; 40 gives 36 and
   * 43 gives 48. From 10 to 17 it rounds down, and anything below 10, including zero or negatives,
   * gives 8.
   */
  private int convertPointSize(int point) {
    int idx;
    if (point >= 72) {
      idx = 0;
    } else if (point >= 48) {
      idx = (point - 48 <= 12) ? 1 : 0;
    } else if (point >= 36) {
      idx = (point - 36 <= 6) ? 2 : 1;
    } else if (point >= 30) {
      idx = (point - 30 <= 3) ? 3 : 2;
    } else if (point >= 24) {
      idx = (point - 24 <= 3) ? 4 : 3;
    } else if (point >= 18) {
      idx = (point - 18 <= 3) ? 5 : 4;
    } else if (point >= 16) {
      idx = 6;
    } else if (point >= 14) {
      idx = 7;
    } else if (point >= 12) {
      idx = 8;
    } else if (point >= 10) {
      idx = 9;
    } else {
      idx = 10;
    }
    return SIZES[idx];
  }


  public boolean hasSelection() {
    return eq.haveSelection;
  }

  public void clearSelection() {
    if (eq.haveSelection) {
      eq.root.clearSelection();
    }
  }

  /**
   * Root selects everything; any other box replaces the old selection. The cursor then goes to the
   * rightmost selected box, or to the last child of the top row when root or that row is the
   * rightmost.
   */
  public void highlight(Box box) {
    if (box == eq.root) {

      eq.highlightAll();
    } else {
      if (eq.haveSelection) {
        eq.root.clearSelection();
      }
      eq.getECursor().highlight(box);
    }

    if (eq.rightmostSelection == eq.root
        || eq.rightmostSelection == eq.root.getChild(0)) {
      eq.getECursor().setBox(eq.root.getChild(0).getLastChild());
    } else {
      eq.getECursor().setBox(eq.rightmostSelection);
    }
  }

  /**
   * Reads the attribute pair with keys 4 and 80 from root; any exception gives "black".
   */
  public String getEquationForeground() {
    try {
      return eq.root.getDeprecatedAttributePair((short) 4, (short) 80);
    } catch (Exception e) {
      return "black";
    }
  }


  /**
   * A name that does not resolve is ignored. Otherwise the colour is stored and, when the equation
   * exists, applied and made its initial foreground.
   */
  public void setEquationForeground(String foreground) {
    Color c = ColorDictionary.resolveColor(foreground);
    if (c == null) {
      return;
    }
    eqForeground = c;
    if (eq != null) {

      eq.setForeground(eqForeground);
      eq.initFG();
    }
  }


  /**
   * Reads the attribute pair with keys 17 and 81 from root; any exception gives "white".
   */
  public String getEquationBackground() {
    try {
      return eq.root.getDeprecatedAttributePair((short) 17, (short) 81);
    } catch (Exception e) {
      return "white";
    }
  }

  /**
   * Follows the same rule as setEquationForeground, for the background.
   */
  public void setEquationBackground(String background) {
    Color c = ColorDictionary.resolveColor(background);
    if (c == null) {
      return;

    }
    eqBackground = c;
    if (eq != null) {
      eq.setBackground(eqBackground);
      eq.initBG();
    }
  }

  public boolean getAutoItalics() {
    return autoItalics;
  }

  public void setAutoItalics(boolean autoItalics) {
    this.autoItalics = autoItalics;
    if (eq != null) {
      eq.setAutoItalics(this.autoItalics);
    }
  }

  public boolean getUpperGreekNormal() {
    return isUpperGreekNormal;
  }

  public void setUpperGreekNormal(boolean isUpperGreekNormal) {
    this.isUpperGreekNormal = isUpperGreekNormal;
    if (eq != null) {
      eq.setUpperGreekNormal(isUpperGreekNormal);
    }
  }

  public boolean getAutoStretchy() {
    return autoStretchy;
  }

  public void setAutoStretchy(boolean autoStretchy) {
    this.autoStretchy = autoStretchy;
    if (ih != null) {
      ih.setAutoStretchy(autoStretchy);
    }
  }

  public int getSpacebarBehavior() {
    return spacebarBehavior;
  }

  public void setSpacebarBehavior(int sbBehavior) {
    this.spacebarBehavior = sbBehavior;
    if (ih != null) {
      ih.setSpacebarBehavior(spacebarBehavior);
    }
  }

  public boolean getAutoFunctions() {
    return autoFunctions;
  }

  /**
   * Forwarded to both the input handler and the equation, each only while it exists.
   */
  public void setAutoFunctions(boolean autoFunctions) {
    this.autoFunctions = autoFunctions;
    if (ih != null) {
      ih.setAutoFunctions(autoFunctions);
    }
    if (eq != null) {
      eq.setAutoFunctions(autoFunctions);

    }
  }

  /**
   * True only when attribute 21 on root reads exactly "true".
   */
  public boolean getDisplayStyle() {
    if (eq.root.getAttributeAsString((short) 21).equals("true")) {
      return true;
    } else {
      return false;

    }
  }

  /**
   * Stores the string form and sets it in root's attribute environment when the equation exists.
   */
  public void setDisplayStyle(boolean style) {
    if (style) {
      displayStyle = "true";
    } else {
      displayStyle = "false";
    }
    if (eq != null) {
      eq.root.attributeEnvironment.setAttribute((short) 21, displayStyle);
    }
  }

  /**
   * Splits on commas and trims each name; StringTokenizer skips empty tokens, so "sin, cos,,tan"
   * gives three names. The list goes to Normalizer through a static call.
   */
  public void setFunctionNameList(String name) {
    StringTokenizer st = new StringTokenizer(name, ",");

    String list[] = new String[st.countTokens()];

    int k = 0;
    while (st.hasMoreTokens()) {
      list[k++] = st.nextToken().trim();
    }
    welmefen.schema.Normalizer.setFunctionNameList(list);
  }

  public void setErrorHandler(ErrorHandlerInterface e) {
    errH = e;
  }

  public void setDefaultContentHints(String hint) {
    if (eq != null) {
      eq.setDefaultContentHints(hint);
    }
  }

  /**
   * Puts the cursor before the first content of the top row: a text node positioned at 0 wins over
   * the first child. An empty row receives the cursor itself, and atTop is set.
   */
  private void placeCursorAtBegin() {

    Box topMRow = eq.root.getChild(0);
    if (topMRow.getNumChildren() > 0 ||
        topMRow.getNumDisplayTextNodes() > 0) {
      TextNode t = topMRow.getDisplayTextNode(0);
      if (t != null && t.getPosInChildren() == 0) {
        eq.getECursor().setBox(t, 0);
      } else {
        eq.getECursor().setBox(topMRow.getChild(0), 0);
      }
      eq.setAtTop(false);
    } else {
      eq.getECursor().setBox(topMRow);
      eq.setAtTop(true);
    }
  }

  /**
   * Puts the cursor after the last content: a trailing text node positioned at the child count
   * wins over the last child.
   */
  private void placeCursorAtEnd() {

    Box topMRow = eq.root.getChild(0);

    if (topMRow.getNumChildren() > 0 ||
        topMRow.getNumDisplayTextNodes() > 0) {
      int pos = topMRow.getNumChildren();
      Box b = topMRow.getChild(pos - 1);
      TextNode t = topMRow.getLastDisplayTextNode();
      if (t != null && t.getPosInChildren() == pos) {
        eq.getECursor().setBox(t);
      } else {
        eq.getECursor().setBox(b);
      }
      eq.setAtTop(false);
    } else {
      eq.getECursor().setBox(topMRow);
      eq.setAtTop(true);
    }
  }

  protected void showAboutBox() {}

  /**
   * Returns the chosen option's index, 0 for Yes and 1 for No, or JOptionPane.CLOSED_OPTION (-1)
   * when the dialog is closed; the callers here treat only 1 as No.
   */
  public int showWarningDialog(String warning) {
    Object[] options = {"Yes", "No"};
    return JOptionPane.showOptionDialog(this, warning, "Warning",
                                        JOptionPane.YES_NO_OPTION,
                                        JOptionPane.WARNING_MESSAGE,
                                        null, options, options[0]);
  }

  public void showMessageBox(String msg, String title, int type) {
    JOptionPane.showMessageDialog(this, msg, title, type);
  }

  /**
   * Reads as UTF-8, or with the platform default if that encoding is unsupported, and joins the
   * lines without separators. An IOException shows an error dialog and is rethrown.
   */
  protected String getEquationFromFile(String file) throws IOException {
    String equation = "";
    String buffer = "";
    try {
      BufferedReader in = null;
      try {
        in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      }
      catch (UnsupportedEncodingException ex) {
        in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      }
      try {
        if (in != null) {
          do {
            buffer = in.readLine();
            if (buffer != null) {
              equation += buffer;
            }
          } while (buffer != null);
        }
      } finally {
        in.close();
      }
    } catch (IOException ex) {
      showMessageBox("Can't load source file: " + file, "Error", 
          JOptionPane.ERROR_MESSAGE);
      throw ex;
    }
    return equation;
  }

  /**
   * Returns 0 on success, FILE_LOAD_ERROR when reading fails and INVALID_MATHML when parsing
   * fails. The markup goes through initDesignViewMathML, so it is only stored if the equation is
   * not shown yet.
   */
  public int loadEquation(String file) {
    String equation = EMPTY_EQUATION;
    try {
      equation = getEquationFromFile(file);
    } catch(IOException ex) {
      return FILE_LOAD_ERROR;
    }

    if(!initDesignViewMathML(equation)) {
      return INVALID_MATHML;
    }
    return 0;
  }

  public final boolean isTainted() {
    if (eq != null) {
      return eq.isTainted();
    }
    return false;
  }

  public final void setTainted(boolean tainted) {
    if (eq != null) {
      eq.setTainted(tainted);
    }
  }

  public void setUnsignedClipboardEnabled(boolean enabled) {
    unsignedClipboardEnabled = enabled;
  }

  /**
   * True only when the handler's component is an Applet.
   */
  public final boolean isRunningInApplet() {
    if (handler.getComponent() instanceof Applet) {
      return true;
    } else {
      return false;
    }
  }

  public Window getHostWindow() {
    return window;
  }

  /**
   * Applies the same five settings as initEQ.
   */
  public void resetState() {
    eq.setLeftMargin(10);
    eq.setPadding(3);
    eq.setAllowCut(true);
    eq.setVAlign("edit");
    eq.setLinebreak(false);
  }

  /**
   * Inserts a box at the cursor as one undoable step and returns false when refused; a lone
   * combining character is routed to insertCombining. A selection is either cut and kept for the
   * new box's template, with the same non-MathML checks as eqCut, or deleted with backspace.
   */
  protected boolean insertBoxAtCursor(Box box, boolean replaceSelection,
                                      boolean formTree) {
    String combiningStr = getCombiningChar(box);

    if (combiningStr != null) {

      return insertCombining(combiningStr);
    }
    eq.storeUndoInfo();

    Box selection = null;
    Template currTemplate = null;

    if (eq.haveSelection) {
      if (replaceSelection) {

        currTemplate = eq.getCurrentTemplate();
        selection = eq.root.cutSelected();

        if (selection != null && BoxUtilities.hasNonMathMLElementSelected(selection)) {
          setPromptString(
              "You can not delete non-MathML elements directly in safe mode. " +
              "Please switch to source view to edit it.", 100);
          Toolkit.getDefaultToolkit().beep();
          eqUndo();
          return false;
        }
        if (selection != null && BoxUtilities.hasNonMathMLElementInTree(selection)) {
          if (showWarningDialog(
              "This expression contains non-MathML elements, " +
              "do you really want to delete it?") == 1) {
            eqUndo();
            return false;
          }
        } else {
          eq.getECursor().deleteBox(selection);
        }
      } else if (!eq.getECursor().backSpace()) {
        return false;
      }
    }

    // Same preparation as eqPaste: the cursor comes off text nodes, the attribute list is taken
    // before splitBox, and that list is applied to a single box of type 2 and kind other than 8
    // only when splitBox returns true.
    adjustCursorOwner();

    Box cursorBox = eq.getECursor().getBox();
    AttributeLinkList attrList = cursorBox.getAttributeList();
    
    boolean isExtConDelim = eq.splitBox();

    Vector vtPasteBoxes = new Vector();
    Vector vtTextNodes = new Vector();
    // A plain Box wrapper contributes its children and text nodes, taken from its single kind 3
    // child when it has one; any other box is inserted whole.
    if (box.getClass().getName().equals("welmefen.schema.Box")) {
      if (box.getNumChildren() == 1 && box.getChild(0).kind == 3) {
        vtPasteBoxes = box.getChild(0).getAllChildren();
        vtTextNodes = box.getChild(0).getAllTextNodes();
      } else {
        vtPasteBoxes = box.getAllChildren();
        vtTextNodes = box.getAllTextNodes();
      }
    } else {
      vtPasteBoxes.addElement(box);
    }

    if (vtPasteBoxes.size() == 1) {
      Box single = (Box) vtPasteBoxes.elementAt(0);
      if (isExtConDelim && single.type == 2 && single.kind != 8) {
        single.setAttributeList(attrList);
      }
    }

    TextNode textNode = null;
    int textIndex = 0;
    if (!vtTextNodes.isEmpty()) {
      textNode = (TextNode) vtTextNodes.elementAt(textIndex);
    }

    // Text nodes are interleaved by position, so a node at position 1 goes in after child 0 and
    // before child 1. The text mode is restored after those nodes and set to 1 between children.
    for (int i = 0; i < vtPasteBoxes.size(); i++) {
      int textMode = eq.getTextMode();
      // text nodes that precede this child are inserted first
      while (textNode != null && textNode.getPosInChildren() == i) {
        eq.insertBox(textNode);
        textIndex++;
        if (textIndex < vtTextNodes.size()) {
          textNode = (TextNode) vtTextNodes.elementAt(textIndex);
        } else {
          textNode = null;
        }
      }
      eq.setTextMode(textMode);

      Box pasteBox = (Box) vtPasteBoxes.elementAt(i);
      // A combining child is attached to the preceding character, not inserted as a box, within
      // this same undo step.
      String childCombining = getCombiningChar(pasteBox);
      if (childCombining != null) {
        insertCombining(childCombining, false);
      } else {
        eq.insertBox(pasteBox);
      }
      if (i < vtPasteBoxes.size() - 1) {
        eq.setTextMode(1);
      }
      // mergeBoxes runs after the first and the last, as in eqPaste; a Template that is not last
      // has atBegin cleared before the next box is inserted.
      if (i == 0 || i == vtPasteBoxes.size() - 1) {
        eq.mergeBoxes();
      }
      if (i < vtPasteBoxes.size() - 1 && pasteBox instanceof Template) {
        eq.getECursor().setAtBegin(false);
      }
    }

    // With formTree, the tree is normalised the same way as after a full parse.
    if (formTree) {
      Normalizer.fixCombining(eq.root);
      eq.getECursor().setPositionInBox(eq.getECursor().getBox().getDataLength());
      Normalizer.insertWrappers(eq.root);
    }

    // A replaced selection becomes text for an MText, joined from its MI data, and a failed join
    // is undone. For other boxes the selection fills the template that was current when it was
    // cut, and the selection marks are cleared.
    if (replaceSelection && selection != null) {
      if (box instanceof MText) {
        String data = eq.concatMIData(selection);
        if (data != null) {
          box.addData(data);
        } else {
          showMessageBox("Can't convert selection to MText", "Error",
                         JOptionPane.ERROR_MESSAGE);
          eq.undo();
        }
      } else {
        eq.setCurrentTemplate(currTemplate);
        eq.replaceCurrentTemplate(selection);
        eq.root.clearSelection();
      }
    }

    // The cursor moves into a template of the new box: with formTree the leftmost one, otherwise
    // the current template index as it stands.
    if (BoxUtilities.hasTemplate(box)) {
      if (formTree) {
        eq.setCurrentTemplateIndex(eq.findLeftmostTemplate(box));
      }
      eq.gotoCurrentTemplate();
    }
    
    Box phantom = BoxUtilities.findAncestor(eq.getECursor().getBox(),
                                            "welmefen.schema.MPhantom");
    if (phantom != null) {
      ((MPhantom)phantom).setEditMode(true);
    }

    return true;
  }

  public int getCurrentView() {
    return currentView;
  }

  protected void correctMathNode() {}

  /**
   * Puts the saved tree back and maps the cursor from the copy's box to its original through
   * getBackPtr, keeping its position.
   */
  public void returnToNormalMode() {
    if (syntaxFlag) {
      eq.setRoot(safeRoot, new ContentBox(eq));
      Box normalBox = eq.getECursor().getBox().getBackPtr();
      eq.getECursor().setBox(normalBox, eq.getECursor().getPositionInBox());
      syntaxFlag = false;
    }
  }

  /**
   * Height of the equation plus the scroll pane and panel insets, the canvas y offset and 2 more
   * pixels.
   */
  public int getCompactHeight() {
    int height = eq.getPreferredSize().height;
    Insets scrollInsets = scrollpane.getInsets();
    height += scrollInsets.top + scrollInsets.bottom;
    Insets panelInsets = getInsets();
    return height + (panelInsets.top + panelInsets.bottom) + eq.canvas_yoff + 2;
  }

  public int getCompactWidth() {
    int width = eq.getPreferredSize().width;
    Insets scrollInsets = scrollpane.getInsets();
    width += scrollInsets.left + scrollInsets.right;
    Insets panelInsets = getInsets();
    return width + (panelInsets.left + panelInsets.right);
  }

  public Dimension getCompactSize() {
    return new Dimension(getCompactWidth(), getCompactHeight());
  }

  /**
   * When the cursor sits on a text node inside a type 2 box, it moves to that box at the node's
   * data offset, with the child offset one past the node's index. An MText's text mode is read
   * before setBox and written back after it.
   */
  protected void adjustCursorOwner() {
    Cursor cursor = eq.getECursor();
    Box box = cursor.getBox();
    if (box instanceof TextNode && box.getParent().type == 2) {
      Box owner = box.getParent();
      int offset = ((TextNode)box).getPosInUData();
      int nextOffset = owner.getTextNodeIndex(box) + 1;
      boolean isTextMode = false;
      if (owner instanceof MText) {
        isTextMode = ( (MText) owner).isTextMode();
      }
      cursor.setBox(owner, offset);
      cursor.setChildOffset(nextOffset);
      if (owner instanceof MText) {
        ( (MText) owner).setTextMode(isTextMode);
      }
    }
  }

  /**
   * Any exception while reading returns null. Text goes through extractMathML before filtering, so
   * non-math text around the element is dropped; an empty or missing string is returned unchanged.
   */
  protected String getMathMLFromClipboard() {
    String clipText = null;
    Transferable input = null;

    if (haveClipboard()) {
      try {
        input = systemClipboard.getContents(this);
        if (input != null) {
          clipText = (String)input.getTransferData(DataFlavor.stringFlavor);
        }
      } catch (Exception ex) {
        return null;
      }
    }

    if (clipText != null && clipText.length() > 0) {
      return CharFilter.filterIn(extractMathML(clipText));
    } else {
      return clipText;
    }
  }

  /**
   * Needs a selection. A whole-root selection styles the top child, a single box is styled
   * directly, and a range of siblings is moved into a new MStyle. Returns false when the style is
   * already present or cannot be combined.
   */
  public boolean applyStyle(String s) {
    if (!eq.haveSelection) {
      return false;
    }

    Box selection = null;

    if (eq.leftmostSelection == eq.root) {
      selection = eq.root.getChild(0);
    } else if (eq.leftmostSelection == eq.rightmostSelection) {
      selection = eq.leftmostSelection;
    }

    if (selection == null) {
      Box parent = eq.leftmostSelection.getParent();
      int start = eq.leftmostSelection.getBoxID();
      int end = eq.rightmostSelection.getBoxID();
      Box mstyle = new MStyle(parent);

      // Each pass removes the child at start, so the range shifts down: a selection from 2 to 4
      // takes three children from index 2, and the MStyle goes in at index 2.
      for (int i = start; i <= end; i++) {
        Box b = parent.getChild(start);
        parent.removeChildAt(start);
        mstyle.addChild(b);
      }
      parent.insertChildAt(mstyle, start);
      // The attribute with key 83 holds the style value; reverse video keeps the new wrapper shown
      // as selected.
      mstyle.setAttributeByKey((short) 83, s);
      mstyle.setReverseVideo(true);

    } else if (selection.getClass().getName().equals("welmefen.schema.MStyle")) {
         // Existing styles combine: applying "bold" to "italic" gives "bold-italic", applying it
         // to "sans-serif" gives "bold-sans-serif", and anything else on "sans-serif" gives
         // "sans-serif-italic"; "bold-italic" accepts nothing more.
         String style = selection.getExplicitAttribute((short) 83);

       if (style == null || style.length()==0) {
         selection.setAttributeByKey((short) 83, s);
       } else if (style.equals(s) || style.equals("bold-italic")) {
         return false;
       } else if (style.equals("normal")) {
         selection.setAttributeByKey((short) 83, s);
       } else if (style.equals("bold") || style.equals("italic")) {
         selection.setAttributeByKey((short) 83,"bold-italic");
       } else if (style.equals("sans-serif")) {
         
         if (s.equals("bold")) {
           selection.setAttributeByKey((short) 83, "bold-sans-serif");
         } else {
           selection.setAttributeByKey((short) 83, "sans-serif-italic");
         }
      } else if (style.equals("bold-sans-serif")) {
         if (s.equals("italic")) {
           selection.setAttributeByKey((short) 83,"sans-serif-bold-italic");
         } else {
           return false;
         }
      } else if (style.equals("sans-serif-italic")) {
         if (s.equals("bold")) {
           selection.setAttributeByKey((short) 83,"sans-serif-bold-italic");
         } else {
           return false;
         }
       } else {
         return false;
       }
     
      
    } else {
      // Any other single box is wrapped in a new MStyle at its own index in the parent.
      Box parent = selection.getParent();
      Box mstyle = new MStyle(parent);

      int index = selection.getBoxID();
      mstyle.addChild(selection);
      parent.setChild(mstyle, index);

      mstyle.setAttributeByKey((short) 83, s);
      mstyle.setReverseVideo(true);
    }
    return true;
  }


  /**
   * Reverses applyStyle on a single selected MStyle. An exact match removes the attribute, and a
   * combined value loses one part: "bold-italic" minus "bold" gives "italic", and minus anything
   * else gives "bold". Other selections are left alone.
   */
  public void removeStyle(String style) {
    if (!eq.haveSelection) {
      return;
    }

    Box selection = null;

    if (eq.leftmostSelection == eq.root) {
      selection = eq.root.getChild(0);
    } else if (eq.leftmostSelection == eq.rightmostSelection) {
      selection = eq.leftmostSelection;
    }

    if (selection != null && selection.getClass().getName().equals(
        "welmefen.schema.MStyle")) {
      String explicitAttrVal = selection.getExplicitAttribute((short) 83);
      if(explicitAttrVal == null || explicitAttrVal.length() == 0) { return; }
      if (explicitAttrVal.equals(style)) {
        selection.removeAttributeByKey((short) 83);
      } else if (explicitAttrVal.equals("bold-italic")) {
        if (style.equals("bold")) {
          selection.setAttributeByKey((short) 83 ,"italic");
        } else {
          selection.setAttributeByKey((short) 83 ,"bold");
        }
      } else if (explicitAttrVal.equals("sans-serif-bold-italic")) {
        if (style.equals("bold")) {
          selection.setAttributeByKey((short) 83 ,"sans-serif-italic");
        } else {
          selection.setAttributeByKey((short) 83 ,"bold-sans-serif");
        }
      } else if (explicitAttrVal.equals("bold-sans-serif") && style.equals("bold")) {
        selection.setAttributeByKey((short) 83, "sans-serif");
      } else if (explicitAttrVal.equals("sans-serif-italic") && style.equals("italic")) {
        selection.setAttributeByKey((short) 83, "sans-serif");
      }
    } 
  }

  /**
   * Maps a selected MStyle's value to "bold", "italic" or "bold italic", ignoring any sans-serif
   * part; anything else gives "".
   */
  public String getSelectionStyle() {
    Box selection = null;
    if (!eq.haveSelection) {
      return "";
    }
    if (eq.leftmostSelection == eq.root) {
      selection = eq.root.getChild(0);
    } else if (eq.leftmostSelection == eq.rightmostSelection) {
      selection = eq.leftmostSelection;
    }

    String style = "";
    if (selection != null) {
      if (selection.getClass().getName().equals("welmefen.schema.MStyle")) {
        String styleValue = selection.getExplicitAttribute((short) 83);
          if (styleValue == null || styleValue.length()==0) { return ""; }

        if (styleValue.equals("bold") || styleValue.equals("bold-sans-serif")) {
          style = "bold";
        } else if (styleValue.equals("italic") || styleValue.equals("sans-serif-italic")) {
          style = "italic";
        } else if (styleValue.equals("bold-italic") || styleValue.equals("sans-serif-bold-italic")) {
          style = "bold italic";
        }
      }
    }
    return style;
  }

  /**
   * Recurses through the whole subtree; attribute names come from the first row of
   * getAttributeInfos, read once per box.
   */
  private void clearForeignAttrsOnMove(Box box) {
    String attributeNames[][] = box.getAttributeList().getAttributeInfos();
    for (int i = 0; i < box.getNumAttributes(); i++) {
      String name = (attributeNames[0][i]);
      if (ForeignAttributes.isClearOnMove(name)) {
        box.removeAttribute(name);
      }
    }
    for (int i = 0; i < box.getNumChildren(); i++) {
      clearForeignAttrsOnMove(box.getChild(i));
    }
  }

  /**
   * Walks the subtree the same way as clearForeignAttrsOnMove, but with the clear-on-copy rule.
   */
  private void clearForeignAttrsOnCopy(Box box) {
    String attributeNames[][] = box.getAttributeList().getAttributeInfos();
    for (int i = 0; i < box.getNumAttributes(); i++) {
      String name = (attributeNames[0][i]);
      if (ForeignAttributes.isClearOnCopy(name)) {
        box.removeAttribute(name);
      }
    }
    for (int i = 0; i < box.getNumChildren(); i++) {
      clearForeignAttrsOnCopy(box.getChild(i));
    }
  }

  /**
   * Removes the attributes with keys 17 and 81 from every box; highlightSyntax applies it only to
   * the copy.
   */
  private void clearBackground(Box box) {
    box.removeAttributeByKey((short) 17);
    box.removeAttributeByKey((short) 81);
    for (int i = 0; i < box.getNumChildren(); i++) {
      clearBackground(box.getChild(i));
    }
  }


  /**
   * Unwraps a plain Box, or a kind 3 box, that has one child. A type 2 box holding a single
   * character that is combining yields its AData; anything else yields null.
   */
  private String getCombiningChar(Box source) {
    int srcBoxChildNum = source.getNumChildren();

    if (source.getClass().getName().equals("welmefen.schema.Box") &&
        srcBoxChildNum == 1) {
      return getCombiningChar(source.getChild(0));
    } else if (source.kind == 3 &&
               srcBoxChildNum == 1) {
      return getCombiningChar(source.getChild(0));
    } else if (source.type == 2 &&
               source.getDataLength() == 1
               && BoxUtilities.isCombining(source.getUData().charAt(0))) {
      return source.getAData();
    }
    return null;
  }


  public Handler getHandler() { return handler; }

  /**
   * The equation's zoom changes only after initEQ, and only when the index differs.
   */
  public void setZoomIndex(int zoomIndex) {
    int oldIndex = this.zoomIndex;
    this.zoomIndex = zoomIndex;
    if (eqInitialized && this.zoomIndex != oldIndex) {
      eq.setZoomFactor(getZoomFactor());
    }
  }

  public int getZoomIndex() { return zoomIndex; }

  public void setZoomTable(int[] zoomTable) { this.zoomTable = zoomTable; }

  public int[] getZoomTable() { return zoomTable; }

  public int getZoomFactor() { return zoomTable[zoomIndex]; }


  /**
   * Returns the index of the first entry equal to 100, or 0 if there is none; the default table
   * gives 1.
   */
  private int getOriginalSizeIndex() {
    int index = 0;
    for (int i = 0; i < zoomTable.length; i++) {
      if (zoomTable[i] == 100) {
        index = i;
        break;
      }
    }
    return index;
  }

  public JApplet getOwnerApplet() { return ownerApplet; }

  public Object getHost() { return host; }

  public void setHost(Object host) { this.host = host; }


  protected String getMainJavaHelpID() {
    return MAIN_HELP_ID;
  }


  /**
   * Opens help with window as parent, in the "EditorMain" section.
   */
  protected void launchHelp(String sID) {
    HelpInfo.launchHelp(window, sID, "EditorMain");
  }


  public void setPromptString(String prompt) {
    setPromptString(prompt, 0);
  }

  /**
   * Does nothing here, so prompts and their display times are dropped unless a subclass overrides
   * it.
   */
  protected void setPromptString(String prompt, int time) { }


  /**
   * Popup with Cut, Copy, Paste, Undo, Select All and Add to Toolbar. Each item's action command
   * is its label, and actionPerformed routes those labels back into the panel, which enables and
   * disables items through the helpers below.
   */
  protected static class SimpleContextMenu
      extends JPopupMenu
      implements ActionListener {

    private JMenuItem cutMenu;
    private JMenuItem copyMenu;
    private JMenuItem pasteMenu;
    private JMenuItem undoMenu;
    private JMenuItem selectMenu;
    private JMenuItem addMenu;

    private final EditorPanel editorPanel;

    public SimpleContextMenu(EditorPanel editorPanel) {

      this.editorPanel = editorPanel;

      initUI();
    }

    public void disableCutMenu() {
      cutMenu.setEnabled(false);
    }

    public void enableCutMenu() {
      cutMenu.setEnabled(true);
    }

    public void disableCopyMenu() {
      copyMenu.setEnabled(false);
    }

    public void enableCopyMenu() {
      copyMenu.setEnabled(true);
    }

    public void disablePasteMenu() {
      pasteMenu.setEnabled(false);
    }

    public void enablePasteMenu() {
      pasteMenu.setEnabled(true);
    }

    public void disableUndoMenu() {
      undoMenu.setEnabled(false);
    }

    public void enableUndoMenu() {
      undoMenu.setEnabled(true);
    }

    /**
     * Copy is matched exactly and the others by prefix; Select All goes through processCommandID,
     * so ProcessCommand also sees id 212.
     */
    public void actionPerformed(ActionEvent evt) {

      String actionCommand = evt.getActionCommand();

      if (actionCommand.startsWith("Cut")) {
        editorPanel.eqCut();
      } else if (actionCommand.equals("Copy")) {
        editorPanel.eqCopy();
      } else if (actionCommand.startsWith("Paste")) {
        editorPanel.eqPaste();
      } else if (actionCommand.startsWith("Undo")) {
        editorPanel.eqUndo();
      } else if (actionCommand.startsWith("Select")) {
        editorPanel.processCommandID(212);
      } else if (actionCommand.startsWith("Add")) {
        addSelectionToToolbar();
      }
    }

    /**
     * Only the items without shortcuts are built. Cut, Copy and Undo start disabled; Paste starts
     * enabled only when the system clipboard is available and has contents, and reading it may
     * trigger the permission request in haveClipboard.
     */
    private void initUI() {

      addMenusWithoutShortcut();

      cutMenu.setEnabled(false);
      copyMenu.setEnabled(false);
      undoMenu.setEnabled(false);

      Clipboard clip = editorPanel.getSystemClipboard();
      if (clip == null || clip.getContents(null) == null) {
        pasteMenu.setEnabled(false);
      }
    }

    private void addMenusWithShortcut() {

      cutMenu = new JMenuItem("Cut");
      cutMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
      cutMenu.setFont(UIConstants.MENU_FONT);
      cutMenu.addActionListener(this);
      this.add(cutMenu);

      copyMenu = new JMenuItem("Copy");
      copyMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
      copyMenu.setFont(UIConstants.MENU_FONT);
      copyMenu.addActionListener(this);
      this.add(copyMenu);

      pasteMenu = new JMenuItem("Paste");
      pasteMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
      pasteMenu.setFont(UIConstants.MENU_FONT);
      pasteMenu.addActionListener(this);
      this.add(pasteMenu);

      undoMenu = new JMenuItem("Undo");
      undoMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
      undoMenu.setFont(UIConstants.MENU_FONT);
      undoMenu.addActionListener(this);
      this.add(undoMenu);

      this.addSeparator();
      selectMenu = new JMenuItem("Select All");

      selectMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
      selectMenu.setFont(UIConstants.MENU_FONT);
      selectMenu.addActionListener(this);
      this.add(selectMenu);

    }

    private void addMenusWithoutShortcut() {

      cutMenu = new JMenuItem("Cut");
      cutMenu.setFont(UIConstants.MENU_FONT);
      cutMenu.addActionListener(this);
      this.add(cutMenu);

      copyMenu = new JMenuItem("Copy");
      copyMenu.setFont(UIConstants.MENU_FONT);
      copyMenu.addActionListener(this);
      this.add(copyMenu);

      pasteMenu = new JMenuItem("Paste");
      pasteMenu.setFont(UIConstants.MENU_FONT);
      pasteMenu.addActionListener(this);
      this.add(pasteMenu);

      undoMenu = new JMenuItem("Undo");
      undoMenu.setFont(UIConstants.MENU_FONT);
      undoMenu.addActionListener(this);
      this.add(undoMenu);


      this.addSeparator();

      selectMenu = new JMenuItem("Select All");
      selectMenu.setFont(UIConstants.MENU_FONT);
      selectMenu.addActionListener(this);
      this.add(selectMenu);

      addMenu = new JMenuItem("Add to Toolbar");
      addMenu.setFont(UIConstants.MENU_FONT);
      addMenu.addActionListener(this);
      this.add(addMenu);
    }

    /**
     * Uses the selection's MathML, or the whole equation's when nothing is selected, for both
     * display and insertion. The toolbar then regenerates its images and lays itself out again, so
     * the new button appears at once.
     */
    private void addSelectionToToolbar() {

      String mml;
      if (editorPanel.eq.haveSelection) {
        mml = editorPanel.getSelection();
      } else {
        mml = editorPanel.getMathML();
      }

      ConfigButton btn = editorPanel.toolbar.addButton();
      btn.setDisplayMathML(mml);
      btn.setInsertMathML(mml);

      btn.determineCommandID();

      editorPanel.toolbar.makeImages();
      editorPanel.toolbar.doLayout();
      editorPanel.toolbar.repaint();
    }
  }

}
