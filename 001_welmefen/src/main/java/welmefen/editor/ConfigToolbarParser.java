package welmefen.editor;

import java.util.Enumeration;
import java.util.Hashtable;

import welmefen.parser.mathml.ParseException;

/**
 * Reads a toolbar description such as "&lt;tb&gt;&lt;incl name=#standard/&gt;&lt;/tb&gt;" and
 * fills a ConfigToolbar with its buttons, separators and palettes. Built toolbars are kept in
 * a cache by name.
 */
public class ConfigToolbarParser {

    private static Hashtable cachedToolbars = new Hashtable();

    public ConfigToolbarParser() {
    }

    /**
     * Adds the buttons described by config to toolbar; returns false if nothing was built.
     */
    public boolean buildToolbar(String config, ConfigToolbar toolbar) throws ParseException {
        return false;
    }

    /**
     * Returns the width in pixels of the toolbar that config describes.
     */
    public int computeToolbarWidth(String config) {
        return 0;
    }

    /**
     * Returns the toolbar cached under name, or null.
     */
    public static ConfigToolbar getCachedToolbar(String name) {
        return (ConfigToolbar) cachedToolbars.get(name);
    }

    public static void setCachedToolbar(String name, ConfigToolbar toolbar) {
        cachedToolbars.put(name, toolbar);
    }

    /**
     * Drops every cache entry that holds toolbar.
     */
    public static void removeCachedToolbar(ConfigToolbar toolbar) {
        Enumeration keys = cachedToolbars.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (cachedToolbars.get(key) == toolbar) {
                cachedToolbars.remove(key);
            }
        }
    }

    /**
     * Returns the description of the built-in toolbar with the given name
     * (for example "#standard_onerow"), or null if there is none.
     */
    public static String getToolbarDefinition(String name) {
        return null;
    }
}
