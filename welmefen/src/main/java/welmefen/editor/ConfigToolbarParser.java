package welmefen.editor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import welmefen.constants.CommandIDConstants;
import welmefen.parser.XMLReader;
import welmefen.parser.mathml.MathMLWriter;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;

/**
 * Reads a toolbar description such as "&lt;tb&gt;&lt;incl name=#standard/&gt;&lt;/tb&gt;" and
 * fills a ConfigToolbar with its buttons, separators and palettes. Built toolbars are kept in
 * a cache by name.
 * <p>
 * The elements: tb (the root), incl name=N (the items of a named definition), sep, button
 * (attributes cmd, mod, tip; children display and insert holding MathML), chars (one
 * INSERT_CHARACTER button per character of its text) and palette (attributes cols, tip; a
 * display child for its own face; buttons, chars, palettes and incl inside). Attribute values
 * may be unquoted and MathML entities may be used. The named definitions ship as files
 * toolbars/NAME.txt beside this class, NAME being the name without its '#'.
 */
public class ConfigToolbarParser {

    private static Hashtable cachedToolbars = new Hashtable();
    private static Hashtable definitions = new Hashtable();
    private static Hashtable widths = new Hashtable();

    /** A parser; it keeps no state of its own, the caches are shared. */
    public ConfigToolbarParser() {
    }

    /**
     * Adds the buttons described by config to toolbar; returns false if nothing was built
     * (empty markup, an include of an unknown name, or no buttons). Markup that is not well
     * formed, an unknown element or bad MathML throws ParseException.
     */
    public boolean buildToolbar(String config, ConfigToolbar toolbar) throws ParseException {
        if (config == null || config.trim().length() == 0) {
            return false;
        }
        XMLReader.Node doc = new XMLReader(config, mathml.getEntities()).read();
        XMLReader.Node root = null;
        for (int i = 0; i < doc.children.size(); i++) {
            XMLReader.Node n = doc.getChild(i);
            if (n.isElement()) {
                if (root != null || !n.name.equals("tb")) {
                    throw new ParseException("A toolbar is one <tb> element");
                }
                root = n;
            } else if (n.name == null && n.text.trim().length() > 0) {
                throw new ParseException("Text outside <tb>: " + n.text.trim());
            }
        }
        if (root == null) {
            return false;
        }
        Vector items = new Vector();
        if (!expand(root, items)) {
            return false;
        }
        addItems(items, toolbar, null);
        if (toolbar.buttons.isEmpty()) {
            return false;
        }
        toolbar.setConfiguration(config);
        toolbar.makeImages();
        toolbar.pack();
        return true;
    }

    /**
     * Puts the child elements of node into items, with includes replaced by the items of the
     * definitions they name; returns false for an include of an unknown name.
     */
    private boolean expand(XMLReader.Node node, Vector items) throws ParseException {
        for (int i = 0; i < node.children.size(); i++) {
            XMLReader.Node n = node.getChild(i);
            if (n.pi) {
                continue;
            }
            if (n.name == null) {
                if (n.text.trim().length() > 0) {
                    throw new ParseException("Unexpected text in <" + node.name + ">: "
                                             + n.text.trim());
                }
            } else if (n.name.equals("incl")) {
                String name = n.getAttribute("name");
                String def = name == null ? null : getToolbarDefinition(name);
                if (def == null && name != null) {
                    def = getToolbarDefinition(name + "_onerow");
                }
                if (def == null) {
                    return false;
                }
                XMLReader.Node d = new XMLReader(def, mathml.getEntities()).read();
                for (int k = 0; k < d.children.size(); k++) {
                    if (d.getChild(k).isElement() && !expand(d.getChild(k), items)) {
                        return false;
                    }
                }
            } else if (n.name.equals("palette")) {
                // the palette's own items are expanded now, its display child kept last
                Vector sub = new Vector();
                if (!expand(n, sub)) {
                    return false;
                }
                for (int k = 0; k < n.children.size(); k++) {
                    if (n.getChild(k).isElement() && n.getChild(k).name.equals("display")) {
                        sub.addElement(n.getChild(k));
                    }
                }
                n.children = sub;
                items.addElement(n);
            } else if (n.name.equals("display") && node.name.equals("palette")) {
                continue;
            } else if (n.name.equals("sep") || n.name.equals("button")
                       || n.name.equals("chars")) {
                items.addElement(n);
            } else {
                throw new ParseException("Unknown toolbar element <" + n.qname + ">");
            }
        }
        return true;
    }

