package welmefen.schema;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

import welmefen.constants.FontMapper;
import welmefen.fonts.FontBroker;

/**
 * The common part of the token elements (mi, mn, mo, mtext, ms): their character data is one
 * string measured and drawn in the style's font. The glyphs are drawn through a scale and an
 * offset, which operators use to stretch; an empty token is a small empty box.
 */
public abstract class Token extends Box {

  /**
   * The font and the text of the last layout, and the text laid out in the fonts that the font
   * mapping names for its characters (null when it names none).
   */
  protected Font font;
  protected String text = "";
  protected TextLayout layout;

  /** Space before and after the glyphs. */
  protected int lspace, rspace;

  /** Scale of the glyphs and offset of their origin from (lspace, 0). */
  protected float sx = 1, sy = 1;
  protected int tx, ty;

  /** Width of the drawn glyphs. */
  protected int glyphWidth;

  /** The ink bounds of the unscaled text relative to its origin (y down). */
  protected Rectangle2D ink = new Rectangle2D.Float();

  public Token(Box parent) {
    super(parent);
    type = 2;
  }

  /** The variant used when no mathvariant is in effect, or null for normal. */
  protected String defaultVariant() {
    return null;
  }

  /** The text to draw: the differential d is a plain d unless it is asked for double-struck. */
  protected String displayText() {
    String t = getUData();
    return FontMapper.isDifferentialDDoubleStruck() ? t
        : t.replace(FontMapper.DIFFERENTIAL_D, 'd');
  }

  protected void layoutContent(Style s) {
    measure(s);
    fit(s);
  }

  /**
   * Measures the text in the style's font, each character that the font mapping names in that
   * font, with no spacing and no scaling.
   */
  protected void measure(Style s) {
    font = s.font(defaultVariant());
    text = displayText();
    lspace = rspace = tx = ty = 0;
    sx = sy = 1;
    FontMetrics fm = Style.metrics(font);
    if (text.length() == 0) {
      ink = new Rectangle2D.Float();
      glyphWidth = Math.round(s.size / 2);
      return;
    }
    AttributedString styled = null;
    for (int i = 0; i < text.length(); i++) {
      String name = FontBroker.getFontName(text.charAt(i));
      if (name != null) {
        if (styled == null) {
          styled = new AttributedString(text);
          styled.addAttribute(TextAttribute.FONT, font);
        }
        styled.addAttribute(TextAttribute.FONT,
                            new Font(name, font.getStyle(), 1).deriveFont(s.size), i, i + 1);
      }
    }
    layout = styled == null ? null
        : new TextLayout(styled.getIterator(), fm.getFontRenderContext());
    ink = layout != null ? layout.getBounds()
        : font.createGlyphVector(fm.getFontRenderContext(), text).getVisualBounds();
    int adv = layout != null ? Math.round(layout.getAdvance()) : fm.stringWidth(text);
    glyphWidth = Math.max(adv, (int) Math.ceil(ink.getMaxX()));
    if (adv == 0 && ink.getWidth() > 0) {
      // a lone combining mark: move its ink onto the box
      tx = (int) Math.round(-ink.getMinX());
      glyphWidth = (int) Math.ceil(ink.getWidth());
    }
  }

  /** Sets width, ascent and descent from the glyphs as transformed, at least a letter's height. */
  protected void fit(Style s) {
    width = lspace + glyphWidth + rspace;
    ascent = Math.max(normalAscent(s), inkAscent());
    descent = Math.max(normalDescent(s), inkDescent());
  }

  /** Height of the drawn ink above the baseline. */
  public int inkAscent() {
    return (int) Math.ceil(-(ty + ink.getMinY() * sy));
  }

  /** Depth of the drawn ink below the baseline. */
  public int inkDescent() {
    return (int) Math.ceil(ty + ink.getMaxY() * sy);
  }

  /** The ascent every token has at least: that of tall letters and parentheses. */
  public static int normalAscent(Style s) {
    return Math.round(s.size * 0.77f);
  }

  /** The descent every token has at least: that of letters such as p. */
  public static int normalDescent(Style s) {
    return Math.round(s.size * 0.24f);
  }

  /** The distance from the origin to the place before character pos of the data. */
  public int getCharOffset(int pos) {
    if (font == null || pos <= 0) {
      return lspace;
    }
    if (pos >= getDataLength()) {
      return lspace + glyphWidth;
    }
    return lspace + Math.round(sx * (layout != null
        ? layout.getCaretInfo(TextHitInfo.leading(Math.min(pos, text.length())))[0]
        : Style.metrics(font).stringWidth(getUData().substring(0, pos))));
  }

  protected void paintContent(Graphics g, int ox, int oy) {
    if (font == null || text.length() == 0) {
      return;
    }
    Graphics2D g2 = smooth(g);
    g2.setColor(style.color);
    g2.translate(ox + lspace + tx, oy + ty);
    if (sx != 1 || sy != 1) {
      g2.scale(sx, sy);
    }
    if (layout != null) {
      layout.draw(g2, 0, 0);
    } else {
      g2.setFont(font);
      g2.drawString(text, 0, 0);
    }
    g2.dispose();
  }

  /** A copy of the graphics with antialiasing on; dispose it after use. */
  public static Graphics2D smooth(Graphics g) {
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    return g2;
  }
}
