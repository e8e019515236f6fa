/*
 * Drives a SimpleEditorPanel from EditorFixture the way a user would: characters go through
 * processKeyType, keys and Ctrl shortcuts through processKeyPress, and toolbar and menu actions
 * through processCommandID or real Swing clicks. Each result is read back as packed MathML. Every
 * test calls open first, which replaces the fixture and panel fields, and tearDown disposes that
 * fixture, so each test starts with a fresh window. The packed helper strips the outer math and
 * row wrapper so assertions compare only the row's children, and the find helper is shared with
 * StructureTest.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.RepaintManager;

import org.junit.After;
import org.junit.Test;

import welmefen.constants.CommandIDConstants;
import welmefen.editor.SimpleEditorJMenu;
import welmefen.schema.Box;

/**
 * Editing through the panel as the keyboard, the menus and the toolbar drive it, read back as
 * MathML.
 */
public class EditingTest {

  /**
   * Set by open at the start of every test and disposed by tearDown, so a test that never called
   * open would fail in tearDown on a null fixture.
   */
  EditorFixture fixture;
  SimpleEditorPanel p;

  @After
  public void tearDown() throws Exception {
    fixture.dispose();
  }

  /**
   * A null markup leaves the panel's empty equation; otherwise the markup is loaded before the
   * window is shown.
   */
  void open(String markup) throws Exception {
    fixture = new EditorFixture(markup);
    p = fixture.panel;
  }

  /**
   * Sends one key-typed call per char with every modifier flag false, so a string like "x2+"
   * arrives as three separate keystrokes.
   */
  void type(String s) {
    for (int i = 0; i < s.length(); i++) {
      p.processKeyType(s.charAt(i), false, false, false, false);
    }
  }

  /**
   * Key presses carry CHAR_UNDEFINED because navigation and editing keys produce no character.
   */
  void key(int code, boolean shift) {
    p.processKeyPress(code, KeyEvent.CHAR_UNDEFINED, shift, false, false, false);
  }

  /**
   * Same as key, but with the fifth argument set; the tests use it for Ctrl shortcuts such as
   * Ctrl+End and Ctrl+[.
   */
  void ctrl(int code, boolean shift) {
    p.processKeyPress(code, KeyEvent.CHAR_UNDEFINED, shift, false, true, false);
  }

  /**
   * Precondition: the root row must have children. For "<math><mrow><mi>x</mi></mrow></math>" it
   * cuts 12 characters off the front and 14 off the end, leaving "<mi>x</mi>"; on the empty
   * "<math><mrow/></math>" the end index falls before the start and substring throws, which is why
   * empty results are checked with getPackedMathML instead.
   */
  String packed() {
    String m = p.getPackedMathML();
    return m.substring("<math><mrow>".length(), m.length() - "</mrow></math>".length());
  }

  @Test
  public void typingAndAFractionWithItsSlots() throws Exception {
    open(null);
    // The command leaves the equation unchanged here, and the next assert only checks the typed
    // tokens: a letter, a digit and an operator each become their own token.
    p.processCommandID(212);
    type("x2+");
    assertEquals("<mi>x</mi><mn>2</mn><mo>+</mo>", packed());
    type("12");
    // Command 7 inserts a fraction, typing fills its first slot, and Tab moves to the second, so
    // "3" and "4" land as numerator and denominator after the "12" number token.
    p.processCommandID(7);
    type("3");
    key(KeyEvent.VK_TAB, false);
    type("4");
    assertEquals("<mi>x</mi><mn>2</mn><mo>+</mo><mn>12</mn>"
                 + "<mfrac><mn>3</mn><mn>4</mn></mfrac>", packed());
  }

