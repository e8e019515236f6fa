package welmefen.util;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The attributes from outside MathML that the editor keeps on elements, and whether each is
 * dropped when its element is moved (cut and pasted) or copied. They are read from the file
 * ForeignAttributes.opt in the preference directory, one attribute a line:
 * <pre>name [clearOnMove] [clearOnCopy]</pre>
 */
public class ForeignAttributes {

    public static final String FILE_NAME = "ForeignAttributes.opt";

    private static boolean laxAttributeParsing = false;
    private static Hashtable clearOnMove = new Hashtable();
    private static Hashtable clearOnCopy = new Hashtable();

    /**
     * Lax parsing keeps attributes that MathML does not define instead of reporting them.
     */
    public static void setLaxAttributeParsing(boolean lax) {
        laxAttributeParsing = lax;
    }

    public static void readAllowedAttributes() {
        clearOnMove.clear();
        clearOnCopy.clear();
        Vector lines = OptionsInfo.readLines(ApplicationInfo.getPrefDir() + FILE_NAME);
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            StringTokenizer st = new StringTokenizer(line);
            if (!st.hasMoreTokens() || line.startsWith("#"))
                continue;
            String name = st.nextToken();
            while (st.hasMoreTokens()) {
                String flag = st.nextToken();
                if (flag.equalsIgnoreCase("clearOnMove"))
                    clearOnMove.put(name, Boolean.TRUE);
                else if (flag.equalsIgnoreCase("clearOnCopy"))
                    clearOnCopy.put(name, Boolean.TRUE);
            }
        }
    }

    public static boolean isClearOnMove(String name) {
        return clearOnMove.containsKey(name);
    }

    public static boolean isClearOnCopy(String name) {
        return clearOnCopy.containsKey(name);
    }
}
