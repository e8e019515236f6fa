package welmefen.fonts;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;


import welmefen.util.ApplicationInfo;
import welmefen.util.OptionsInfo;

/**
 * The user's named text styles: each label (such as "Bold") stands for a MathML mathvariant
 * (such as "bold"). The mathvariant values themselves count as labels too. The styles are kept
 * in the file Styles.opt in the preference directory, one "label=mathvariant" line a style.
 */
public class StylesManager {

    /** The name of the styles file in the preference directory. */
    public static final String FILE_NAME = "Styles.opt";

    /** The values of the MathML mathvariant attribute. */
    public static final String[] MATH_VARIANTS = { "normal", "bold", "italic", "bold-italic",
        "double-struck", "bold-fraktur", "script", "bold-script", "fraktur", "sans-serif",
        "bold-sans-serif", "sans-serif-italic", "sans-serif-bold-italic", "monospace" };

    private static final String[] DEFAULT_LABELS = { "Normal", "Bold", "Italic", "Bold Italic",
        "Double-Struck", "Bold Fraktur", "Script", "Bold Script", "Fraktur", "Sans-Serif",
        "Bold Sans-Serif", "Sans-Serif Italic", "Sans-Serif Bold Italic", "Monospace" };

    private static Vector labels = new Vector();
    private static Hashtable variants = new Hashtable();

    static {
        setDefaultStyles();
    }

    /**
     * Tells whether label names a math variant style: a style label or a mathvariant value.
     */
    public static boolean isMathVariantLabel(String label) {
        return getMathVariant(label) != null;
    }

    /**
     * Returns the mathvariant a style label stands for (a mathvariant value stands for itself),
     * or null when label names no style. Labels are matched ignoring case.
     */
    public static String getMathVariant(String label) {
        if (label == null)
            return null;
        label = label.trim();
        String variant = (String) variants.get(label);
        for (int i = 0; variant == null && i < labels.size(); i++)
            if (label.equalsIgnoreCase((String) labels.elementAt(i)))
                variant = (String) variants.get(labels.elementAt(i));
        for (int i = 0; variant == null && i < MATH_VARIANTS.length; i++)
            if (label.equalsIgnoreCase(MATH_VARIANTS[i]))
                variant = MATH_VARIANTS[i];
        return variant;
    }

    /**
     * Adds a style, or changes the mathvariant of an existing one; returns false when variant
     * is not a mathvariant value.
     */
    public static boolean setStyle(String label, String variant) {
        if (label == null || label.trim().length() == 0 || !isMathVariant(variant))
            return false;
        label = label.trim();
        if (!variants.containsKey(label))
            labels.addElement(label);
        variants.put(label, variant);
        return true;
    }

    /** Puts back the built-in styles, one per mathvariant. */
    public static void setDefaultStyles() {
        labels.removeAllElements();
        variants.clear();
        for (int i = 0; i < MATH_VARIANTS.length; i++)
            setStyle(DEFAULT_LABELS[i], MATH_VARIANTS[i]);
    }

    /**
     * Loads the styles from the styles file; they replace the current ones. Without a file the
     * built-in styles stay. Lines whose value is not a mathvariant are skipped.
     */
    public static void readStyles() {
        Vector lines = OptionsInfo.readLines(getStylesFilePath());
        if (lines == null)
            return;
        labels.removeAllElements();
        variants.clear();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int eq = line.lastIndexOf('=');
            if (eq > 0 && !line.startsWith("#"))
                setStyle(line.substring(0, eq), line.substring(eq + 1).trim());
        }
    }

    /**
     * Saves the styles to the styles file. Returns false when it cannot be written (the caller,
     * whose window parent is, tells the user).
     */
    public static boolean writeStyles(Component parent) {
        Vector lines = new Vector();
        for (int i = 0; i < labels.size(); i++)
            lines.addElement(labels.elementAt(i) + "=" + variants.get(labels.elementAt(i)));
        return OptionsInfo.writeLines(getStylesFilePath(), lines);
    }

    /** Returns the path of the styles file: the preference directory and Styles.opt. */
    public static String getStylesFilePath() {
        return ApplicationInfo.getPrefDir() + FILE_NAME;
    }

    private static boolean isMathVariant(String value) {
        for (int i = 0; i < MATH_VARIANTS.length; i++)
            if (MATH_VARIANTS[i].equals(value))
                return true;
        return false;
    }
}
