package welmefen.editor;

import java.awt.Component;
import java.util.Vector;

import welmefen.schema.Normalizer;
import welmefen.util.ApplicationInfo;
import welmefen.util.OptionsInfo;

/**
 * The list of function names (sin, log, ...) the editor recognizes and sets upright. The engine
 * keeps the list (Normalizer.getFunctionNameList); the static methods keep it in the file
 * Functions.opt in the preference directory, one name a line.
 */
public class FunctionsRecognizedDialog {

    /** The name of the functions file in the preference directory. */
    public static final String FILE_NAME = "Functions.opt";

    /**
     * Loads the list from the functions file and hands it to the engine; without a file the
     * current list stays. Blank lines and lines starting with '#' are skipped.
     */
    public static void readFunctionsFromFile() {
        Vector lines = OptionsInfo.readLines(getFunctionsFilePath());
        if (lines == null)
            return;
        Vector names = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            if (line.length() > 0 && !line.startsWith("#") && !names.contains(line))
                names.addElement(line);
        }
        String[] list = new String[names.size()];
        names.copyInto(list);
        Normalizer.setFunctionNameList(list);
    }

    /**
     * Saves the engine's list to the functions file. Returns false when it
     * cannot be written (the caller, whose window parent is, tells the user).
     */
    public static boolean writeFunctions(Component parent) {
        String[] names = Normalizer.getFunctionNameList();
        Vector lines = new Vector();
        for (int i = 0; names != null && i < names.length; i++)
            lines.addElement(names[i]);
        return OptionsInfo.writeLines(getFunctionsFilePath(), lines);
    }

    /** Returns the path of the functions file: the preference directory and Functions.opt. */
    public static String getFunctionsFilePath() {
        return ApplicationInfo.getPrefDir() + FILE_NAME;
    }
}
