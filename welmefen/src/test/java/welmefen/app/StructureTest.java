/*
 * Builds a StructureEditorPanel in a frame before each test and tears it down after, on the event
 * thread. The panel's showDialog and showMessageBox are overridden: dialogs are kept in the shown
 * field and messages in the messages vector instead of opening windows that would wait for a
 * click. Tests drive the panel through its API and real Swing clicks, then check the markup, the
 * view, toolbar contents, status-line labels or pixels. stripShows and ticks turn painted
 * components into comparable pixels, and the preference test swaps static state and restores it in
 * finally.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import welmefen.editor.AncestorLabel;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StructureEditorJMenu;
import welmefen.fonts.StylesManager;
import welmefen.schema.Box;
import welmefen.schema.Normalizer;
import welmefen.util.ApplicationInfo;
import welmefen.util.OptionsInfo;

/**
 * The structure editor's panel built as StructureEditorFrame.initUI builds it: the two views,
 * the ancestry strip and node commands, the menu bar, toolbar labels, display settings and the
 * preference files.
 */
public class StructureTest {

  JFrame frame;
  StructureEditorPanel p;
  /**
   * The last dialog the panel asked to show; a node command fills it, and the test then clicks its
   * buttons directly.
   */
  JDialog shown;
  Vector messages = new Vector();

