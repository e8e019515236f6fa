package welmefen.editor;

import java.awt.Component;

/**
 * The list of function names the editor recognizes and sets upright, kept in a file in the
 * preferences directory.
 */
public class FunctionsRecognizedDialog {

    /**
     * Loads the list from the functions file.
     */
    public static void readFunctionsFromFile() {
    }

    /**
     * Saves the list to the functions file; returns false if it could not be written.
     */
    public static boolean writeFunctions(Component parent) {
        return false;
    }

    public static String getFunctionsFilePath() {
        return null;
    }
}
