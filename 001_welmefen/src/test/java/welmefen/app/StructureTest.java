package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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
    p.setCurrentView(EditorPanel.DESIGN_VIEW);
    assertEquals(EditorPanel.DESIGN_VIEW, p.getCurrentView());
    assertEquals("<math><mrow><mi>y</mi><mo>=</mo></mrow></math>", p.getPackedMathML());

    p.setCurrentView(EditorPanel.SOURCE_VIEW);
    p.getSourceEditorUtil().getTextComponent().setText("<math>\n<mfrac><mi>a</mi>\n</math>");
    assertFalse(p.updateDesignViewMathML());
    assertFalse(p.getSourceEditorUtil().highlightSyntax());
    p.setCurrentView(EditorPanel.DESIGN_VIEW);
    assertEquals(EditorPanel.SOURCE_VIEW, p.getCurrentView());
    assertFalse(p.isValidMathML());
    assertEquals("<math><mrow><mi>y</mi><mo>=</mo></mrow></math>", p.getPackedMathML());
  }

  @Test
  public void ancestryFollowsTheCursorAndNodeCommandsEditAttributes() throws Exception {
    p.setMathML("<math><mi>z</mi><mfrac><mi>a</mi><mi>b</mi></mfrac></math>");
    Box a = p.eq.root.getChild(0).getChild(1).getChild(0);
    p.eq.getECursor().setBox(a);
    Vector path = p.getAncestryPath();
    assertEquals("mi", path.elementAt(0));
    assertEquals("mfrac", path.elementAt(1));
    assertEquals("math", path.lastElement());

    p.highlight(a);
    p.processCommandID(152);
    StyleEditorPanel.AttributeDialog d = (StyleEditorPanel.AttributeDialog) shown;
    d.setValue("mathcolor", "red");
    d.apply();
    assertEquals("<math><mrow><mi>z</mi><mfrac><mi mathcolor=\"red\">a</mi><mi>b</mi></mfrac>"
                 + "</mrow></math>", p.getPackedMathML());
    p.eqUndo();
    assertEquals("<math><mrow><mi>z</mi><mfrac><mi>a</mi><mi>b</mi></mfrac></mrow></math>",
                 p.getPackedMathML());
  }

  @Test
  public void theSyntaxCheckTellsItsResultOnTheStatusLine() throws Exception {
    p.setMathML("<math><mfrac><mi>a</mi><mrow/></mfrac></math>");
    p.processCommandID(118);
    assertEquals("Empty slot: fill it in or delete it", p.getPromptString());
    p.processCommandID(118);
    p.setMathML("<math><mi>a</mi></math>");
    p.processCommandID(118);
    assertEquals("Syntax OK", p.getPromptString());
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
    EditingTest.find(menu(bar, "Insert"), "Fraction").doClick();
    assertEquals("<math><mrow><mfrac><mi>q</mi><mrow/></mfrac></mrow></math>",
                 p.getPackedMathML());
    assertTrue(EditingTest.find(menu(bar, "Edit"), "Undo").isEnabled());
    EditingTest.find(menu(bar, "Edit"), "Undo").doClick();
    assertEquals("<math><mrow><mi>q</mi></mrow></math>", p.getPackedMathML());
    EditingTest.find(menu(bar, "View"), "Source").doClick();
    assertEquals(EditorPanel.SOURCE_VIEW, p.getCurrentView());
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
    w.write("<tb><button cmd=8/></tb>");
    w.close();
    p.addToolbarLabel("Mine", f.getPath());
    assertTrue(p.getToolbarLabels().contains("Mine"));
    assertEquals(f.getPath(), p.getToolbarConfigFile("Mine"));
    assertTrue(p.setDesignViewToolbarLabel("Mine"));
    assertEquals("Mine", p.getDesignViewToolbarLabel());
    assertEquals(1, p.toolbar.getComponentCount());
    assertTrue(p.setDesignViewToolbarLabel("#mathflow_standard"));
    assertTrue(p.toolbar.getComponentCount() > 10);
    f.delete();
  }

  @Test
  public void displaySettingsAndTheDefaultStyle() throws Exception {
    p.setRulerEnabled(true);
    p.setRulerUnit("cm");
    assertEquals("cm", p.getRulerUnit());
    p.setMathML("<math><mi>v</mi></math>");
    assertTrue(StylesManager.isMathVariantLabel("bold"));
    assertTrue(p.insertDefaultStyle("bold"));
    assertEquals("<math><mstyle mathvariant=\"bold\"><mi>v</mi></mstyle></math>",
                 p.getPackedMathML());
  }

  @Test
  public void markupOutsideMathMLIsKeptShownAndSafeFromCuts() throws Exception {
    String svg = "<math><mi>x</mi><mo>+</mo><svg:circle xmlns:svg=\"http://www.w3.org/2000/svg\" "
        + "r=\"2\"/></math>";
    assertTrue(p.setMathML(svg));
    assertEquals(svg.replace("<math>", "<math><mrow>").replace("</math>", "</mrow></math>"),
                 p.getPackedMathML());
    Box circle = p.eq.root.getChild(0).getChild(2);
    p.eq.getECursor().setBox(circle);
    assertTrue(p.eq.getFormattedMathML(0, 1, false, "", 0, false, true, false)
               .endsWith("r=\"2\"/><?cursor?></mrow></math>"));
    assertEquals(0, circle.getWidth());
    p.setDisplayNonMML(true);
    int tag = circle.getWidth();
    p.setNonMMLDisplayTypes(1);
    assertTrue(tag > 0 && circle.getWidth() > tag);

    p.highlight(circle);
    p.eqCut();
    assertEquals(svg.length() + 13, p.getPackedMathML().length());
    assertTrue(p.getPromptString().startsWith("You can not delete non-MathML elements"));
    p.highlight(p.eq.root.getChild(0).getChild(2));
    p.eqCopy();
    p.clearSelection();
    assertEquals(null, p.eqPaste());
    assertTrue(p.getPromptString().startsWith("You can not paste non-MathML elements"));
    assertEquals(svg.length() + 13, p.getPackedMathML().length());
    assertTrue(p.displayForeignMarkupWarning());
    assertEquals(1, messages.size());
    p.setMathML("<math><mi>x</mi></math>");
    assertFalse(p.displayForeignMarkupWarning());
    assertFalse(p.setMathML("<math><circle/></math>"));
  }

  @Test
  public void stylesAndFunctionsAreWrittenAndReadBack() throws Exception {
    File dir = File.createTempFile("prefs", "");
    dir.delete();
    dir.mkdirs();
    String oldDir = ApplicationInfo.getPrefDir();
    String[] oldNames = Normalizer.getFunctionNameList();
    ApplicationInfo.setPrefDir(dir.getPath());
    try {
      StylesManager.setStyle("Heavy", "bold-sans-serif");
      Normalizer.setFunctionNameList(new String[] { "sin", "erf" });
      assertTrue(StylesManager.writeStyles(null));
      assertTrue(FunctionsRecognizedDialog.writeFunctions(null));
      StylesManager.removeStyle("Heavy");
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
      StylesManager.removeStyle("Heavy");
    }
  }
}
