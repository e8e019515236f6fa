package welmefen.fonts;

import java.awt.Component;

/**
 * The named text styles of the editor, kept in a file in the preferences directory.
 */
public class StylesManager {

    /**
     * Tells whether label names a math variant style.
     */
    public static boolean isMathVariantLabel(String label) {
        return false;
    }

    /**
     * Loads the styles from the styles file.
     */
    public static void readStyles() {
    }

    /**
     * Saves the styles to the styles file; returns false if it could not be written.
     */
    public static boolean writeStyles(Component parent) {
        return false;
    }

    public static String getStylesFilePath() {
        return null;
    }
}
