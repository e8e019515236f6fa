/*
 * Tests the editor's toolbar by building it from markup strings, the cached standard definitions
 * and a temporary file. Button clicks are driven through synthetic mouse events, and each test
 * reads the packed MathML that results. Most tests call open() for a fresh fixture, which tearDown
 * disposes. Helper methods walk component trees to collect buttons and text fields. The assertions
 * cover button counts, bad markup leaving the old toolbar and its string in place, adding and
 * removing a button through the context menus, and the table dialog inserting the requested rows
 * and columns.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import welmefen.editor.ConfigButton;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.InsertMatrixDialog;
import welmefen.editor.ToolbarSeparator;

/**
 * The toolbar: markup of a host, the standard definitions, custom files, the context menu's Add
 * entry and the Insert Table dialog.
 */
public class ToolbarTest {

  /**
   * This markup yields three ConfigButtons (two buttons plus the palette) and one separator, and
   * the palette holds two character entries; a later test compares it with getToolbarString to
   * show the text is kept as given.
   */
  static final String MARKUP = "<tb><button cmd=7 tip=Fraction><display><mfrac><mrow/><mrow/>"
      + "</mfrac></display></button>\n<sep/><palette cols=2 tip=Greek><chars>&alpha;&beta;"
      + "</chars></palette><button tip=Half><insert><mfrac><mn>1</mn><mn>2</mn></mfrac></insert>"
      + "</button></tb>";

  /**
   * Stays null in tests that never call open(), which is why tearDown checks it before disposing.
   */
  EditorFixture fixture;
  SimpleEditorPanel p;

  @After
  public void tearDown() throws Exception {
    if (fixture != null) {
      fixture.dispose();
    }
  }

  /**
   * Every test that uses p must call this first, since p is only the panel of the fixture created
   * here.
   */
  void open() throws Exception {
    fixture = new EditorFixture(null);
    p = fixture.panel;
  }