  @Before
  public void setUp() throws Exception {
    EditorFixture.onEdt(new Runnable() {
      public void run() {
        frame = new JFrame();
        Handler handler = new Handler();
        handler.setParameters(frame, null);
        p = new StructureEditorPanel(handler, new StructureConfigurationInfo(),
                                     new OptionsInfo("unused")) {
          protected void showDialog(JDialog dialog) {
            shown = dialog;
          }
          public void showMessageBox(String msg, String title, int type) {
            messages.addElement(msg);
          }
        };
        frame.getContentPane().add(p.getContentPane(frame));
        // Loads the standard toolbar by its label, which toolbarLabelsSwitchTheToolbar later
        // switches back to.
        p.setToolbarNameAndConfig("#mathflow_standard", null);
        frame.setSize(700, 400);
        frame.setVisible(true);
        p.notifyComponentShown();
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    EditorFixture.onEdt(new Runnable() {
      public void run() {
        p.notifyComponentHidden();
        frame.dispose();
      }
    });
  }

  @Test
  public void sourceViewEditsComeBackAndBadTextStays() throws Exception {
    p.setMathML("<math><mi>x</mi></math>");
    p.setCurrentView(EditorPanel.SOURCE_VIEW);
    assertEquals(EditorPanel.SOURCE_VIEW, p.getCurrentView());
    String text = p.getSourceEditorUtil().getText();
    assertTrue(text, text.indexOf("<mi>x</mi>") > 0);
    p.getSourceEditorUtil().getTextComponent().setText(
        text.replace("<mi>x</mi>", "<mi>y</mi><mo>=</mo>"));
    // Switching to design view parses the edited source, so the x becomes y followed by an
    // operator.
    p.setCurrentView(EditorPanel.DESIGN_VIEW);
    assertEquals(EditorPanel.DESIGN_VIEW, p.getCurrentView());
    assertEquals("<math><mrow><mi>y</mi><mo>=</mo></mrow></math>", p.getPackedMathML());

    p.setCurrentView(EditorPanel.SOURCE_VIEW);
    // The unclosed fraction cannot be parsed. The update and highlighting both fail, the switch to
    // design view is refused, and the view stays on source with the last good equation.
    p.getSourceEditorUtil().getTextComponent().setText("<math>\n<mfrac><mi>a</mi>\n</math>");
    assertFalse(p.updateDesignViewMathML());
    assertFalse(p.getSourceEditorUtil().highlightSyntax());
    p.setCurrentView(EditorPanel.DESIGN_VIEW);
    assertEquals(EditorPanel.SOURCE_VIEW, p.getCurrentView());
    assertEquals("<math><mrow><mi>y</mi><mo>=</mo></mrow></math>", p.getPackedMathML());
  }

  @Test
  public void ancestryFollowsTheCursorAndNodeCommandsEditAttributes() throws Exception {
    p.setMathML("<math><mi>z</mi><mfrac><mi>a</mi><mi>b</mi></mfrac></math>");
    // The a token is root, row, then fraction (child 1), then its first child.
    Box a = p.eq.root.getChild(0).getChild(1).getChild(0);
    p.eq.getECursor().setBox(a);
    // The strip lists the ancestors from math down to the cursor's token, and it changes when the
    // cursor moves to the z token.
    assertTrue(stripShows("<math> : <mrow> : <mfrac> : <mi>"));
    p.eq.getECursor().setBox(p.eq.root.getChild(0).getChild(0));
    assertTrue(stripShows("<math> : <mrow> : <mi>"));

    p.highlight(a);
    // Command 152 produces a dialog with an attribute table. Add creates row 0, its two columns
    // take the name and value, and OK applies them to the highlighted token.
    p.processCommandID(152);
    JTable table = (JTable) EditorFixture.find(shown.getContentPane(), JTable.class, null);
    ((JButton) EditorFixture.find(shown.getContentPane(), JButton.class, "Add")).doClick();
    table.setValueAt("mathcolor", 0, 0);
    table.setValueAt("red", 0, 1);
    ((JButton) EditorFixture.find(shown.getContentPane(), JButton.class, "OK")).doClick();
    assertEquals("<math><mrow><mi>z</mi><mfrac><mi mathcolor=\"red\">a</mi><mi>b</mi></mfrac>"
                 + "</mrow></math>", p.getPackedMathML());
    // The attribute change is one undoable step.
    p.eqUndo();
    assertEquals("<math><mrow><mi>z</mi><mfrac><mi>a</mi><mi>b</mi></mfrac></mrow></math>",
                 p.getPackedMathML());
  }

  @Test
  public void theSyntaxCheckTellsItsResultOnTheStatusLine() throws Exception {
    p.setMathML("<math><mfrac><mi>a</mi><mrow/></mfrac></math>");
    // Command 118 checks syntax and writes the result to the status line: the empty denominator is
    // reported, and a single token reports OK.
    p.processCommandID(118);
    assertTrue(statusLine("Empty slot: fill it in or delete it"));
    p.processCommandID(118);
    p.setMathML("<math><mi>a</mi></math>");
    p.processCommandID(118);
    assertTrue(statusLine("Syntax OK"));
  }

  @Test
  public void theMenuBarRunsThePanelsCommands() throws Exception {
    StructureEditorJMenu menu = new StructureEditorJMenu(null, p);
    menu.initMenu(frame.getFont());
    p.setEditorMenu(menu);
    JMenuBar bar = menu.getJMenuBar();
    frame.setJMenuBar(bar);
    p.setMathML("<math><mi>q</mi></math>");
    p.processCommandID(212);
    // With q selected, the Insert menu's Fraction puts q in the numerator and an empty
    // denominator.
    EditingTest.find(menu(bar, "Insert"), "Fraction").doClick();
    assertEquals("<math><mrow><mfrac><mi>q</mi><mrow/></mfrac></mrow></math>",
                 p.getPackedMathML());
    assertTrue(EditingTest.find(menu(bar, "Edit"), "Undo").isEnabled());
    EditingTest.find(menu(bar, "Edit"), "Undo").doClick();
    assertEquals("<math><mrow><mi>q</mi></mrow></math>", p.getPackedMathML());
    EditingTest.find(menu(bar, "View"), "Source").doClick();
    assertEquals(EditorPanel.SOURCE_VIEW, p.getCurrentView());
  }

  /** Whether the status line shows text. */
  boolean statusLine(String text) {
    // Looks for a label whose text equals the message exactly, anywhere in the panel.
    return EditorFixture.find(p, JLabel.class, text) != null;
  }

  /** Whether the ancestry strip draws its keyword and then path, laid out as the strip does. */
  boolean stripShows(String path) {
    // The expected image is drawn by hand with the strip's font and background: keyword at x 5 and
    // the path 12 pixels further than the keyword plus the " : " separator. Every pixel of the 600
    // by 30 area must match; areas outside the strip stay black in both images.
    Component strip = EditorFixture.find(p, AncestorLabel.class, null);
    BufferedImage shown = new BufferedImage(600, 30, BufferedImage.TYPE_INT_RGB);
    BufferedImage drawn = new BufferedImage(600, 30, BufferedImage.TYPE_INT_RGB);
    strip.paint(shown.getGraphics());
    Graphics g = drawn.getGraphics();
    g.setColor(strip.getBackground());
    g.fillRect(0, 0, strip.getWidth(), strip.getHeight());
    g.setColor(Color.black);
    g.setFont(strip.getFont());
    FontMetrics fm = g.getFontMetrics();
    g.drawString("MathML ancestry", 5, fm.getHeight() + 2);
    g.drawString(path, 17 + fm.stringWidth("MathML ancestry") + fm.stringWidth(" : "),
                 fm.getHeight() + 2);
    for (int x = 0; x < 600; x++) {
      for (int y = 0; y < 30; y++) {
        if (shown.getRGB(x, y) != drawn.getRGB(x, y)) {
          return false;
        }
      }
    }
    return true;
  }

  /** The pixels of the ruler's ticks and numbers. */
  static int ticks(Component ruler) {
    // Counts dark gray pixels, which the doc comment takes for the ruler's ticks and numbers.
    BufferedImage image = new BufferedImage(ruler.getWidth(), ruler.getHeight(),
                                            BufferedImage.TYPE_INT_RGB);
    ruler.paint(image.getGraphics());
    return EngineTest.countColor(image, Color.darkGray.getRGB());
  }

  static JMenu menu(JMenuBar bar, String name) {
    for (int i = 0; i < bar.getMenuCount(); i++) {
      if (bar.getMenu(i).getText().equals(name)) {
        return bar.getMenu(i);
      }
    }
    return null;
  }

  @Test
  public void toolbarLabelsSwitchTheToolbar() throws Exception {
    File f = File.createTempFile("toolbar", ".xml");
    FileWriter w = new FileWriter(f);
    // A toolbar file with a single button gives a toolbar of exactly one component.
    w.write("<tb><button cmd=8/></tb>");
    w.close();
    p.addToolbarLabel("Mine", f.getPath());
    assertTrue(p.setDesignViewToolbarLabel("Mine"));
    assertEquals(1, p.toolbar.getComponentCount());
    // Switching back to the standard label rebuilds the full toolbar, more than 10 components.
    assertTrue(p.setDesignViewToolbarLabel("#mathflow_standard"));
    assertTrue(p.toolbar.getComponentCount() > 10);
    f.delete();
  }

  @Test
  public void displaySettingsAndTheDefaultStyle() throws Exception {
    p.setRulerEnabled(true);
    Component ruler = EditorFixture.find(p, StructureEditorPanel.Ruler.class, null);
    int inches = ticks(ruler);
    p.setRulerUnit("cm");
    // Centimetres are 2.54 to the inch, so the ruler shows more than twice the marks it had in
    // inches.
    assertTrue(ticks(ruler) > 2 * inches);
    p.setMathML("<math><mi>v</mi></math>");
    assertTrue(StylesManager.isMathVariantLabel("bold"));
    // A default style wraps the equation's content in an mstyle with that mathvariant.
    assertTrue(p.insertDefaultStyle("bold"));
    assertEquals("<math><mstyle mathvariant=\"bold\"><mi>v</mi></mstyle></math>",
                 p.getPackedMathML());
  }

  @Test
  public void markupOutsideMathMLIsKeptShownAndSafeFromCuts() throws Exception {
    String svg = "<math><mi>x</mi><mo>+</mo><svg:circle xmlns:svg=\"http://www.w3.org/2000/svg\" "
        + "r=\"2\"/></math>";
    assertTrue(p.setMathML(svg));
    // Foreign markup in its own namespace is kept as written, with the row wrapper added around
    // all three children.
    assertEquals(svg.replace("<math>", "<math><mrow>").replace("</math>", "</mrow></math>"),
                 p.getPackedMathML());
    Box circle = p.eq.root.getChild(0).getChild(2);
    p.eq.getECursor().setBox(circle);
    // With the cursor on the circle, the cursor mark is written after its empty tag, at the end of
    // the row.
    assertTrue(p.eq.getFormattedMathML(0, 1, false, "", 0, false, true, false)
               .endsWith("r=\"2\"/><?cursor?></mrow></math>"));
    // Hidden foreign markup takes no width; showing it gives some, and display type 1 makes it
    // wider still.
    assertEquals(0, circle.getWidth());
    p.setDisplayNonMML(true);
    int tag = circle.getWidth();
    p.setNonMMLDisplayTypes(1);
    assertTrue(tag > 0 && circle.getWidth() > tag);

    p.highlight(circle);
    p.eqCut();
    // 13 is the length of the added "<mrow>" and "</mrow>", so an unchanged length means the cut
    // removed nothing.
    assertEquals(svg.length() + 13, p.getPackedMathML().length());
    assertTrue(statusLine("You can not delete non-MathML elements directly in the safe mode. "
                          + "Please switch to source view to edit it."));
    p.highlight(p.eq.root.getChild(0).getChild(2));
    p.eqCopy();
    p.clearSelection();
    // Pasting a copy that holds foreign markup returns null and leaves a status message instead of
    // inserting.
    assertEquals(null, p.eqPaste());
    assertTrue(statusLine("You can not paste non-MathML elements directly in safe mode. "
                          + "Please switch to source view to edit it."));
    assertEquals(svg.length() + 13, p.getPackedMathML().length());
    // The warning is shown only while foreign markup is present, and it uses the message box that
    // the test collects.
    assertTrue(p.displayForeignMarkupWarning());
    assertEquals(1, messages.size());
    p.setMathML("<math><mi>x</mi></math>");
    assertFalse(p.displayForeignMarkupWarning());
    // An unprefixed circle is not MathML and is rejected.
    assertFalse(p.setMathML("<math><circle/></math>"));
  }

  @Test
  public void stylesAndFunctionsAreWrittenAndReadBack() throws Exception {
    // The temporary file is deleted and remade as a directory so the preference files land in a
    // new empty place.
    File dir = File.createTempFile("prefs", "");
    dir.delete();
    dir.mkdirs();
    // The preference directory, styles and function names are static, so their old values are
    // saved and restored in finally for later tests.
    String oldDir = ApplicationInfo.getPrefDir();
    String[] oldNames = Normalizer.getFunctionNameList();
    ApplicationInfo.setPrefDir(dir.getPath());
    try {
      StylesManager.setStyle("Heavy", "bold-sans-serif");
      Normalizer.setFunctionNameList(new String[] { "sin", "erf" });
      assertTrue(StylesManager.writeStyles(null));
      assertTrue(FunctionsRecognizedDialog.writeFunctions(null));
      // Styles and function names are reset to other values before reading, so matching values
      // afterwards can only have come from the files just written.
      StylesManager.setDefaultStyles();
      Normalizer.setFunctionNameList(new String[] { "cos" });
      StylesManager.readStyles();
      FunctionsRecognizedDialog.readFunctionsFromFile();
      assertEquals("bold-sans-serif", StylesManager.getMathVariant("Heavy"));
      assertEquals(2, Normalizer.getFunctionNameList().length);
      assertEquals("erf", Normalizer.getFunctionNameList()[1]);
      assertTrue(new File(StylesManager.getStylesFilePath()).getParentFile().equals(dir));
    } finally {
      ApplicationInfo.setPrefDir(oldDir);
      Normalizer.setFunctionNameList(oldNames);
      StylesManager.setDefaultStyles();
    }
  }
}
