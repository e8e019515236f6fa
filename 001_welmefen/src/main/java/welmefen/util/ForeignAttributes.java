package welmefen.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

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
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(ApplicationInfo.getPrefDir() + FILE_NAME));
            String line;
            while ((line = in.readLine()) != null) {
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
        } catch (IOException e) {
            // no file: no foreign attributes are cleared
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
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
