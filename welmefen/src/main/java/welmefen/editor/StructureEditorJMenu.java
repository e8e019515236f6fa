package welmefen.editor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import welmefen.app.EditorPanel;
import welmefen.app.StructureEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.UIConstants;
import welmefen.util.VersionInfo;

/**
 * Builds the design-view menu bar of the structure editor (File, Edit, Insert, View, Help) and
 * runs its commands on the StructureEditorPanel. View > Toolbar holds one radio item per toolbar
 * label; addToolbarMenu and removeToolbarMenu add and remove such items. The panel keeps the
 * Undo, Cut, Copy and Paste items up to date as SimpleEditorPanel does for SimpleEditorJMenu.
 */
public class StructureEditorJMenu implements ActionListener, CommandIDConstants {

    /** The label of the built-in toolbar, always offered in View > Toolbar. */
    public static final String STANDARD_TOOLBAR = "#mathflow_standard";

    private StructureEditTopWindow owner;
    private StructureEditorPanel editorPanel;
    private JMenuBar menuBar;
    private Font font;

    private JMenu editMenu, toolbarMenu;
    private JMenuItem undoItem, cutItem, copyItem, pasteItem;
    private JCheckBoxMenuItem rulerItem;

    /** Labels added by addToolbarMenu, with their commands (Integer). */
    private Vector addedLabels = new Vector();
    private Hashtable addedCommands = new Hashtable();
    /** Labels removed by removeToolbarMenu, kept out of the toolbar menu. */
    private Vector removedLabels = new Vector();

    /**
     * A menu for editorPanel in owner (the frame, or null when there is none); initMenu builds it.
     */
    public StructureEditorJMenu(StructureEditTopWindow owner, StructureEditorPanel editorPanel) {
        this.owner = owner;
        this.editorPanel = editorPanel;
    }

