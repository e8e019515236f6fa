/*
 * Checks the editing engine behind the panel: markup going in and out in its several encodings,
 * loading from files, the cursor mark, painting with colours, display style and zoom, exported
 * images, sizes and copying an equation between panels. Each test builds its own EditorFixture,
 * and tearDown disposes it only when one was made. The pixel checks use countColor, which
 * StructureTest and EditingTest also call, and exact RGB values, so they depend on how the panel
 * paints rather than on its markup.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Test;

import welmefen.editor.CursorLocationEvent;
import welmefen.editor.CursorLocationListener;
import welmefen.fonts.FontBroker;

/**
 * The engine's jobs through the panel: load, markup out, the equation on screen, colours and
 * zoom, the image, sizes and equation exchange.
 */
public class EngineTest {

  /**
   * Mixes nesting, a table and a red token written as an entity, so both the packed form and the
   * painted image have parts to check.
   */
  static final String EQUATION = "<math><mrow><mfrac><msup><mi>x</mi><mn>2</mn></msup>"
      + "<msqrt><mi>y</mi></msqrt></mfrac><mo>+</mo><mroot><mn>8</mn><mn>3</mn></mroot>"
      + "<mtable><mtr><mtd><mi>a</mi></mtd><mtd><mi>b</mi></mtd></mtr>"
      + "<mtr><mtd><mi>c</mi></mtd><mtd><mi mathcolor=\"red\">&alpha;</mi></mtd></mtr></mtable>"
      + "</mrow></math>";

  EditorFixture fixture;

  @After
  public void tearDown() throws Exception {
    if (fixture != null) {
      fixture.dispose();
    }
  }

  @Test
  public void markupSetBeforeShowingComesBackPackedAndIndented() throws Exception {
    fixture = new EditorFixture(EQUATION);
    SimpleEditorPanel p = fixture.panel;
    // Packed output writes the alpha entity as the character itself, so it equals the input with
    // that one substitution.
    assertEquals(EQUATION.replace("&alpha;", "\u03b1"), p.getPackedMathML());
    String indented = p.getMathML();
    // Indented output steps two spaces per level. Removing the whitespace between tags must give
    // the packed form exactly, and the URL-encoded form must decode back to it as UTF-8.
    assertTrue(indented, indented.startsWith("<math>\n  <mrow>\n    <mfrac>"));
    assertEquals(p.getPackedMathML(), indented.replaceAll(">\\s+<", "><"));
    assertEquals(p.getPackedMathML(), URLDecoder.decode(p.getURLEncodedMathML(), "UTF-8"));
    assertTrue(p.getDoubleEscapedMathML().startsWith("&lt;math&gt;&lt;mrow&gt;"));
  }

  @Test
  public void everyElementLoadsLaysOutAndComesBack() throws Exception {
    // One fragment of each element the panel knows, including an empty mmultiscripts slot written
    // as none, so a single load, layout and write-out round-trips them all.
    String all = "<math><mrow><mmultiscripts><mi>F</mi><mi>a</mi><none/><mprescripts/><mi>b</mi>"
        + "<mi>c</mi></mmultiscripts><munderover><mo>\u2211</mo><mi>i</mi><mi>n</mi></munderover>"
        + "<munder><mi>x</mi><mo>_</mo></munder><mover><mi>y</mi><mo>^</mo></mover>"
        + "<msub><mi>s</mi><mn>1</mn></msub><msubsup><mi>t</mi><mn>2</mn><mn>3</mn></msubsup>"
        + "<mstyle mathvariant=\"bold\"><mi>B</mi></mstyle><mphantom><mi>p</mi></mphantom>"
        + "<menclose notation=\"circle\"><mn>5</mn></menclose><mspace width=\"1em\"/>"
        + "<maction actiontype=\"toggle\" selection=\"2\"><mi>u</mi><mi>v</mi></maction>"
        + "<maligngroup/><malignmark/><mtext>text</mtext><ms>str</ms><merror><mi>e</mi></merror>"
        + "<mpadded width=\"+1em\"><mi>q</mi></mpadded><mo>(</mo><mn>0</mn><mo>)</mo></mrow></math>";
    fixture = new EditorFixture(all);
    SimpleEditorPanel p = fixture.panel;
    assertEquals(all, p.getPackedMathML());
    // A 20-unit image of all these elements must be more than 300 pixels wide and contain over 100
    // black pixels.
    BufferedImage image = (BufferedImage) p.getEquationImage(20, 0, "black", "white",
                                                             "left", "top", 0, 0, 0, 0);
    assertTrue(image.getWidth() > 300);
    assertTrue(countColor(image, Color.black.getRGB()) > 100);
  }

