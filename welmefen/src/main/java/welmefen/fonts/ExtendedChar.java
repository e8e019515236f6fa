package welmefen.fonts;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * A character together with the font it is drawn in, and its metrics in that font.
 */
public class ExtendedChar {

    private static Graphics measure = null;

    private char c;
    private Font font;

    /** The character c in the given font. */
    public ExtendedChar(char c, Font font) {
        this.c = c;
        this.font = font;
    }

    /** Returns the font the character is drawn in. */
    public Font getFont() {
        return font;
    }

    /** Sets the font the character is drawn in. */
    public void setFont(Font font) {
        if (font != null)
            this.font = font;
    }

    /** Returns the ascent of the font. */
    public int getAscent() {
        return metrics().getAscent();
    }

    /** Returns the descent of the font. */
    public int getDescent() {
        return metrics().getDescent();
    }

    /** Returns the advance width of the character in the font. */
    public int getWidth() {
        return metrics().charWidth(c);
    }

    private FontMetrics metrics() {
        synchronized (ExtendedChar.class) {
            if (measure == null)
                measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
            return measure.getFontMetrics(font);
        }
    }
}