    /**
     * Builds the menu bar with the given font and puts it on the owner when it is a JFrame.
     */
    public void initMenu(Font f) {
        font = f;
        menuBar = new JMenuBar();
        menuBar.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
        menuBar.setFont(f);
        menuBar.setBorderPainted(false);
        if (owner instanceof JFrame)
            ((JFrame) owner).setJMenuBar(menuBar);

        // an entry is "label|command|key": key is the letter of the Ctrl accelerator, with a
        // following '+' for Ctrl+Shift; "-" is a separator
        items(menu("File", null), new String[] { "New|new|N", "-", "Close|quit|Q" });
        editMenu = menu("Edit", null);
        items(editMenu, new String[] { "Undo|undo|U", "-", "Cut|cut|X", "Copy|copy|C",
            "Paste|paste|V", "Select All|212|A" });
        undoItem = editMenu.getItem(0);
        cutItem = editMenu.getItem(2);
        copyItem = editMenu.getItem(3);
        pasteItem = editMenu.getItem(4);
        disableUndoMenu();
        disableCutMenu();
        disableCopyMenu();

        JMenu insert = menu("Insert", null);
        items(menu("Layouts", insert), new String[] { "Fraction|7|F", "Square Root|8|Q+",
            "Radical|9|R+", "Text|12|T", "Expression Group|10|R", "Parenthesized Expression|14|P+",
            "Table|222" });
        items(menu("Scripts", insert), new String[] { "Subscript|1|B", "Superscript|2|P",
            "Sub- and Superscript|3", "Subprescript|92", "Superprescript|91",
            "Sub- and Superprescript|93", "Underscript|4", "Overscript|5",
            "Under- and Overscript|6" });

        JMenu view = menu("View", null);
        items(view, new String[] { "Source View|source", "-", "Zoom In|116", "Zoom Out|117", "-" });
        toolbarMenu = menu("Toolbar", view);
        toolbarMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                rebuildToolbarMenu();
            }
            public void menuDeselected(MenuEvent e) {
            }
            public void menuCanceled(MenuEvent e) {
            }
        });
        rebuildToolbarMenu();
        rulerItem = new JCheckBoxMenuItem("Ruler", editorPanel.getRulerEnabled());
        setup(rulerItem, "ruler");
        view.add(rulerItem);
        items(view, new String[] { "-", "Check Syntax|118" });

        String product = VersionInfo.getProduct();
        items(menu("Help", null), new String[] { product + " Structure Editor Help|119", "-",
            "About " + product + " Structure Editor|140" });
    }

    /**
     * Returns the menu bar made by initMenu, or null before it.
     */
    public JMenuBar getJMenuBar() {
        return menuBar;
    }

    /**
     * Runs a menu command on the editor panel. Syntax highlighting is turned off first, except
     * for Check Syntax.
     */
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if (!cmd.equals("118"))
            editorPanel.highlightSyntax(false);
        if (cmd.equals("new")) {
            editorPanel.eqNew();
        } else if (cmd.equals("quit")) {
            editorPanel.eqQuit();
        } else if (cmd.equals("undo")) {
            editorPanel.eqUndo();
        } else if (cmd.equals("cut")) {
            editorPanel.eqCut();
        } else if (cmd.equals("copy")) {
            editorPanel.eqCopy();
        } else if (cmd.equals("paste")) {
            editorPanel.eqPaste();
        } else if (cmd.equals("source")) {
            editorPanel.setCurrentView(EditorPanel.SOURCE_VIEW);
        } else if (cmd.equals("ruler")) {
            if (owner != null)
                owner.setRulerEnabled(rulerItem.isSelected());
            else
                editorPanel.setRulerEnabled(rulerItem.isSelected());
        } else if (cmd.equals("load")) {
            loadToolbar();
        } else if (cmd.startsWith("tb:")) {
            String label = cmd.substring(3);
            if (editorPanel.getToolbarLabels().contains(label))
                editorPanel.setDesignViewToolbarLabel(label);
            Integer command = (Integer) addedCommands.get(label);
            if (command != null && command.intValue() > 0)
                editorPanel.processCommandID(command.intValue());
        } else {
            editorPanel.processCommandID(Integer.parseInt(cmd));
        }
    }

    /**
     * Adds an entry named name to View > Toolbar: choosing it switches the design view to the
     * toolbar with that label and then runs command, when command is above 0.
     */
    public void addToolbarMenu(String name, int command) {
        removedLabels.removeElement(name);
        if (!addedLabels.contains(name))
            addedLabels.addElement(name);
        addedCommands.put(name, new Integer(command));
        rebuildToolbarMenu();
    }

    /**
     * Removes the entry named name from View > Toolbar and returns its former index there, or
     * -1 when there is no such entry.
     */
    public int removeToolbarMenu(String name) {
        rebuildToolbarMenu();
        int index = toolbarLabels().indexOf(name);
        addedLabels.removeElement(name);
        addedCommands.remove(name);
        if (!removedLabels.contains(name))
            removedLabels.addElement(name);
        rebuildToolbarMenu();
        return index;
    }

    /** Enables the Undo item. */
    public void enableUndoMenu() {
        setEnabled(undoItem, true);
    }

    /** Disables the Undo item. */
    public void disableUndoMenu() {
        setEnabled(undoItem, false);
    }

    /** Enables the Paste item. */
    public void enablePasteMenu() {
        setEnabled(pasteItem, true);
    }

    /** Disables the Paste item. */
    public void disablePasteMenu() {
        setEnabled(pasteItem, false);
    }

    /** Enables the Cut item. */
    public void enableCutMenu() {
        setEnabled(cutItem, true);
    }

    /** Disables the Cut item. */
    public void disableCutMenu() {
        setEnabled(cutItem, false);
    }

    /** Enables the Copy item. */
    public void enableCopyMenu() {
        setEnabled(copyItem, true);
    }

    /** Disables the Copy item. */
    public void disableCopyMenu() {
        setEnabled(copyItem, false);
    }

    /**
     * Brings the menus up to date with the panel: Cut and Copy follow the selection, Ruler the
     * ruler. (View > Toolbar follows the panel's toolbar labels each time it opens.)
     */
    public void update() {
        if (menuBar == null)
            return;
        boolean selection = editorPanel.hasSelection();
        setEnabled(cutItem, selection);
        setEnabled(copyItem, selection);
        rulerItem.setSelected(editorPanel.getRulerEnabled());
    }

    /**
     * The labels View > Toolbar offers, in order: the built-in toolbar, the panel's labels, the
     * current one and the added entries, less the removed ones.
     */
    private Vector toolbarLabels() {
        Vector labels = new Vector();
        Vector panelLabels = editorPanel.getToolbarLabels();
        labels.addElement(STANDARD_TOOLBAR);
        if (panelLabels != null)
            labels.addAll(panelLabels);
        labels.addElement(editorPanel.getDesignViewToolbarLabel());
        labels.addAll(addedLabels);
        Vector result = new Vector();
        for (int i = 0; i < labels.size(); i++) {
            Object label = labels.elementAt(i);
            if (label != null && !result.contains(label) && !removedLabels.contains(label))
                result.addElement(label);
        }
        return result;
    }

    private void rebuildToolbarMenu() {
        if (toolbarMenu == null)
            return;
        toolbarMenu.removeAll();
        Vector labels = toolbarLabels();
        String current = editorPanel.getDesignViewToolbarLabel();
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < labels.size(); i++) {
            String label = (String) labels.elementAt(i);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(
                label.equals(STANDARD_TOOLBAR) ? "Standard" : label, label.equals(current));
            setup(item, "tb:" + label);
            group.add(item);
            toolbarMenu.add(item);
        }
        items(toolbarMenu, new String[] { "-", "Load Toolbar...|load" });
    }

    /** Asks for a toolbar file, adds it under its file name and switches to it. */
    private void loadToolbar() {
        String path = null;
        if (owner != null) {
            path = owner.loadToolbarConfigFile();
        } else {
            JFileChooser fc = new JFileChooser();
            if (fc.showOpenDialog(editorPanel) == JFileChooser.APPROVE_OPTION)
                path = fc.getSelectedFile().getAbsolutePath();
        }
        if (path == null)
            return;
        String label = new File(path).getName();
        if (label.lastIndexOf('.') > 0)
            label = label.substring(0, label.lastIndexOf('.'));
        removedLabels.removeElement(label);
        editorPanel.addToolbarLabel(label, path);
        editorPanel.setDesignViewToolbarLabel(label);
        rebuildToolbarMenu();
    }

    /** Makes a menu: on the menu bar, with its first letter as mnemonic, when parent is null. */
    private JMenu menu(String label, JMenu parent) {
        JMenu m = new JMenu(label);
        m.setFont(font);
        m.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
        m.getPopupMenu().setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
        if (parent != null) {
            parent.add(m);
        } else {
            m.setMnemonic(label.charAt(0));
            menuBar.add(m);
        }
        return m;
    }

    /** Adds the items of entries ("label|command|key" or "-") to m. */
    private void items(JMenu m, String[] entries) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].equals("-")) {
                m.addSeparator();
                continue;
            }
            StringTokenizer st = new StringTokenizer(entries[i], "|");
            JMenuItem item = new JMenuItem(st.nextToken());
            setup(item, st.nextToken());
            if (st.hasMoreTokens()) {
                String key = st.nextToken();
                item.setAccelerator(KeyStroke.getKeyStroke(key.charAt(0), InputEvent.CTRL_MASK
                    | (key.endsWith("+") ? InputEvent.SHIFT_MASK : 0)));
            }
            m.add(item);
        }
    }

    private void setup(JMenuItem item, String command) {
        item.setActionCommand(command);
        item.setFont(font);
        item.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
        item.addActionListener(this);
    }

    private void setEnabled(JMenuItem item, boolean enabled) {
        if (item != null)
            item.setEnabled(enabled);
    }
}
