package welmefen.constants;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Turns the colour values MathML allows into colours: the sixteen HTML colour names (in any
 * case), #rgb and #rrggbb.
 */
public class ColorDictionary {

    private static final Hashtable names = new Hashtable();

    static {
        String[] n = { "aqua", "black", "blue", "fuchsia", "gray", "green", "lime", "maroon",
                       "navy", "olive", "purple", "red", "silver", "teal", "white", "yellow" };
        int[] rgb = { 0x00ffff, 0x000000, 0x0000ff, 0xff00ff, 0x808080, 0x008000, 0x00ff00,
                      0x800000, 0x000080, 0x808000, 0x800080, 0xff0000, 0xc0c0c0, 0x008080,
                      0xffffff, 0xffff00 };
        for (int i = 0; i < n.length; i++)
            names.put(n[i], new Color(rgb[i]));
    }

    /**
     * Returns the colour for name, or null when it is not a colour.
     */
    public static Color resolveColor(String name) {
        if (name == null)
            return null;
        name = name.trim().toLowerCase();
        if (!name.startsWith("#"))
            return (Color) names.get(name);
        String hex = name.substring(1);
        if (hex.length() == 3)
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
                + hex.charAt(2) + hex.charAt(2);
        if (hex.length() != 6)
            return null;
        try {
            return new Color(Integer.parseInt(hex, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
