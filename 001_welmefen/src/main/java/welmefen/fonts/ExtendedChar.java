package welmefen.fonts;

import java.awt.Font;

/**
 * A character together with the font it is drawn in, and its metrics in that font.
 */
public class ExtendedChar {

    private Font font;

    public void setFont(Font font) {
        this.font = font;
    }

    public int getAscent() {
        return 0;
    }

    public int getDescent() {
        return 0;
    }

    public int getWidth() {
        return 0;
    }
}
