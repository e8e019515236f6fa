package welmefen.sourceeditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.app.EditorPanel;

/**
 * The menu bar shown while a structure editor is in its source view: Edit runs the edit
 * commands on the MathML text, View goes back to the design view or marks where the text fails
 * to parse. Subclasses may add a File and a Help menu (makeFileMenu, makeHelpMenu).
 */
public class SourceEditorMenu extends JMenuBar implements ActionListener {

    /** The source editor whose text the commands act on. */
    protected SourceEditorUtil sourceUtil;

    protected JMenu editMenu = new JMenu("Edit"), viewMenu = new JMenu("View");

    protected Color background;

    /**
     * A menu bar for the source view of sourceUtil; initMenu builds its menus.
     */
    public SourceEditorMenu(SourceEditorUtil sourceUtil) {
        this.sourceUtil = sourceUtil;
    }

    /**
     * Builds the menus with the given font and background colour.
     */
    public void initMenu(Font font, Color background) {
        this.background = background;
        setFont(font);
        setBackground(background);
        setBorderPainted(false);
        JMenu file = makeFileMenu(font);
        if (file != null)
            addMenu(file, KeyEvent.VK_F, font);
        addItem(editMenu, "Undo", KeyEvent.VK_Z, font);
        editMenu.addSeparator();
        addItem(editMenu, "Cut", KeyEvent.VK_X, font);
        addItem(editMenu, "Copy", KeyEvent.VK_C, font);
        addItem(editMenu, "Paste", KeyEvent.VK_V, font);
        addItem(editMenu, "Select All", KeyEvent.VK_A, font);
        addMenu(editMenu, KeyEvent.VK_E, font);
        addItem(viewMenu, "Design View", KeyEvent.VK_D, font);
        addItem(viewMenu, "Check Syntax", KeyEvent.VK_K, font);
        addMenu(viewMenu, KeyEvent.VK_V, font);
        JMenu help = makeHelpMenu(font);
        if (help != null)
            addMenu(help, KeyEvent.VK_H, font);
    }

    /**
     * Runs a menu command, chosen by the item's label, on the source editor.
     */
    public void actionPerformed(ActionEvent evt) {
        if (sourceUtil == null)
            return;
        String cmd = evt.getActionCommand();
        if (cmd.equals("Undo"))
            sourceUtil.undo();
        else if (cmd.equals("Cut"))
            sourceUtil.cut();
        else if (cmd.equals("Copy"))
            sourceUtil.copy();
        else if (cmd.equals("Paste"))
            sourceUtil.paste();
        else if (cmd.equals("Select All"))
            sourceUtil.selectAll();
        else if (cmd.equals("Design View"))
            sourceUtil.getEditorPanel().setCurrentView(EditorPanel.DESIGN_VIEW);
        else if (cmd.equals("Check Syntax"))
            sourceUtil.highlightSyntax();
    }

    /** Returns the File menu of a subclass, or null (none here). */
    protected JMenu makeFileMenu(Font font) {
        return null;
    }

    /** Returns the Help menu of a subclass, or null (none here). */
    protected JMenu makeHelpMenu(Font font) {
        return null;
    }

    /**
     * Adds an item labelled label to menu, with Ctrl+key as accelerator (none when key is 0)
     * and listener as its action listener (this menu bar when null); returns the item.
     */
    protected JMenuItem addItem(JMenu menu, String label, int key, Font font,
                                ActionListener listener) {
        JMenuItem item = new JMenuItem(label);
        if (key != 0)
            item.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.CTRL_MASK));
        item.setFont(font);
        item.setBackground(background);
        item.addActionListener(listener != null ? listener : this);
        menu.add(item);
        return item;
    }

    private JMenuItem addItem(JMenu menu, String label, int key, Font font) {
        return addItem(menu, label, key, font, null);
    }

    private void addMenu(JMenu menu, int mnemonic, Font font) {
        menu.setFont(font);
        menu.setBackground(background);
        menu.getPopupMenu().setBackground(background);
        menu.setMnemonic(mnemonic);
        add(menu);
    }
}
