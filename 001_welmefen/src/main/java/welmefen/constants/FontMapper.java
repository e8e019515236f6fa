package welmefen.constants;

import welmefen.fonts.ExtendedChar;

/**
 * Maps characters to the glyphs that draw them.
 */
public class FontMapper {

    /**
     * Returns the glyph for c, or null if there is none.
     */
    public static ExtendedChar get(char c) {
        return null;
    }

    /**
     * Sets whether the differential d is drawn double-struck.
     */
    public static void setDifferentialDDoubleStruck(boolean flag) {
    }
}
