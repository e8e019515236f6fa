package welmefen.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import welmefen.app.EEquation;
import welmefen.schema.Box;
import welmefen.schema.MSubsup;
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

  public static Box makeMRow(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMText(Box parent) {
    return null;
  }

  public static Box makeMFrac(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMSqrt(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMRoot(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeParen(Box parent, EEquation eq) {
    return null;
  }

  public static MSubsup makeMSub(Box parent, EEquation eq) {
    return null;
  }

  public static MSubsup makeMSup(Box parent, EEquation eq) {
    return null;
  }

  public static MSubsup makeMSubsup(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMStyle(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeDefiniteIntegral(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMTable(Box parent, EEquation eq, int rows, int cols) {
    return null;
  }
}
