package welmefen.fonts;

/**
 * Sets up the fonts the editor draws with and maps characters to them.
 */
public class FontBroker {

    /**
     * Prepares the font subsystem; later calls do nothing.
     */
    public static void initialize(boolean flag) {
    }

    /**
     * Sets the file that maps characters to fonts.
     */
    public static void setFontMappingFile(String path) {
    }

    public static void setFontModel(int model) {
    }
}
