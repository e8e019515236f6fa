package welmefen.schema;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The inherited presentation values a box is laid out with: font size in pixels, script level,
 * display style, colours and math variant. Each box derives its own from its parent's and keeps
 * it for painting.
 */
public class Style {

  /** Smallest size that scripts shrink to, in pixels. */
  public static final float MIN_SIZE = 8f;

  /** Size factor between one script level and the next. */
  public static final float SCRIPT_FACTOR = 0.71f;

  private static final Graphics2D measure =
      new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

  public float size;
  public int scriptLevel;
  public boolean displayStyle;
  public Color color = Color.black;
  public Color background;
  public String variant;

  public Style(float size) {
    this.size = size;
  }

  public Style copy() {
    Style s = new Style(size);
    s.scriptLevel = scriptLevel;
    s.displayStyle = displayStyle;
    s.color = color;
    s.background = background;
    s.variant = variant;
    return s;
  }

  /**
   * The style of a script: one level up, smaller, not in display style.
   */
  public Style script() {
    Style s = copy();
    s.scriptLevel++;
    s.size = Math.max(MIN_SIZE, Math.min(size, size * SCRIPT_FACTOR));
    s.displayStyle = false;
    s.background = null;
    return s;
  }

  /**
   * The font for text in this style; defaultVariant applies when no mathvariant is set (such as
   * "italic" for a one-letter identifier).
   */
  public Font font(String defaultVariant) {
    String v = variant != null ? variant : defaultVariant;
    if (v == null) {
      v = "normal";
    }
    String family = v.indexOf("sans-serif") >= 0 ? "SansSerif"
        : v.equals("monospace") ? "Monospaced" : "Serif";
    int style = (v.indexOf("bold") >= 0 ? Font.BOLD : 0)
        | (v.indexOf("italic") >= 0 ? Font.ITALIC : 0);
    return new Font(family, style, 1).deriveFont(size);
  }

  public static FontMetrics metrics(Font font) {
    return measure.getFontMetrics(font);
  }

  /** The height of the math axis (the fraction bar, the middle of a minus sign) above the baseline. */
  public int axis() {
    return Math.round(size * 0.3f);
  }

  /** Converts a length such as "1em", "0.5ex", "3px", "2pt" or "veryverythinmathspace" to pixels. */
  public int toPixels(String length, int dflt) {
    if (length == null) {
      return dflt;
    }
    String l = length.trim();
    String[] names = { "veryverythinmathspace", "verythinmathspace", "thinmathspace",
                       "mediummathspace", "thickmathspace", "verythickmathspace",
                       "veryverythickmathspace" };
    for (int i = 0; i < names.length; i++) {
      if (l.equals(names[i])) {
        return Math.round(size * (i + 1) / 18f);
      }
    }
    int i = 0;
    while (i < l.length() && "+-.0123456789".indexOf(l.charAt(i)) >= 0) {
      i++;
    }
    try {
      float v = Float.parseFloat(l.substring(0, i));
      String unit = l.substring(i).trim();
      if (unit.equals("em")) {
        v *= size;
      } else if (unit.equals("ex")) {
        v *= size / 2;
      } else if (unit.equals("pt")) {
        v *= 4f / 3;
      } else if (unit.equals("%")) {
        v *= size / 100;
      }
      return Math.round(v);
    } catch (NumberFormatException e) {
      return dflt;
    }
  }
}