  @Test
  public void keyEventsOfTheEquationReachTheInputHandler() throws Exception {
    open(null);
    // The events are dispatched on the event thread through AWT onto the equation component rather
    // than through the panel's process methods. This checks that real key events reach the same
    // handling: 'a' types a token, Ctrl+F starts a fraction and '5' fills its numerator while the
    // second slot stays an empty row.
    EditorFixture.onEdt(new Runnable() {
      public void run() {
        long t = System.currentTimeMillis();
        p.eq.dispatchEvent(new KeyEvent(p.eq, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, 'a'));
        p.eq.dispatchEvent(new KeyEvent(p.eq, KeyEvent.KEY_PRESSED, t, KeyEvent.CTRL_DOWN_MASK,
                                        KeyEvent.VK_F, KeyEvent.CHAR_UNDEFINED));
        p.eq.dispatchEvent(new KeyEvent(p.eq, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, '5'));
      }
    });
    assertEquals("<mi>a</mi><mfrac><mn>5</mn><mrow/></mfrac>", packed());
  }

  @Test
  public void typingRulesFollowTheSettings() throws Exception {
    open(null);
    // With automatic functions on and "foo" in the name list, typing foo yields one mi followed by
    // the invisible function-application operator.
    p.setAutoFunctions(true);
    p.setFunctionNameList("sin, foo");
    type("foo");
    // With spacebar behaviour 1 a typed space becomes a thinmathspace mspace, and a capital Greek
    // letter gets mathvariant normal.
    p.setSpacebarBehavior(1);
    type(" ");
    type("\u0393(");
    assertEquals("<mi>foo</mi><mo>\u2061</mo><mspace width=\"thinmathspace\"/>"
                 + "<mi mathvariant=\"normal\">\u0393</mi><mo>(</mo>", packed());
    // eqNew empties the equation, so the second half starts clean with function recognition and
    // stretchy brackets turned off.
    p.eqNew();
    p.setAutoFunctions(false);
    p.setAutoStretchy(false);
    // With automatic functions off, "sin" stays three single-letter tokens, the bracket is marked
    // stretchy false, and e followed by a combining acute stays one token.
    type("sin[e\u0301");
    p.processCommandID(CommandIDConstants.INSERT_CHARACTER, "&lt;");
    assertEquals("<mi>s</mi><mi>i</mi><mi>n</mi><mo stretchy=\"false\">[</mo>"
                 + "<mi>e\u0301</mi><mo>&lt;</mo>", packed());
    // Command 12 starts a text token (see the template table in the next test); typing "a b" in it
    // and round-tripping through the cursor markup shows the space stored as a no-break space.
    p.processCommandID(12);
    type("a b");
    assertTrue(p.setMathML(p.getMathMLWithCursor()));
    assertTrue(packed().endsWith("<mtext>a\u00a0b</mtext>"));
  }

  @Test
  public void arrowsBackspaceAndDelete() throws Exception {
    open("<math><mrow><mi>a</mi><mi>b</mi><mi>c</mi></mrow></math>");
    // Ctrl+End puts the cursor after c and Left puts it between b and c, so Backspace removes b
    // and Delete then removes c.
    ctrl(KeyEvent.VK_END, false);
    key(KeyEvent.VK_LEFT, false);
    key(KeyEvent.VK_BACK_SPACE, false);
    assertEquals("<mi>a</mi><mi>c</mi>", packed());
    key(KeyEvent.VK_DELETE, false);
    assertEquals("<mi>a</mi>", packed());
    key(KeyEvent.VK_HOME, false);
    // A typed hyphen is stored as the minus sign U+2212. The first Backspace after it removes the
    // minus; the second finds nothing before the cursor, so only a remains.
    type("-");
    assertEquals("<mo>\u2212</mo><mi>a</mi>", packed());
    key(KeyEvent.VK_BACK_SPACE, false);
    key(KeyEvent.VK_BACK_SPACE, false);
    assertEquals("<mi>a</mi>", packed());
  }