  @Test
  public void badMarkupLeavesTheEmptyEquation() throws Exception {
    fixture = new EditorFixture(null);
    SimpleEditorPanel p = fixture.panel;
    assertTrue(p.setMathML("<math><mi>x</mi></math>"));
    String ns = "\"http://www.w3.org/1998/Math/MathML\"";
    // A prefix of "m" puts every tag in the m namespace; with the third argument true the default
    // namespace is declared too, and a size of 12 adds mathsize 12pt.
    assertEquals("<m:math xmlns=" + ns + " xmlns:m=" + ns + " mathsize=\"12pt\"><m:mrow><m:mi>x"
                 + "</m:mi></m:mrow></m:math>", p.getFormattedMathML(0, 1, true, "m", 12));
    // With 2 as the first argument the same x is written as content markup, a ci element.
    assertEquals("<m:math xmlns:m=" + ns + "><m:ci>x</m:ci></m:math>",
                 p.getFormattedMathML(2, 1, false, "m", 0));
    // A mismatched closing tag fails and leaves the empty equation, not the previous x.
    assertFalse(p.setMathML("<math><mi>x</mo></math>"));
    assertEquals("<math><mrow/></math>", p.getPackedMathML());
    assertFalse(p.setMathML("<math><mi>&nosuchentity;</mi></math>"));
    assertFalse(p.setMathML("<math><mfoo/></math>"));
    String semantics = "<math><semantics><mi>x</mi><annotation encoding=\"TeX\">x^{2}"
        + "</annotation><annotation-xml encoding=\"MathML-Content\"><ci>x</ci>"
        + "</annotation-xml></semantics></math>";
    assertTrue(p.setMathML(semantics));
    assertEquals(semantics, p.getPackedMathML());
    // The semantics element is as wide as its first child, so the annotations take no width in the
    // layout.
    assertEquals(p.eq.root.getChild(0).getChild(0).getWidth(), p.eq.root.getChild(0).getWidth());
  }

  @Test
  public void loadEquationReportsEachOutcome() throws Exception {
    fixture = new EditorFixture(null);
    File good = File.createTempFile("equation", ".mml");
    File bad = File.createTempFile("bad", ".mml");
    write(good, "<math>\n<mi>z</mi>\n</math>\n");
    write(bad, "<math><mi>z</math>");
    // loadEquation returns 0 on success, and the loaded token is wrapped in a row.
    assertEquals(0, fixture.panel.loadEquation(good.getPath()));
    assertEquals("<math><mrow><mi>z</mi></mrow></math>", fixture.panel.getPackedMathML());
    assertEquals(EditorPanel.INVALID_MATHML, fixture.panel.loadEquation(bad.getPath()));
    assertEquals(EditorPanel.FILE_LOAD_ERROR,
                 fixture.panel.loadEquation(new File(good.getPath() + ".none").getPath()));
    // Across the invalid file and the missing file only one message box was shown.
    assertEquals(1, fixture.messages.size());
    good.delete();
    bad.delete();
  }

  @Test
  public void cursorMarkBringsTheCursorBack() throws Exception {
    fixture = new EditorFixture("<math><mrow><mi>ab</mi><mo>+</mo><mn>12</mn></mrow></math>");
    SimpleEditorPanel p = fixture.panel;
    // Position 1 inside "ab" is written as a cursor processing instruction between the two
    // letters.
    p.eq.getECursor().setBox(p.eq.root.getChild(0).getChild(0), 1);
    String marked = p.getMathMLWithCursor();
    assertTrue(marked, marked.indexOf("<mi>a<?cursor?>b</mi>") >= 0);
    // The cursor is moved away before reloading, so a box and position that match afterwards can
    // only come from the mark.
    p.eq.getECursor().setBox(p.eq.root.getChild(0).getChild(2));
    assertTrue(p.setMathML(marked));
    assertSame(p.eq.root.getChild(0).getChild(0), p.eq.getECursor().getBox());
    assertEquals(1, p.eq.getECursor().getPositionInBox());
  }

