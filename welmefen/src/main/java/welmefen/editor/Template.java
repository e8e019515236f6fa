package welmefen.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import welmefen.app.EEquation;
import welmefen.schema.Box;
import welmefen.schema.MSubsup;
import welmefen.schema.MText;
import welmefen.schema.Style;
import welmefen.schema.Token;

/**
 * An empty placeholder slot in an equation, drawn as a small dashed grey rectangle about the
 * size of an x (not drawn when the equation renders an image). The static factories build new
 * structures whose slots are Templates, owned by the given parent.
 */
public class Template extends Box {

  /** The colour of the slot's outline. */
  public static final Color SLOT_COLOR = new Color(0x90, 0x90, 0x90);

  public Template(Box parent) {
    super(parent);
  }

  public String makeTag() {
    return "mrow";
  }

  /** As high as a letter, about the width of an x. */
  protected void layoutContent(Style s) {
    width = Math.round(s.size * 0.6f);
    ascent = Token.normalAscent(s);
    descent = Token.normalDescent(s);
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    EEquation eq = getEquation();
    if (eq != null && eq.generatingImage) {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setColor(SLOT_COLOR);
    g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                                 new float[] { 2, 2 }, 0));
    int h = Math.round(style.size * 0.55f), m = Math.max(1, Math.round(style.size / 16));
    g2.drawRect(ox + m, oy - h, width - 2 * m - 1, h);
    g2.dispose();
  }

  /** A new box for the element name with the given parent (not added to it). */
  private static Box create(String tag, Box parent) {
    return Box.createBox(tag, parent);
  }

  /** Adds an empty slot to b and returns b. */
  private static Box slot(Box b) {
    b.addChild(new Template(b));
    return b;
  }

  /** Adds a token with the given text to b. */
  private static void token(Box b, String tag, String text) {
    Box t = create(tag, b);
    t.addData(text);
    b.addChild(t);
  }

  /** An expression group: an mrow holding one slot. */
  public static Box makeMRow(Box parent, EEquation eq) {
    return slot(create("mrow", parent));
  }

  /** An empty mtext in text mode: what is typed into it is text. */
  public static Box makeMText(Box parent) {
    MText t = (MText) create("mtext", parent);
    t.setTextMode(true);
    return t;
  }

  /** A fraction with slots for numerator and denominator. */
  public static Box makeMFrac(Box parent, EEquation eq) {
    return slot(slot(create("mfrac", parent)));
  }

  /** A square root with one slot. */
  public static Box makeMSqrt(Box parent, EEquation eq) {
    return slot(create("msqrt", parent));
  }

  /** A root with slots for the base and the index. */
  public static Box makeMRoot(Box parent, EEquation eq) {
    return slot(slot(create("mroot", parent)));
  }

  /** A slot between parentheses: an mrow of mo "(", the slot and mo ")". */
  public static Box makeParen(Box parent, EEquation eq) {
    Box row = create("mrow", parent);
    token(row, "mo", "(");
    slot(row);
    token(row, "mo", ")");
    return row;
  }

  /** A base with a subscript, both slots. */
  public static MSubsup makeMSub(Box parent, EEquation eq) {
    return (MSubsup) slot(slot(create("msub", parent)));
  }

  /** A base with a superscript, both slots. */
  public static MSubsup makeMSup(Box parent, EEquation eq) {
    return (MSubsup) slot(slot(create("msup", parent)));
  }

  /** A base with a subscript and a superscript, all slots. */
  public static MSubsup makeMSubsup(Box parent, EEquation eq) {
    return (MSubsup) slot(slot(slot(create("msubsup", parent))));
  }

  /**
   * A base with scripts before it: an mmultiscripts of the base slot, mprescripts and one
   * pair of prescripts, where a script that is not wanted is none.
   */
  public static MSubsup makeMPrescripts(Box parent, EEquation eq, boolean sub, boolean sup) {
    Box m = slot(create("mmultiscripts", parent));
    m.addChild(create("mprescripts", m));
    if (sub) {
      slot(m);
    } else {
      m.addChild(create("none", m));
    }
    if (sup) {
      slot(m);
    } else {
      m.addChild(create("none", m));
    }
    return (MSubsup) m;
  }

  /** A base with something under it, both slots. */
  public static Box makeMUnder(Box parent, EEquation eq) {
    return slot(slot(create("munder", parent)));
  }

  /** A base with something over it, both slots. */
  public static Box makeMOver(Box parent, EEquation eq) {
    return slot(slot(create("mover", parent)));
  }

  /** A base with something under and over it, all slots. */
  public static Box makeMUnderover(Box parent, EEquation eq) {
    return slot(slot(slot(create("munderover", parent))));
  }

  /** An mstyle holding one slot. */
  public static Box makeMStyle(Box parent, EEquation eq) {
    return slot(create("mstyle", parent));
  }

  /**
   * A definite integral: an mrow of the integral sign with slots for its lower and upper limits,
   * a slot for the integrand, mi d and a slot for the variable.
   */
  public static Box makeDefiniteIntegral(Box parent, EEquation eq) {
    Box row = create("mrow", parent);
    Box limits = create("msubsup", row);
    token(limits, "mo", "\u222b");
    slot(slot(limits));
    row.addChild(limits);
    slot(row);
    token(row, "mi", "d");
    slot(row);
    return row;
  }

  /** A table of the given size (at least 1 by 1) whose every cell holds one slot. */
  public static Box makeMTable(Box parent, EEquation eq, int rows, int cols) {
    Box table = create("mtable", parent);
    for (int r = 0; r < Math.max(1, rows); r++) {
      Box tr = create("mtr", table);
      for (int c = 0; c < Math.max(1, cols); c++) {
        tr.addChild(slot(create("mtd", tr)));
      }
      table.addChild(tr);
    }
    return table;
  }
}