    /**
     * Makes the buttons of items on the toolbar (parent null) or on parent's palette.
     */
    private void addItems(Vector items, ConfigToolbar toolbar, ConfigButton parent)
        throws ParseException {
        for (int i = 0; i < items.size(); i++) {
            XMLReader.Node n = (XMLReader.Node) items.elementAt(i);
            if (n.name.equals("sep")) {
                if (parent == null) {
                    toolbar.addSeparator();
                }
            } else if (n.name.equals("chars")) {
                String text = content(n, false);
                for (int k = 0; k < text.length(); k++) {
                    if (!Character.isWhitespace(text.charAt(k))) {
                        String c = text.substring(k, k + 1);
                        ConfigButton b = newButton(toolbar, parent, c);
                        b.setCommandID(CommandIDConstants.INSERT_CHARACTER);
                        b.setDisplayMathML(ConfigButton.charMarkup(c));
                    }
                }
            } else if (n.name.equals("button")) {
                addButton(n, toolbar, parent);
            } else if (n.name.equals("palette")) {
                String display = child(n, "display");
                if (display == null) {
                    display = firstDisplay(n.children);
                }
                if (display == null) {
                    continue; // a palette without buttons
                }
                ConfigButton b = newButton(toolbar, parent, "");
                tip(b, n);
                b.makePalette(number(n.getAttribute("cols"), 6));
                b.setDisplayMathML(check(display));
                addItems(n.children, toolbar, b);
            }
        }
    }

    private void addButton(XMLReader.Node n, ConfigToolbar toolbar, ConfigButton parent)
        throws ParseException {
        String cmd = n.getAttribute("cmd");
        String mod = n.getAttribute("mod");
        String insert = child(n, "insert");
        String display = child(n, "display");
        if (cmd == null && insert == null && (mod == null || mod.length() == 0)) {
            throw new ParseException("A <button> needs cmd, mod or insert");
        }
        ConfigButton b = newButton(toolbar, parent, mod == null ? "" : mod);
        tip(b, n);
        if (insert != null) {
            b.setInsertMathML(check(insert));
        }
        if (cmd == null) {
            b.determineCommandID();
        } else {
            b.setCommandID(number(cmd, -1));
        }
        if (display == null) {
            display = insert != null ? insert
                : mod != null && mod.length() > 0 ? ConfigButton.charMarkup(mod)
                : "<mtext>" + cmd + "</mtext>";
        }
        b.setDisplayMathML(check(display));
    }

    private static ConfigButton newButton(ConfigToolbar toolbar, ConfigButton parent,
                                          String label) {
        return parent == null ? toolbar.addButton(label) : parent.getPalette().addButton(label);
    }

    private static void tip(ConfigButton b, XMLReader.Node n) {
        String tip = n.getAttribute("tip");
        if (tip != null && tip.length() > 0) {
            b.setToolTipText(tip);
        }
    }

