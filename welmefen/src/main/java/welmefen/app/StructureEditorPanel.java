package welmefen.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.StructureEditorJMenu;
import welmefen.editor.Template;
import welmefen.fonts.StylesManager;
import welmefen.schema.Box;
import welmefen.schema.MStyle;
import welmefen.sourceeditor.SourceEditorUtil;
import welmefen.util.BoxUtilities;
import welmefen.util.OptionsInfo;

/**
 * The panel of the structure editor: a style editor panel (ALL_MODE) with a second, source view
 * of the MathML as text, named toolbars (built-in "#" names and custom ones read from files), a
 * ruler above the equation, the non-MathML display settings and a design-view menu
 * (StructureEditorJMenu) that follows the panel's undo, paste and selection state.
 */
public class StructureEditorPanel extends StyleEditorPanel {

  /** The built-in toolbar offered first by getToolbarLabels. */
  public static final String STANDARD_TOOLBAR = "#mathflow_standard";

  /** Ruler units: name, inches per unit, units per labelled tick, ticks per labelled tick. */
  private static final Object[][] UNITS = {
    {"in", new double[] {1.0, 1, 8}},
    {"cm", new double[] {1 / 2.54, 1, 10}},
    {"mm", new double[] {1 / 25.4, 10, 10}},
    {"pt", new double[] {1 / 72.0, 36, 6}},
    {"px", new double[] {1 / 96.0, 50, 5}},
  };

  private StructureEditorJMenu editorMenu;
  private SourceEditorUtil sourceEditorUtil;
  private Ruler ruler;
  private String rulerUnit;
  private boolean displayFMWarning;
  private Vector toolbarLabels;
  private Hashtable toolbarFiles;
  private String defaultToolbarLabel;
  private String designToolbarLabel;
  private boolean viewShown;
  private String pendingMathML;