  /**
   * Sends a press then a release at (2,2) with click count one and no popup flag, calling the
   * listener methods directly so the handling runs on the calling thread.
   */
  static void click(ConfigButton b) {
    b.mousePressed(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
    b.mouseReleased(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
  }

  /**
   * Only direct children of the toolbar are checked, in component order, so indexes follow the
   * left-to-right order of the markup; unlike buttons(), nested components are not searched.
   */
  static Vector parts(ConfigToolbar tb, Class type) {
    Vector v = new Vector();
    for (int i = 0; i < tb.getComponentCount(); i++) {
      if (type.isInstance(tb.getComponent(i))) {
        v.addElement(tb.getComponent(i));
      }
    }
    return v;
  }

  /**
   * Assumes the packed output has exactly the "<math><mrow>" wrapper; for
   * "<math><mrow><mi>k</mi></mrow></math>" the result is "<mi>k</mi>".
   */
  String packed() {
    String m = p.getPackedMathML();
    return m.substring("<math><mrow>".length(), m.length() - "</mrow></math>".length());
  }

  @Test
  public void markupOfOwnButtonsSeparatorAndPalette() throws Exception {
    open();
    assertTrue(p.setToolbarString(MARKUP));
    Vector buttons = parts(p.toolbar, ConfigButton.class);
    assertEquals(3, buttons.size());
    assertEquals(1, parts(p.toolbar, ToolbarSeparator.class).size());
    // Index 2 is the third button, whose insert content appears unchanged in the packed result.
    click((ConfigButton) buttons.elementAt(2));
    assertEquals("<mfrac><mn>1</mn><mn>2</mn></mfrac>", packed());
    // eqNew empties the equation so the next clicks start from nothing.
    p.eqNew();
    // The first button places a fraction; the later expectation shows the palette character lands
    // in its first slot with the second left as an empty mrow.
    click((ConfigButton) buttons.elementAt(0));
    ConfigButton greek = (ConfigButton) buttons.elementAt(1);
    click(greek);
    assertTrue(greek.getPalette().isVisible());
    Vector entries = new Vector();
    // The open palette's entries are searched for in the visible windows owned by the fixture
    // window rather than in the toolbar.
    java.awt.Window[] owned = fixture.window.getOwnedWindows();
    for (int i = 0; i < owned.length; i++) {
      if (owned[i].isVisible()) {
        buttons(owned[i], entries);
      }
    }
    // Two entries match the two characters in the chars element, so index 1 is β.
    assertEquals(2, entries.size());
    ConfigButton beta = (ConfigButton) entries.elementAt(1);
    click(beta);
    // Choosing an entry also closes the palette.
    assertFalse(greek.getPalette().isVisible());
    assertEquals("<mfrac><mi>\u03b2</mi><mrow/></mfrac>", packed());
    assertEquals(p.toolbar.getPreferredWidth(), p.getPreferredToolbarWidth());
  }

  @Test
  public void aReplacedToolbarIsClearedOfItsButtonsAndSizes() throws Exception {
    open();
    assertTrue(p.setToolbarString(MARKUP));
    ConfigToolbar old = p.toolbar;
    ConfigButton greek = (ConfigButton) parts(old, ConfigButton.class).elementAt(1);
    assertTrue(p.setToolbarString("<tb><button cmd=8/></tb>"));
    greek.getPalette().hideAllSubMenus();
    // Rebuilding the same small markup into the replaced toolbar object must give it the same max
    // width and ascent as the panel's new toolbar, so sizes left from MARKUP are not kept.
    assertTrue(p.toolbarParser.buildToolbar("<tb><button cmd=8/></tb>", old));
    assertEquals(p.toolbar.getMaxWidth(), old.getMaxWidth());
    assertEquals(p.toolbar.getMaxAscent(), old.getMaxAscent());
  }

  @Test
  public void theStandardToolbarsAreIncluded() throws Exception {
    open();
    // A name starting with "#" selects a built-in definition with no config path, and the toolbar
    // made is the same instance held in the parser cache.
    assertTrue(p.setToolbarNameAndConfig("#standard", null));
    ConfigToolbar standard = p.toolbar;
    assertSame(standard, ConfigToolbarParser.getCachedToolbar("#standard"));
    int n = parts(standard, ConfigButton.class).size();
    assertTrue(n > 10);
    // incl brings in every button of the included definition, so the count grows by exactly the
    // one extra button; the separator is not a ConfigButton.
    assertTrue(p.setToolbarString("<tb><incl name=#standard/><sep/><button cmd=8/></tb>"));
    assertEquals(n + 1, parts(p.toolbar, ConfigButton.class).size());
    assertTrue(ConfigToolbarParser.getToolbarDefinition("#mathflow_standard_onerow") != null);
    click((ConfigButton) parts(p.toolbar, ConfigButton.class).elementAt(0));
    assertEquals("<mfrac><mrow/><mrow/></mfrac>", packed());
  }

  @Test
  public void badMarkupKeepsTheOldToolbar() throws Exception {
    open();
    assertTrue(p.setToolbarString(MARKUP));
    ConfigToolbar old = p.toolbar;
    // Each of these three rejected strings (an unclosed button, an unknown include name, an empty
    // tb) returns false; only one message is counted after the first, and afterwards the panel
    // still holds the old instance and returns the original markup.
    assertFalse(p.setToolbarString("<tb><button cmd=7></tb>"));
    assertEquals(1, fixture.messages.size());
    assertFalse(p.setToolbarString("<tb><incl name=#nosuch/></tb>"));
    assertFalse(p.setToolbarString("<tb></tb>"));
    assertSame(old, p.toolbar);
    assertEquals(MARKUP, p.getToolbarString());
  }

  @Test
  public void aCustomToolbarFile() throws Exception {
    open();
    File f = File.createTempFile("toolbar", ".xml");
    FileWriter w = new FileWriter(f);
    w.write("<tb>\n<button cmd=8/>\n<button cmd=9/>\n</tb>\n");
    w.close();
    // Any cached "custom" toolbar is dropped first, so the toolbar checked below comes from the
    // file just written.
    ConfigToolbarParser.removeCachedToolbar(ConfigToolbarParser.getCachedToolbar("custom"));
    assertTrue(p.setToolbarNameAndConfig("custom", f.getPath()));
    assertEquals(2, parts(p.toolbar, ConfigButton.class).size());
    assertSame(p.toolbar, ConfigToolbarParser.getCachedToolbar("custom"));
    f.delete();
  }

  @Test
  public void theContextMenusAddAndRemoveAButton() throws Exception {
    open();
    assertTrue(p.setToolbarString("<tb><button cmd=8/></tb>"));
    p.setMathML("<math><mi>k</mi></math>");
    // The Add entry is the last item of the panel's context menu; clicking it appends a button
    // that inserts the equation current at that moment, here <mi>k</mi>.
    JMenuItem add = (JMenuItem) p.contextMenu.getComponent(p.contextMenu.getComponentCount() - 1);
    add.doClick();
    Vector buttons = parts(p.toolbar, ConfigButton.class);
    assertEquals(2, buttons.size());
    p.eqNew();
    click((ConfigButton) buttons.elementAt(1));
    assertEquals("<mi>k</mi>", packed());
    p.eqNew();
    ConfigButton added = (ConfigButton) buttons.elementAt(1);
    // A right-button press flagged as a popup trigger opens the toolbar's own context menu for
    // that button, and does not insert anything, as the empty equation asserted at the end shows.
    added.mousePressed(new MouseEvent(added, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, true,
                                      MouseEvent.BUTTON3));
    added.mouseReleased(new MouseEvent(added, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false,
                                       MouseEvent.BUTTON3));
    assertTrue(p.toolbar.getContextMenu().isVisible());
    JMenuItem remove = (JMenuItem) p.toolbar.getContextMenu().getComponent(1);
    assertEquals("Remove", remove.getText());
    remove.doClick();
    assertEquals(1, parts(p.toolbar, ConfigButton.class).size());
    assertEquals("<math><mrow/></math>", p.getPackedMathML());
  }

  @Test
  public void insertTableDialogInsertsRowsByColumns() throws Exception {
    // The dialog needs a StyleEditorPanel inside a shown frame, built on the event thread; the
    // one-element array lets the runnable hand the panel back out.
    final JFrame frame = new JFrame();
    final StyleEditorPanel[] panel = new StyleEditorPanel[1];
    EditorFixture.onEdt(new Runnable() {
      public void run() {
        Handler handler = new Handler();
        handler.setParameters(frame, null);
        panel[0] = new StyleEditorPanel(handler);
        frame.getContentPane().add(panel[0].getContentPane(frame));
        frame.setSize(400, 300);
        frame.setVisible(true);
        panel[0].notifyComponentShown();
      }
    });
    try {
      InsertMatrixDialog dialog = new InsertMatrixDialog(panel[0], frame);
      JTextField[] fields = new JTextField[2];
      // The first two text fields in tree order are taken as rows and columns: 3 and 2 give three
      // mtr and six mtd.
      collect(dialog.getContentPane(), fields, new int[1]);
      fields[0].setText("3");
      fields[1].setText("2");
      ((JButton) EditorFixture.find(dialog.getContentPane(), JButton.class, "OK")).doClick();
      String m = panel[0].getPackedMathML();
      assertTrue(m, m.startsWith("<math><mrow><mtable><mtr><mtd><mrow/></mtd><mtd><mrow/></mtd>"
                                 + "</mtr><mtr>"));
      // Counting split pieces minus one gives the number of occurrences; the string ends with
      // "</math>", so no trailing empty piece is dropped.
      assertEquals(3, m.split("<mtr>").length - 1);
      assertEquals(6, m.split("<mtd>").length - 1);
      // Undo removes the first table, so the counts below are for the second insert alone.
      panel[0].eqUndo();
      // With rows left empty and 3 columns, the dialog still builds 2 rows of 3 cells, six in all.
      fields[0].setText("");
      fields[1].setText("3");
      ((JButton) EditorFixture.find(dialog.getContentPane(), JButton.class, "OK")).doClick();
      m = panel[0].getPackedMathML();
      assertEquals(2, m.split("<mtr>").length - 1);
      assertEquals(6, m.split("<mtd>").length - 1);
    } finally {
      frame.dispose();
    }
  }

  /**
   * Recurses depth-first into every container but never into a ConfigButton itself, so each button
   * is added once.
   */
  static void buttons(Container c, Vector out) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component k = c.getComponent(i);
      if (k instanceof ConfigButton) {
        out.addElement(k);
      } else if (k instanceof Container) {
        buttons((Container) k, out);
      }
    }
  }

  /**
   * Fills out in depth-first order up to its length, with n as a one-element counter shared across
   * the recursion; text fields found after it is full are ignored.
   */
  static void collect(Container c, JTextField[] out, int[] n) {
    for (int i = 0; i < c.getComponentCount(); i++) {
      Component k = c.getComponent(i);
      if (k instanceof JTextField && n[0] < out.length) {
        out[n[0]++] = (JTextField) k;
      } else if (k instanceof Container) {
        collect((Container) k, out, n);
      }
    }
  }
}
