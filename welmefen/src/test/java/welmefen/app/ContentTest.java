/*
 * Loads presentation MathML into an EditorFixture panel and checks two things: the Content MathML
 * made from it, and the syntax check, which must record messages without changing the tree; each
 * test sets fixture and p, and tearDown disposes the fixture.
 */
package welmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import welmefen.action.Message;
import welmefen.schema.Box;

/**
 * Content MathML out of the presentation tree, and the syntax check.
 */
public class ContentTest {

  EditorFixture fixture;
  SimpleEditorPanel p;

  @After
  public void tearDown() throws Exception {
    fixture.dispose();
  }

  /**
   * Cuts the outer math tags off by length, so the packed content must start with <math> and end
   * with </math>.
   */
  String content(String presentation) {
    assertTrue(p.setMathML("<math>" + presentation + "</math>"));
    String m = p.getPackedContentMathML();
    return m.substring("<math>".length(), m.length() - "</math>".length());
  }

  @Test
  public void equationsBecomeContentMarkup() throws Exception {
    fixture = new EditorFixture(null);
    p = fixture.panel;
    // Invisible times joins 2 and x into a times apply, and both plus signs go into one plus apply
    // of three arguments.
    assertEquals("<apply><plus/><apply><power/><ci>x</ci><cn>2</cn></apply>"
                 + "<apply><times/><cn>2</cn><ci>x</ci></apply><cn>1</cn></apply>",
                 content("<msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>2</mn>"
                         + "<mo>&InvisibleTimes;</mo><mi>x</mi><mo>+</mo><mn>1</mn>"));
    assertEquals("<apply><divide/><ci>a</ci><apply><minus/><ci>b</ci><cn>1</cn></apply></apply>",
                 content("<mfrac><mi>a</mi><mrow><mi>b</mi><mo>-</mo><mn>1</mn></mrow></mfrac>"));
    assertEquals("<apply><root/><degree><cn>3</cn></degree><ci>y</ci></apply>",
                 content("<mroot><mi>y</mi><mn>3</mn></mroot>"));
    assertEquals("<apply><sin/><ci>x</ci></apply>",
                 content("<mi>sin</mi><mo>&ApplyFunction;</mo><mi>x</mi>"));
    assertEquals("<apply><leq/><apply><times/><cn>2</cn><apply><plus/><ci>a</ci><ci>b</ci>"
                 + "</apply></apply><cn>4</cn></apply>",
                 content("<mn>2</mn><mo>(</mo><mi>a</mi><mo>+</mo><mi>b</mi><mo>)</mo>"
                         + "<mo>&le;</mo><mn>4</mn>"));
    p.setFunctionNameList("f");
    assertEquals("<apply><ci>f</ci><ci>t</ci></apply>",
                 content("<mi>f</mi><mo>&ApplyFunction;</mo><mi>t</mi>"));
    // Child 2 of the first row is t, after f and the apply-function operator; whitespace is
    // stripped before comparing.
    p.highlight(p.eq.root.getChild(0).getChild(2));
    assertEquals("<math><ci>t</ci></math>", p.getContentSelection().replaceAll("\\s", ""));
    // The markup loads, yet a plus with no right operand gives null content.
    assertTrue(p.setMathML("<math><mn>1</mn><mo>+</mo></math>"));
    assertNull(p.getContentMathML());
  }

  @Test
  public void theSyntaxCheckMarksTheFailingBoxAndLeavesTheTree() throws Exception {
    fixture = new EditorFixture("<math><mn>1</mn><mo>+</mo></math>");
    p = fixture.panel;
    String before = p.getPackedMathML();
    Box plus = p.eq.root.getChild(0).getChild(1);
    p.eq.getECursor().setBox(plus);
    // Command 118 with the cursor on plus must give one message, for an mo box whose back pointer
    // is plus itself.
    p.processCommandID(118);
    assertEquals(1, p.eq.messages.size());
    Message m = (Message) p.eq.messages.elementAt(0);
    assertEquals("mo", m.getBox().makeTag());
    assertSame(plus, m.getBox().getBackPtr());
    assertTrue(m.getText().length() > 0);
    // highlightSyntax(false) clears the messages; the box, the cursor and the packed MathML must
    // be as before.
    p.highlightSyntax(false);
    assertEquals(0, p.eq.messages.size());
    assertSame(plus, p.eq.root.getChild(0).getChild(1));
    assertSame(plus, p.eq.getECursor().getBox());
    assertEquals(before, p.getPackedMathML());

    p.setMathML("<math><mn>1</mn><mo>+</mo><mn>2</mn></math>");
    p.highlightSyntax(true);
    assertEquals(0, p.eq.messages.size());
    p.returnToNormalMode();
  }
}
