package welmefen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A preference file of key=value lines. readOptions loads it (a missing file gives no options),
 * writeOptions saves every option back.
 */
public class OptionsInfo {

    private String path;
    private Hashtable options = new Hashtable();

    public OptionsInfo(String path) {
        this.path = path;
    }

    public String getFile() {
        return path;
    }

    /**
     * Reads the file; lines without '=' and lines starting with '#' are skipped.
     */
    public void readOptions() {
        options.clear();
        Vector lines = readLines(path);
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#"))
                options.put(line.substring(0, eq).trim(), line.substring(eq + 1));
        }
    }

    /**
     * Returns the value of key, or null when it is not set.
     */
    public String getOption(String key) {
        return (String) options.get(key);
    }

    /**
     * Sets key to value; a null value removes the key.
     */
    public void setOption(String key, String value) {
        if (value == null)
            options.remove(key);
        else
            options.put(key, value);
    }

    /**
     * Writes all options to the file, making its directory if needed. Returns false when the file
     * can't be written.
     */
    public boolean writeOptions() {
        File dir = new File(path).getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        Vector lines = new Vector();
        for (Enumeration e = options.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            lines.addElement(key + "=" + options.get(key));
        }
        return writeLines(path, lines);
    }

    /**
     * Returns the lines of a text file, or null when it can't be read (such as a preference
     * file that was never written).
     */
    public static Vector readLines(String path) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(path));
            Vector lines = new Vector();
            String line;
            while ((line = in.readLine()) != null)
                lines.addElement(line);
            return lines;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes the lines to a text file; false when it can't be written.
     */
    public static boolean writeLines(String path, Vector lines) {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(path));
            for (int i = 0; i < lines.size(); i++)
                out.println(lines.elementAt(i));
            out.close();
            return !out.checkError();
        } catch (IOException e) {
            return false;
        }
    }
}