  @Test
  public void theEquationIsPaintedWithItsCursor() throws Exception {
    fixture = new EditorFixture("<math><mi>x</mi></math>");
    final SimpleEditorPanel p = fixture.panel;
    final Rectangle[] moved = new Rectangle[1];
    p.eq.getECursor().addCursorLocationListener(new CursorLocationListener() {
      public void cursorLocationChanged(CursorLocationEvent e) {
        moved[0] = e.getCursorLocation();
      }
    });
    // Loading and drawing the cursor run on the event thread, and the listener records the cursor
    // rectangle that drawing reports.
    EditorFixture.onEdt(new Runnable() {
      public void run() {
        p.setMathML(EQUATION);
        p.drawCursor();
      }
    });
    assertNotNull(moved[0]);
    BufferedImage shot = new BufferedImage(p.eq.getWidth(), p.eq.getHeight(),
                                           BufferedImage.TYPE_INT_RGB);
    p.eq.paint(shot.getGraphics());
    assertTrue(countColor(shot, Color.black.getRGB()) > 20);
    assertTrue(countColor(shot, Color.red.getRGB()) > 0);
    // One pixel in from the cursor's left edge, at half its height, must be black, so the cursor
    // is painted at the reported place.
    int cx = moved[0].x + 1, cy = moved[0].y + moved[0].height / 2;
    assertEquals(Color.black.getRGB(), shot.getRGB(cx, cy));
  }

  @Test
  public void coloursDisplayStyleAndZoom() throws Exception {
    fixture = new EditorFixture("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>");
    SimpleEditorPanel p = fixture.panel;
    assertEquals("#000000", p.getEquationForeground());
    p.setEquationForeground("red");
    p.setEquationBackground("#00ff00");
    // A named colour is read back as its six-digit hex form.
    assertEquals("#ff0000", p.getEquationForeground());
    assertEquals("#00ff00", p.getEquationBackground());
    BufferedImage shot = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    p.eq.paintComponent(shot.getGraphics());
    assertTrue(countColor(shot, Color.red.getRGB()) > 10);
    // An unknown colour name is ignored and the foreground stays red.
    p.setEquationForeground("no colour");
    assertEquals("#ff0000", p.getEquationForeground());
    assertTrue(p.setMathML("<math mathcolor=\"blue\"><mi>a</mi></math>"));
    // A mathcolor on the math element becomes the foreground and is reported as written, not as
    // hex.
    assertEquals("blue", p.getEquationForeground());

    assertFalse(p.getDisplayStyle());
    int inline = p.getPreferredHeight();
    p.setMathML("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>");
    inline = p.getPreferredHeight();
    p.setDisplayStyle(true);
    p.repaintEquation();
    assertTrue(p.getDisplayStyle());
    // Display style renders the fraction taller than inline style.
    assertTrue(p.getPreferredHeight() > inline);

    int width = p.eq.getPreferredWidth();
    // Command 116 makes the equation wider, and command 117 twice makes it narrower than at the
    // start; setting the default zoom index restores the exact starting width.
    p.processCommandID(116);
    assertTrue(p.eq.getPreferredWidth() > width);
    p.processCommandID(117);
    p.processCommandID(117);
    assertTrue(p.eq.getPreferredWidth() < width);
    p.setZoomIndex(EditorPanel.DEFAULT_ZOOM_INDEX);
    assertEquals(width, p.eq.getPreferredWidth());
  }

