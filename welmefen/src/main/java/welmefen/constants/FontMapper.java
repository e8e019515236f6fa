package welmefen.constants;

import java.awt.Font;

import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;

/**
 * Maps characters to the glyphs that draw them: the font comes from FontBroker's mapping file,
 * or a serif font. The differential d (U+2146) is drawn as a plain d unless the double-struck
 * form is asked for.
 */
public class FontMapper {

    /** The differential d. */
    public static final char DIFFERENTIAL_D = '\u2146';

    private static boolean ddDoubleStruck = false;

    /**
     * Returns the glyph for c: the character to draw and its 12-point font. It is never null.
     */
    public static ExtendedChar get(char c) {
        String name = FontBroker.getFontName(c);
        Font font = new Font(name != null ? name : "Serif", Font.PLAIN, 12);
        if (c == DIFFERENTIAL_D && !(ddDoubleStruck && font.canDisplay(c)))
            c = 'd';
        return new ExtendedChar(c, font);
    }

    /**
     * Sets whether the differential d is drawn double-struck; it affects every editor in the JVM.
     */
    public static void setDifferentialDDoubleStruck(boolean flag) {
        ddDoubleStruck = flag;
    }

    /** Tells whether the differential d is drawn double-struck (false by default). */
    public static boolean isDifferentialDDoubleStruck() {
        return ddDoubleStruck;
    }
}