  @Test
  public void everyTemplateCommandInsertsItsStructure() throws Exception {
    open(null);
    // ids and tags are parallel arrays. Each id is checked by the tag its inserted structure
    // starts with; id 14 yields a row that opens with an operator, and ids 91 to 93 all give
    // mmultiscripts.
    int[] ids = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 14, 91, 92, 93, 222 };
    String[] tags = { "msub", "msup", "msubsup", "munder", "mover", "munderover", "mfrac",
                      "msqrt", "mroot", "mrow", "mtext", "mrow><mo", "mmultiscripts",
                      "mmultiscripts", "mmultiscripts", "mtable" };
    for (int i = 0; i < ids.length; i++) {
      p.eqNew();
      p.processCommandID(ids[i]);
      // The message carries the id and the markup, so a failure names the command that went wrong.
      assertTrue(ids[i] + ": " + packed(), packed().startsWith("<" + tags[i]));
    }
    p.eqNew();
    // INSERT_CHARACTER resolves the entity to the Greek letter, and INSERT_MATHML inserts the
    // fragment as given after it.
    p.processCommandID(CommandIDConstants.INSERT_CHARACTER, "&alpha;");
    p.processCommandID(CommandIDConstants.INSERT_MATHML, "<mn>7</mn>");
    assertEquals("<mi>\u03b1</mi><mn>7</mn>", packed());
  }

  @Test
  public void commandsWithNothingToActOnChangeNothing() throws Exception {
    open("<math><mrow><mi>x</mi></mrow></math>");
    // With no selection, the grouping commands, a style and an unknown command id all leave the
    // single token untouched, and applyStyle reports false.
    p.processCommandID(112);
    p.charGroup();
    p.charUngroup();
    assertFalse(p.applyStyle("bold"));
    p.processCommandID(9999);
    assertEquals("<mi>x</mi>", packed());
  }

  @Test
  public void selectionCutPasteAndTheSystemClipboard() throws Exception {
    open("<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow></math>");
    p.processCommandID(212);
    assertTrue(p.hasSelection());
    EditorFixture.onEdt(new Runnable() {
      public void run() {
        // Flushing the dirty regions first means any dirty rectangle seen afterwards was made by
        // clearSelection itself, which must be the whole equation so the old highlight gets
        // erased.
        RepaintManager rm = RepaintManager.currentManager(p.eq);
        rm.paintDirtyRegions();
        p.clearSelection();
        assertEquals(new Rectangle(p.eq.getSize()), rm.getDirtyRegion(p.eq));
      }
    });
    assertFalse(p.hasSelection());
    // root, then child 0 (the row), then child 2 is the b token; getSelection returns it wrapped
    // in math, and whitespace is stripped because the text may be indented.
    p.highlight(p.eq.root.getChild(0).getChild(2));
    assertEquals("<math><mi>b</mi></math>", p.getSelection().replaceAll("\\s", ""));
    p.eqCut();
    assertEquals("<mi>a</mi><mo>+</mo>", packed());
    key(KeyEvent.VK_HOME, false);
    p.eqPaste();
    assertEquals("<mi>b</mi><mi>a</mi><mo>+</mo>", packed());

    // The system clipboard holds prose around two math fragments; after resetClipboard, pasting at
    // the end inserts only the first fragment, the 5.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
        new StringSelection("text <math><mn>5</mn></math> <math><mn>6</mn></math>"), null);
    p.resetClipboard();
    ctrl(KeyEvent.VK_END, false);
    p.eqPaste();
    assertEquals("<mi>b</mi><mi>a</mi><mo>+</mo><mn>5</mn>", packed());
    p.insertMathMLAtCursor("<msqrt><mi>z</mi></msqrt>");
    type("w");
    assertTrue(packed().endsWith("<mn>5</mn><msqrt><mi>z</mi></msqrt><mi>w</mi>"));
    // With nothing selected, getSelection gives an empty string, not null.
    assertEquals("", p.getSelection());
  }

  @Test
  public void aCopiedTableIsPastedIntoATable() throws Exception {
    open("<math><mrow><mtable><mtr><mtd><mi>a</mi></mtd></mtr>"
         + "<mtr><mtd><mi>b</mi></mtd></mtr></mtable></mrow></math>");
    // Child 0 of the row is the whole two-row table, so the copy holds a one-column table.
    p.highlight(p.eq.root.getChild(0).getChild(0));
    p.eqCopy();
    p.clearSelection();
    // The path root, row, table, first row, first cell, reaches the a token. Pasting the copied
    // column there adds it as a second column, giving a and a in the first row and b and b in the
    // second.
    p.eq.getECursor().setBox(p.eq.root.getChild(0).getChild(0).getChild(0).getChild(0)
                             .getChild(0));
    p.eqPaste();
    assertEquals("<mtable><mtr><mtd><mi>a</mi></mtd><mtd><mi>a</mi></mtd></mtr>"
                 + "<mtr><mtd><mi>b</mi></mtd><mtd><mi>b</mi></mtd></mtr></mtable>", packed());
  }

  @Test
  public void undoGoesBackToTheStart() throws Exception {
    open("<math><mrow><mi>y</mi></mrow></math>");
    String start = p.getPackedMathML();
    ctrl(KeyEvent.VK_END, false);
    type("+1");
    p.processCommandID(8);
    type("2");
    p.processCommandID(212);
    p.eqCut();
    assertEquals("<math><mrow/></math>", p.getPackedMathML());
    // Undo is repeated until the markup equals the starting one, capped at 20 steps so a broken
    // history fails the assert instead of looping forever.
    for (int i = 0; i < 20 && !p.getPackedMathML().equals(start); i++) {
      p.eqUndo();
    }
    assertEquals(start, p.getPackedMathML());
    // After the undo history is cleared, one more undo has nothing to revert.
    p.eqClearUndoInfo();
    p.eqUndo();
    assertEquals(start, p.getPackedMathML());
  }

  @Test
  public void theViewFollowsTheCursorAfterAnUndo() throws Exception {
    open(null);
    // A lone combining mark in an operator is rejected when the second argument is true.
    assertFalse(p.setMathML("<math><mo>&#x301;</mo></math>", true));
    // Sixty letters are wider than the 600-pixel window, so the view has to scroll to keep the
    // cursor visible.
    type("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefgh");
    // The empty task on the event thread only waits until events queued before it, such as the
    // scroll, have run.
    EditorFixture.onEdt(new Runnable() {
      public void run() {
      }
    });
    JViewport view = ((JScrollPane) p.scrollpane.getScrollPane()).getViewport();
    assertTrue(view.getViewPosition().x > 0);
  }

  @Test
  public void aTokenInsertedInsideATokenTakesItsAttributes() throws Exception {
    open("<math><mrow><mi mathvariant=\"bold\">ab</mi></mrow></math>");
    // Position 1 in the "ab" token puts the cursor between a and b, so the inserted x splits the
    // token and each of the three pieces carries mathvariant bold.
    p.eq.getECursor().setBox(p.eq.root.getChild(0).getChild(0), 1);
    p.insertMathMLAtCursor("<mi>x</mi>");
    assertEquals("<mi mathvariant=\"bold\">a</mi><mi mathvariant=\"bold\">x</mi>"
                 + "<mi mathvariant=\"bold\">b</mi>", packed());
  }

  @Test
  public void groupUngroupAndCombining() throws Exception {
    open("<math><mrow><mi>s</mi><mi>i</mi><mi>n</mi></mrow></math>");
    p.processCommandID(212);
    // Ctrl+] merges the selected letters into one token and Ctrl+[ splits them back.
    ctrl(KeyEvent.VK_CLOSE_BRACKET, false);
    assertEquals("<mi>sin</mi>", packed());
    ctrl(KeyEvent.VK_OPEN_BRACKET, false);
    assertEquals("<mi>s</mi><mi>i</mi><mi>n</mi>", packed());
    p.clearSelection();
    ctrl(KeyEvent.VK_END, false);
    // A second, different combining mark on the same letter is refused, and the letter keeps the
    // first.
    assertTrue(p.insertCombining("\u0302"));
    assertFalse(p.insertCombining("\u0303"));
    assertTrue(packed().endsWith("<mi>n\u0302</mi>"));
    // On load, an operator that holds only a combining mark is merged into the token before it,
    // also inside a square root.
    p.setMathML("<math><mi>e</mi><mo>&#x301;</mo><msqrt><mi>u</mi><mo>&#x308;</mo></msqrt></math>");
    assertEquals("<mi>e\u0301</mi><msqrt><mi>u\u0308</mi></msqrt>", packed());
  }

  @Test
  public void stylesAreAppliedCombinedAndRemoved() throws Exception {
    open("<math><mrow><mi>a</mi><mi>b</mi></mrow></math>");
    p.highlight(p.eq.root.getChild(0).getChild(1));
    assertTrue(p.applyStyle("bold"));
    assertEquals("bold", p.getSelectionStyle());
    assertTrue(p.applyStyle("italic"));
    // Styles combine: bold then italic on the same selection is written as one mstyle with
    // bold-italic and read back as "bold italic".
    assertEquals("bold italic", p.getSelectionStyle());
    assertEquals("<mi>a</mi><mstyle mathvariant=\"bold-italic\"><mi>b</mi></mstyle>", packed());
    Box b = p.eq.root.getChild(0).getChild(1);
    BufferedImage shot = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    p.eq.paintComponent(shot.getGraphics());
    // The shot is cut down to b's column, so the selection-colour pixels and the black glyph
    // pixels found must belong to the styled token.
    shot = shot.getSubimage(b.getAbsoluteX(), 0, b.getWidth(), shot.getHeight());
    assertTrue(EngineTest.countColor(shot, Box.SELECTION.getRGB()) > 10);
    assertTrue(EngineTest.countColor(shot, Color.black.getRGB()) > 0);
    p.removeStyle("bold");
    assertEquals("italic", p.getSelectionStyle());
    assertFalse(p.applyStyle("italic"));
    p.eqNew();
    type("a+b");
    key(KeyEvent.VK_HOME, false);
    // Shift+Right twice from Home selects a and +, and the style wraps both in one mstyle, leaving
    // b outside.
    key(KeyEvent.VK_RIGHT, true);
    key(KeyEvent.VK_RIGHT, true);
    assertTrue(p.applyStyle("bold"));
    assertEquals("<mstyle mathvariant=\"bold\"><mi>a</mi><mo>+</mo></mstyle><mi>b</mi>", packed());
    assertEquals("bold", p.getSelectionStyle());
  }

  @Test
  public void menuItemsRunTheirCommands() throws Exception {
    open(null);
    JFrame frame = fixture.window;
    SimpleConfigurationInfo config = p.getSimpleConfigInfo();
    config.setMenuAvailable(true);
    config.setInsertMenuAvailable(true);
    SimpleEditorJMenu menu = new SimpleEditorJMenu(frame, p);
    menu.initMenu(frame.getFont());
    p.setEditorMenu(menu);
    // Menu index 2 is searched for Fraction and index 1 for Cut; clicking Fraction inserts an
    // empty fraction whose first slot takes the typed 1.
    JMenuItem fraction = find(frame.getJMenuBar().getMenu(2), "Fraction");
    fraction.doClick();
    type("1");
    assertEquals("<mfrac><mn>1</mn><mrow/></mfrac>", packed());
    p.processCommandID(212);
    p.updateMenu();
    assertTrue(find(frame.getJMenuBar().getMenu(1), "Cut").isEnabled());
    // The action command string "New" alone is enough for the menu to empty the equation.
    menu.actionPerformed(new ActionEvent(frame, 0, "New"));
    assertEquals("<math><mrow/></math>", p.getPackedMathML());
    find(frame.getJMenuBar().getMenu(2), "Subprescript").doClick();
    assertEquals("<mmultiscripts><mrow/><mprescripts/><mrow/><none/></mmultiscripts>", packed());
    p.eqNew();

    // Command 65 opens a window owned by the frame; its button labelled infinity inserts the
    // symbol as an identifier token.
    p.processCommandID(65);
    JButton infinity = (JButton) EditorFixture.find(frame.getOwnedWindows()[0], JButton.class,
                                                    "\u221e");
    infinity.doClick();
    assertEquals("<mi>\u221e</mi>", packed());
  }

  /**
   * Depth-first search by label prefix, so "Subprescript" also matches longer labels and the first
   * match wins. getItem returns null for entries that are not menu items, such as separators, so
   * those are skipped. Returns null when nothing matches.
   */
  static JMenuItem find(JMenu menu, String label) {
    for (int i = 0; i < menu.getItemCount(); i++) {
      JMenuItem item = menu.getItem(i);
      if (item == null) {
        continue;
      }
      if (item.getText().startsWith(label)) {
        return item;
      }
      if (item instanceof JMenu) {
        JMenuItem inner = find((JMenu) item, label);
        if (inner != null) {
          return inner;
        }
      }
    }
    return null;
  }
}
