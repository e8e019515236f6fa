/*
 * Reads system properties once, when the class is initialised, into constants and parses leading
 * numbers out of the version strings; a missing property becomes an empty string, whose number is
 * 0.
 */
package welmefen.util;

import java.io.File;

/**
 * Facts about the running system. OS_NAME and JAVA_VENDOR are in lower case, as the callers
 * compare them.
 */
public class SystemInfo {

    public static final String OS_NAME =
        System.getProperty("os.name", "").toLowerCase();
    public static final String OS_VERSION = System.getProperty("os.version", "");
    /**
     * Static fields are set in order, so OS_VERSION must stay declared above this field; "10.0"
     * gives 10.
     */
    public static final int OS_MAJOR_NUMERICAL_VERSION = leadingNumber(OS_VERSION);
    public static final String JAVA_VENDOR =
        System.getProperty("java.vendor", "").toLowerCase();
    public static final String JAVA_VERSION = System.getProperty("java.version", "");
    /** The Java version as a number: 1.2 for "1.2.2", 17.0 for "17.0.15". */
    public static final double JAVA_NUMERICAL_VERSION = numericalVersion(JAVA_VERSION);

    public static boolean isWindowsXP() {
        return OS_NAME.startsWith("windows xp");
    }

    public static String getTempDirectory() {
        String dir = System.getProperty("java.io.tmpdir", ".");
        // The separator is added so callers can append a file name directly.
        if (!dir.endsWith(File.separator))
            dir += File.separator;
        return dir;
    }

    private static int leadingNumber(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i)))
            i++;
        return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
    }

    /**
     * Keeps major and minor only: "17.0.15" gives 17 and leadingNumber("0.15") = 0, so 17.0; "21"
     * has no dot, so 21.0.
     */
    private static double numericalVersion(String version) {
        int major = leadingNumber(version);
        int dot = version.indexOf('.');
        int minor = dot < 0 ? 0 : leadingNumber(version.substring(dot + 1));
        return Double.parseDouble(major + "." + minor);
    }
}
