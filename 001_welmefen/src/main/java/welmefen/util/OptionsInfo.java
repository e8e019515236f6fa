package welmefen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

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
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(path));
            String line;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#"))
                    options.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
        } catch (IOException e) {
            // no file yet: no options
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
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
        File file = new File(path);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        try {
            PrintWriter out = new PrintWriter(new FileWriter(file));
            for (Enumeration e = options.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                out.println(key + "=" + options.get(key));
            }
            out.close();
            return !out.checkError();
        } catch (IOException e) {
            return false;
        }
    }
}