  /** Creates the panel; the frame applies its configuration and preference options itself. */
  public StructureEditorPanel(Handler handler, StructureConfigurationInfo configInfo,
                              OptionsInfo optionsInfo) {
    super(handler, ALL_MODE);
    sourceEditorUtil = new SourceEditorUtil(this);
    rulerUnit = "in";
    displayFMWarning = true;
    toolbarLabels = new Vector();
    toolbarFiles = new Hashtable();
    defaultToolbarLabel = STANDARD_TOOLBAR;
    ruler = new Ruler();
    equationArea.add(ruler, BorderLayout.NORTH);
    ((JScrollPane) scrollpane.getScrollPane()).getViewport().addChangeListener(
        new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            ruler.repaint();
          }
        });
  }

  // ---- the design-view menu

  /** Attaches the design-view menu, which then follows undo, paste, cut, copy and the cursor. */
  public void setEditorMenu(StructureEditorJMenu menu) {
    editorMenu = menu;
  }

  /** Enables Undo here and on the attached menu. */
  public void enableUndoMenu() {
    super.enableUndoMenu();
    if (editorMenu != null) {
      editorMenu.enableUndoMenu();
    }
  }

  /** Disables Undo here and on the attached menu. */
  public void disableUndoMenu() {
    super.disableUndoMenu();
    if (editorMenu != null) {
      editorMenu.disableUndoMenu();
    }
  }

  /** Enables Paste here and on the attached menu. */
  public void enablePasteMenu() {
    super.enablePasteMenu();
    if (editorMenu != null) {
      editorMenu.enablePasteMenu();
    }
  }

  /** Disables Paste here and on the attached menu. */
  public void disablePasteMenu() {
    super.disablePasteMenu();
    if (editorMenu != null) {
      editorMenu.disablePasteMenu();
    }
  }

  /** Updates the strip, the ruler and the menu: cut and copy follow the selection. */
  public void updateMenu() {
    super.updateMenu();
    if (ruler != null) {
      ruler.repaint();
    }
    if (editorMenu != null && eq != null) {
      if (eq.haveSelection) {
        editorMenu.enableCutMenu();
        editorMenu.enableCopyMenu();
      } else {
        editorMenu.disableCutMenu();
        editorMenu.disableCopyMenu();
      }
      editorMenu.update();
    }
  }

  /** Starts a new, empty equation (in the source view its text too). */
  public void eqNew() {
    resetClipboard();
    resetState();
    clearCurrentEquation();
    if (currentView == SOURCE_VIEW) {
      sourceEditorUtil.setText(getMathML());
    }
  }

  /** True when the top row (an mrow, or the mstyle of a default style) holds nothing. */
  public boolean isEquationEmpty() {
    Box top = eq.root.getChild(0);
    if (top instanceof MStyle) {
      return top.getNumChildren() == 0
          || (top.getNumChildren() == 1 && top.getChild(0) instanceof Template);
    }
    return super.isEquationEmpty();
  }

  // ---- the two views

  /** Returns the source view. */
  public SourceEditorUtil getSourceEditorUtil() {
    return sourceEditorUtil;
  }

  /**
   * Shows DESIGN_VIEW (0) or SOURCE_VIEW (1) through designToSourceView or sourceToDesignView.
   * The first call always runs the one for its view, so an override that installs that view's
   * menu bar runs; later calls do nothing when the view does not change. Going back to the design
   * view fails (see isValidMathML) while the source is not valid MathML.
   */
  public void setCurrentView(int view) {
    if ((view != DESIGN_VIEW && view != SOURCE_VIEW) || (viewShown && view == currentView)) {
      return;
    }
    viewShown = true;
    if (view == SOURCE_VIEW) {
      designToSourceView();
    } else {
      sourceToDesignView();
    }
  }

  /** Puts the equation's MathML into the source view and shows it in place of the design view. */
  protected void designToSourceView() {
    returnToNormalMode();
    hideToolbarSubMenus();
    sourceEditorUtil.setText(!eqShown && pendingMathML != null ? pendingMathML : getMathML());
    showCentre(sourceEditorUtil.getComponent());
    currentView = SOURCE_VIEW;
    isValidMathML = true;
    sourceEditorUtil.getTextComponent().requestFocusInWindow();
  }

  /**
   * Parses the source text into the design view and shows it, setting isValidMathML. Text that
   * is not valid MathML is marked in the source view, which stays.
   */
  protected void sourceToDesignView() {
    if (currentView == SOURCE_VIEW) {
      isValidMathML = sourceEditorUtil.highlightSyntax();
      if (!isValidMathML) {
        return;
      }
    }
    showCentre(designViewPanel);
    int from = currentView;
    currentView = DESIGN_VIEW;
    isValidMathML = from != SOURCE_VIEW || applySourceText();
    if (!isValidMathML) {
      showCentre(sourceEditorUtil.getComponent());
      currentView = SOURCE_VIEW;
      return;
    }
    renewFocus();
    updateAncestry(true);
  }

  /** Gives the focus to the equation, or in the source view to the source text. */
  public void renewFocus() {
    if (currentView == SOURCE_VIEW && sourceEditorUtil != null) {
      sourceEditorUtil.getTextComponent().requestFocusInWindow();
    } else {
      super.renewFocus();
    }
  }

  private void showCentre(JComponent c) {
    remove(designViewPanel);
    remove(sourceEditorUtil.getComponent());
    add(c, BorderLayout.CENTER);
    revalidate();
    repaint();
  }

  /** Loads a modified source text into the design view; false when it is refused. */
  private boolean applySourceText() {
    if (!sourceEditorUtil.isModified()) {
      return true;
    }
    boolean ok = setMathML(sourceEditorUtil.getText(), true);
    if (ok) {
      sourceEditorUtil.setModified(false);
    }
    return ok;
  }

  /**
   * Sets the source text to mathml and, when it is valid MathML, the design view too; returns
   * whether it is valid (an invalid text stays in the source view, marked).
   */
  public boolean initSourceViewMathML(String mathml) {
    sourceEditorUtil.setText(mathml);
    isValidMathML = sourceEditorUtil.highlightSyntax();
    if (isValidMathML) {
      isValidMathML = initDesignViewMathML(sourceEditorUtil.getText());
    } else {
      sourceEditorUtil.setModified(true);
    }
    return isValidMathML;
  }

  /**
   * Applies the source text to the design view while the source view is shown (the view does not
   * change); false, with the failing place marked, when it is not valid MathML.
   */
  public boolean updateDesignViewMathML() {
    if (currentView != SOURCE_VIEW) {
      isValidMathML = true;
      return true;
    }
    isValidMathML = sourceEditorUtil.highlightSyntax() && applySourceText();
    return isValidMathML;
  }

  protected boolean setMathMLInternal(String mathml, boolean keepData, boolean undoable) {
    if (!eqShown) {
      pendingMathML = mathml;
    }
    return super.setMathMLInternal(mathml, keepData, undoable);
  }

  // ---- toolbars

  /** Makes a toolbar read from configFile available under label (not a "#" name). */
  public void addToolbarLabel(String label, String configFile) {
    if (label == null || label.length() == 0 || label.startsWith("#") || configFile == null) {
      return;
    }
    if (!toolbarLabels.contains(label)) {
      toolbarLabels.addElement(label);
    }
    toolbarFiles.put(label, configFile);
  }

  /** Sets the toolbar used when none or an unusable one is asked for. */
  public void setDefaultToolbarLabel(String label) {
    defaultToolbarLabel = label;
  }

  /**
   * Shows the toolbar named label: a built-in "#" name, or an added label whose file is read as
   * the custom toolbar. An unusable label falls back to the default toolbar and gives false.
   */
  public boolean setDesignViewToolbarLabel(String label) {
    if (label == null || label.length() == 0) {
      label = defaultToolbarLabel;
    }
    boolean ok = false;
    if (label != null && label.startsWith("#")) {
      ok = switchToolbar(label, null);
    } else if (getToolbarConfigFile(label) != null) {
      ok = switchToolbar("custom", getToolbarConfigFile(label));
    }
    if (ok) {
      designToolbarLabel = label;
    } else if (defaultToolbarLabel != null && !defaultToolbarLabel.equals(label)) {
      setDesignViewToolbarLabel(defaultToolbarLabel);
    }
    return ok;
  }

  /** Installs a toolbar; a cached one of another panel, or an old custom one, is not reused. */
  private boolean switchToolbar(String name, String file) {
    ConfigToolbar cached = ConfigToolbarParser.getCachedToolbar(name);
    if (cached != null && (file != null || cached.getParent() != toolbarContainer)) {
      ConfigToolbarParser.removeCachedToolbar(cached);
    }
    return setToolbarNameAndConfig(name, file);
  }

  /** Installs a toolbar as EditorPanel does; a "#" name becomes the design-view label. */
  public boolean setToolbarNameAndConfig(String name, String file, boolean inApple) {
    boolean ok = super.setToolbarNameAndConfig(name, file, inApple);
    if (ok && name.startsWith("#")) {
      designToolbarLabel = name;
    }
    return ok;
  }

  /** Returns the label of the toolbar shown (the default one before any was set). */
  public String getDesignViewToolbarLabel() {
    return designToolbarLabel != null ? designToolbarLabel : defaultToolbarLabel;
  }

  /**
   * Returns the toolbar labels (Strings): the built-in ones first, then the added ones. Only added
   * labels have a configuration file.
   */
  public Vector getToolbarLabels() {
    Vector v = new Vector();
    v.addElement(STANDARD_TOOLBAR);
    if (defaultToolbarLabel != null && defaultToolbarLabel.startsWith("#")
        && !v.contains(defaultToolbarLabel)) {
      v.addElement(defaultToolbarLabel);
    }
    for (int i = 0; i < toolbarLabels.size(); i++) {
      v.addElement(toolbarLabels.elementAt(i));
    }
    return v;
  }

  /** Returns the configuration file of the added toolbar label, or null. */
  public String getToolbarConfigFile(String label) {
    return label == null ? null : (String) toolbarFiles.get(label);
  }

  // ---- display settings

  /** Shows or hides the ruler above the equation. */
  public void setRulerEnabled(boolean enabled) {
    ruler.setVisible(enabled);
    revalidate();
  }

  /** Tells whether the ruler is shown. */
  public boolean getRulerEnabled() {
    return ruler.isVisible();
  }

  /**
   * Sets the ruler unit: "in", "cm", "mm", "pt" or "px" (longer names such as "Inches" or
   * "Centimeters" too); an unknown unit is ignored.
   */
  public void setRulerUnit(String unit) {
    String u = unit == null ? "" : unit.trim().toLowerCase();
    u = u.startsWith("in") ? "in" : u.startsWith("c") ? "cm" : u.startsWith("mi") ? "mm"
        : u.startsWith("po") ? "pt" : u.startsWith("pi") ? "px" : u;
    for (int i = 0; i < UNITS.length; i++) {
      if (UNITS[i][0].equals(u)) {
        rulerUnit = u;
        ruler.repaint();
      }
    }
  }

  /**
   * Sets whether elements outside MathML are drawn in design view (as their tags); else they take
   * no room.
   */
  public void setDisplayNonMML(boolean display) {
    eq.displayNonMML = display;
    repaintEquation();
  }

  /**
   * Sets what is drawn of an element outside MathML: 0 its tag, 1 its start tag with the
   * attributes, 2 its whole markup.
   */
  public void setNonMMLDisplayTypes(int types) {
    eq.nonMMLDisplayTypes = types;
    repaintEquation();
  }

  /** Sets whether displayForeignMarkupWarning warns. */
  public void setDisplayFMWarning(boolean show) {
    displayFMWarning = show;
  }

  /**
   * Warns in a message box when the warning is on and the equation holds non-MathML elements;
   * returns whether it warned.
   */
  public boolean displayForeignMarkupWarning() {
    if (!displayFMWarning || eq == null || !BoxUtilities.hasNonMathMLElementInTree(eq.root)) {
      return false;
    }
    showMessageBox("This equation holds markup that is not MathML. It is kept as it is and can "
                   + "be edited in the source view.", "Foreign Markup", JOptionPane.WARNING_MESSAGE);
    return true;
  }

  /**
   * Gives the whole equation the math variant of variantLabel (a label StylesManager knows): the
   * top row becomes an mstyle with that mathvariant, or the top mstyle gets it. Returns whether it
   * did.
   */
  public boolean insertDefaultStyle(String variantLabel) {
    if (eq == null || !StylesManager.isMathVariantLabel(variantLabel)) {
      return false;
    }
    returnToNormalMode();
    eq.storeUndoInfo();
    Box top = eq.root.getChild(0);
    if (!(top instanceof MStyle)) {
      Box style = new MStyle(eq.root);
      while (top.getNumChildren() > 0) {
        style.addChild(top.removeChildAt(0));
      }
      for (int i = 0; i < top.getNumTextNodes(); i++) {
        style.addTextNode(top.getTextNode(i));
      }
      eq.root.setChild(style, 0);
      if (eq.getECursor().getBox() == top) {
        eq.getECursor().setBox(style);
      }
      top = style;
    }
    top.setAttribute("mathvariant", StylesManager.getMathVariant(variantLabel));
    eq.setDataReset(true);
    repaintAll();
    eq.setDataReset(false);
    return true;
  }

  /**
   * The ruler above the equation: a labelled tick every unit (every 10 mm, 36 pt or 50 px) with
   * finer ticks between, from the equation's left edge at its zoom (96 px an inch at 100%).
   */
  protected class Ruler extends JComponent {

    public Dimension getPreferredSize() {
      return new Dimension(100, 18);
    }

    protected void paintComponent(Graphics g) {
      int w = getWidth();
      int h = getHeight();
      g.setColor(new Color(250, 250, 242));
      g.fillRect(0, 0, w, h);
      g.setColor(Color.gray);
      g.drawLine(0, h - 1, w, h - 1);
      double[] u = (double[]) UNITS[0][1];
      for (int i = 0; i < UNITS.length; i++) {
        if (UNITS[i][0].equals(rulerUnit)) {
          u = (double[]) UNITS[i][1];
        }
      }
      int zoom = eq == null ? 100 : eq.getZoomFactor();
      int x0 = eq == null ? 0 : eq.getRootX();
      if (eq != null && eq.isShowing() && isShowing()) {
        x0 = SwingUtilities.convertPoint(eq, x0, 0, this).x;
      }
      int n = (int) u[2];
      double step = 96.0 * zoom / 100 * u[0] * u[1] / n;
      g.setFont(new Font("SansSerif", Font.PLAIN, 9));
      g.setColor(Color.darkGray);
      for (int i = 0; x0 + i * step <= w; i++) {
        int x = (int) Math.round(x0 + i * step);
        if (x < 0) {
          continue;
        }
        int len = i % n == 0 ? h - 3 : (n % 2 == 0 && i % n == n / 2) ? h / 2 : h / 4;
        g.drawLine(x, h - 1 - len, x, h - 1);
        if (i % n == 0) {
          g.drawString((int) (i / n * u[1]) + (i == 0 ? " " + rulerUnit : ""), x + 2, 9);
        }
      }
    }
  }
}