    /** The display markup of the first button among items, or null if there is none. */
    private static String firstDisplay(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            XMLReader.Node n = (XMLReader.Node) items.elementAt(i);
            String d = null;
            if (n.name.equals("chars")) {
                String t = content(n, false).trim();
                if (t.length() > 0) {
                    d = ConfigButton.charMarkup(t.substring(0, 1));
                }
            } else if (!n.name.equals("sep")) {
                d = child(n, "display");
                if (d == null) {
                    d = child(n, "insert");
                }
                String mod = n.getAttribute("mod");
                if (d == null && mod != null && mod.length() > 0) {
                    d = ConfigButton.charMarkup(mod);
                }
                if (d == null && n.name.equals("palette")) {
                    d = firstDisplay(n.children);
                }
            }
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /** Checks that markup is MathML the engine reads, and returns it. */
    private static String check(String markup) throws ParseException {
        mathml.parseTree(markup);
        return markup;
    }

    private static int number(String s, int dflt) throws ParseException {
        if (s == null) {
            return dflt;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new ParseException("Not a number: " + s);
        }
    }

    /** The markup inside the child element of n with the given name, or null. */
    private static String child(XMLReader.Node n, String name) {
        for (int i = 0; i < n.children.size(); i++) {
            XMLReader.Node c = n.getChild(i);
            if (c.isElement() && c.name.equals(name)) {
                return content(c, true);
            }
        }
        return null;
    }

    /** Writes the children of n back as markup (or, without asMarkup, as plain text). */
    private static String content(XMLReader.Node n, boolean asMarkup) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < n.children.size(); i++) {
            write(n.getChild(i), b, asMarkup);
        }
        return b.toString();
    }

    private static void write(XMLReader.Node n, StringBuffer b, boolean asMarkup) {
        if (n.name == null) {
            b.append(asMarkup ? MathMLWriter.escape(n.text, true, false) : n.text);
        } else if (n.pi) {
            b.append("<?" + n.name + " " + n.text + "?>");
        } else {
            b.append("<" + n.qname);
            for (int i = 0; i < n.attrNames.size(); i++) {
                b.append(" " + n.attrNames.elementAt(i) + "=\""
                         + MathMLWriter.escape((String) n.attrValues.elementAt(i), true, false) + "\"");
            }
            b.append(">");
            for (int i = 0; i < n.children.size(); i++) {
                write(n.getChild(i), b, true);
            }
            b.append("</" + n.qname + ">");
        }
    }

    /**
     * Returns the width in pixels of the toolbar that config describes, or 0 if it describes
     * none.
     */
    public int computeToolbarWidth(String config) {
        if (config == null) {
            return 0;
        }
        Integer w = (Integer) widths.get(config);
        if (w == null) {
            ConfigToolbar tb = new ConfigToolbar(null, null, null);
            try {
                w = new Integer(buildToolbar(config, tb) ? tb.getPreferredWidth() : 0);
            } catch (ParseException e) {
                w = new Integer(0);
            }
            tb.clear();
            widths.put(config, w);
        }
        return w.intValue();
    }

    /**
     * Returns the toolbar cached under name, or null.
     */
    public static ConfigToolbar getCachedToolbar(String name) {
        return (ConfigToolbar) cachedToolbars.get(name);
    }

    /** Caches toolbar under name. */
    public static void setCachedToolbar(String name, ConfigToolbar toolbar) {
        cachedToolbars.put(name, toolbar);
    }

    /**
     * Drops every cache entry that holds toolbar.
     */
    public static void removeCachedToolbar(ConfigToolbar toolbar) {
        Enumeration keys = cachedToolbars.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (cachedToolbars.get(key) == toolbar) {
                cachedToolbars.remove(key);
            }
        }
    }

    /**
     * Returns the description of the built-in toolbar with the given name
     * (for example "#standard_onerow"), or null if there is none.
     */
    public static String getToolbarDefinition(String name) {
        if (name == null || !name.startsWith("#") || name.length() < 2) {
            return null;
        }
        String def = (String) definitions.get(name);
        if (def != null) {
            return def;
        }
        InputStream in = ConfigToolbarParser.class.getResourceAsStream(
            "toolbars/" + name.substring(1) + ".txt");
        if (in == null) {
            return null;
        }
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer b = new StringBuffer();
            String line;
            while ((line = r.readLine()) != null) {
                b.append(line).append('\n');
            }
            r.close();
            def = b.toString();
        } catch (Exception e) {
            return null;
        }
        definitions.put(name, def);
        return def;
    }
}
