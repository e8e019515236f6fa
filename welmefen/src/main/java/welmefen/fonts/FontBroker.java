package welmefen.fonts;

import java.util.Hashtable;
import java.util.Vector;

import welmefen.util.OptionsInfo;

/**
 * Keeps the font settings of the editor and the user's mapping of characters to fonts. The
 * mapping file holds lines "c=FontName", where c is the character itself or its code written
 * U+2146 or 0x2146; lines starting with '#' are comments. The equation's tokens draw a mapped
 * character in the named font.
 */
public class FontBroker {

    private static boolean initialized = false;
    private static String mappingFile = null;
    private static Hashtable mapping = new Hashtable();

    /**
     * Prepares the font subsystem: the first call reads the mapping file, when one is set and
     * readMapping is true; later calls do nothing.
     */
    public static void initialize(boolean readMapping) {
        if (initialized)
            return;
        initialized = true;
        if (readMapping && mappingFile != null)
            readMappingFile();
    }

    /**
     * Sets the file that maps characters to fonts and reads it at once; a missing file maps no
     * character.
     */
    public static void setFontMappingFile(String path) {
        mappingFile = path;
        readMappingFile();
    }

    /** Sets the font model (the SDK windows use 2); this engine draws with one model alone. */
    public static void setFontModel(int model) {
    }

    /** Returns the name of the font the mapping file gives c, or null. */
    public static String getFontName(char c) {
        return (String) mapping.get(new Character(c));
    }

    private static void readMappingFile() {
        mapping.clear();
        Vector lines = mappingFile == null ? null : OptionsInfo.readLines(mappingFile);
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int eq = line.indexOf('=', 1);
            if (line.startsWith("#") || eq < 1)
                continue;
            String key = line.substring(0, eq).trim();
            String font = line.substring(eq + 1).trim();
            if (key.length() == 0 || font.length() == 0)
                continue;
            try {
                char c = key.charAt(0);
                if (key.length() > 2 && (key.startsWith("U+") || key.startsWith("0x")))
                    c = (char) Integer.parseInt(key.substring(2), 16);
                mapping.put(new Character(c), font);
            } catch (NumberFormatException e) {
                // a bad code: the line is skipped
            }
        }
    }
}