  @Test
  public void imageIsSizedToTheEquationInItsColours() throws Exception {
    fixture = new EditorFixture("<math><mi mathcolor=\"red\">x</mi><mo>=</mo><mn>1</mn></math>");
    SimpleEditorPanel p = fixture.panel;
    BufferedImage small = (BufferedImage) p.getEquationImage(12, 0, "blue", "#ffff00",
                                                             "left", "top", 0, 0, 0, 0);
    BufferedImage big = (BufferedImage) p.getEquationImage(36, 0, "blue", "#ffff00",
                                                           "left", "top", 4, 3, 0, 2);
    // Tripling the size from 12 to 36 more than doubles both sides of the image.
    assertTrue(big.getWidth() > 2 * small.getWidth());
    assertTrue(big.getHeight() > 2 * small.getHeight());
    // The small image's top-right pixel is the yellow background; the large one, with nonzero last
    // four arguments, has a blue top-left pixel and more blue pixels than twice the sum of width
    // and height.
    assertEquals(Color.yellow.getRGB(), small.getRGB(small.getWidth() - 1, 0));
    assertEquals(Color.blue.getRGB(), big.getRGB(0, 0));
    assertTrue(countColor(big, Color.red.getRGB()) > 0);
    assertTrue(countColor(big, Color.blue.getRGB()) > 2 * (big.getWidth() + big.getHeight()));
    // Raising the second argument to 300 at the same size more than doubles the width.
    BufferedImage fine = (BufferedImage) p.getEquationImage(12, 300, "blue", "#ffff00",
                                                            "left", "top", 0, 0, 0, 0);
    assertTrue(fine.getWidth() > 2 * small.getWidth());
    BufferedImage clear = (BufferedImage) p.getEquationImage(12, 0, "black", "transparent",
                                                             "left", "top", 0, 0, 0, 0);
    // The top byte of the ARGB value is the alpha, so zero means the transparent background really
    // is transparent.
    assertEquals(0, clear.getRGB(0, 0) >>> 24);
  }

  @Test
  public void aCharacterOfTheFontMappingIsDrawnInItsFont() throws Exception {
    fixture = new EditorFixture("<math><mtext>ii</mtext></math>");
    SimpleEditorPanel p = fixture.panel;
    // The width of the mtext box holding "ii" before any font mapping is loaded.
    int narrow = p.eq.root.getChild(0).getChild(0).getWidth();
    File mapping = File.createTempFile("FontMapping", ".opt");
    write(mapping, "# test\ni=Monospaced\n");
    try {
      // Mapping the letter i to Monospaced makes "ii" more than one and a half times as wide. The
      // mapping is static, so the finally block points it at a path that is never created before
      // deleting the file.
      FontBroker.setFontMappingFile(mapping.getPath());
      p.repaintEquation();
      assertTrue(p.eq.root.getChild(0).getChild(0).getWidth() > 3 * narrow / 2);
    } finally {
      FontBroker.setFontMappingFile(mapping.getPath() + ".none");
      mapping.delete();
    }
  }

  @Test
  public void sizesGrowWithTheFontSize() throws Exception {
    fixture = new EditorFixture(EQUATION);
    SimpleEditorPanel p = fixture.panel;
    assertTrue(p.getPreferredWidth(32) > p.getPreferredWidth(16));
    assertTrue(p.getPreferredHeight(32) > p.getPreferredHeight(16));
    assertTrue(p.getPreferredAscent(32) > p.getPreferredAscent(16));
    assertTrue(p.getAppletHeight(32) > p.getAppletHeight(16));
    assertTrue(p.getCompactWidth() > 0 && p.getCompactHeight() > 0);
  }

  @Test
  public void equationsAreExchangedBetweenPanels() throws Exception {
    fixture = new EditorFixture(EQUATION);
    EditorFixture other = new EditorFixture(null);
    try {
      // The second panel gets its own fixture and is disposed in finally, since tearDown only
      // disposes the first.
      EquationProvider e = fixture.panel.getCurrentEquation();
      other.panel.setCurrentEquation(e);
      assertEquals(fixture.panel.getPackedMathML(), other.panel.getPackedMathML());
      other.panel.clearCurrentEquation();
      assertEquals("<math><mrow/></math>", other.panel.getPackedMathML());
    } finally {
      other.dispose();
    }
  }

  /**
   * Counts pixels whose whole ARGB value equals rgb. TYPE_INT_RGB images report alpha 0xff, as
   * Color.getRGB does, so opaque colours match.
   */
  static int countColor(BufferedImage image, int rgb) {
    int n = 0;
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) {
        if (image.getRGB(x, y) == rgb) {
          n++;
        }
      }
    }
    return n;
  }

  /**
   * Writes with the platform's default encoding; the strings written here are plain ASCII.
   */
  static void write(File f, String s) throws Exception {
    FileWriter w = new FileWriter(f);
    w.write(s);
    w.close();
  }
}
