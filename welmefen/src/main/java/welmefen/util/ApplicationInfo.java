package welmefen.util;

/**
 * Where the running application keeps its preferences, and the system paths it builds them from.
 */
public class ApplicationInfo {

    public static final String USER_HOME = System.getProperty("user.home");
    public static final String USER_NAME = System.getProperty("user.name");
    public static final String JAVA_HOME = System.getProperty("java.home", "");
    public static final String FILE_SEPARATOR = System.getProperty("file.separator", "/");

    private static String prefDir = "";
    private static String prefFileName = ".welmefenrc";
    private static String hostPrefFileName = null;

    /**
     * Returns the preference directory, ending with a separator unless it is empty, so that a
     * file name can be appended directly.
     */
    public static String getPrefDir() {
        return prefDir;
    }

    public static void setPrefDir(String dir) {
        if (dir == null)
            dir = "";
        if (dir.length() > 0 && !dir.endsWith(FILE_SEPARATOR))
            dir += FILE_SEPARATOR;
        prefDir = dir;
    }

    public static String getPrefFileName() {
        return prefFileName;
    }

    public static void setPrefFileName(String name) {
        prefFileName = name;
    }

    /**
     * Sets the name of the preference file that the host program of a plug-in keeps.
     */
    public static void setHostPrefFileName(String name) {
        hostPrefFileName = name;
    }
}
