package welmefen.editor;

import java.awt.Font;

import javax.swing.JMenuBar;

import welmefen.app.StructureEditorPanel;

/**
 * Builds the design-view menu bar of the structure editor and keeps its toolbar menu.
 */
public class StructureEditorJMenu {

    private StructureEditTopWindow owner;
    private StructureEditorPanel editorPanel;
    private JMenuBar menuBar;

    public StructureEditorJMenu(StructureEditTopWindow owner, StructureEditorPanel editorPanel) {
        this.owner = owner;
        this.editorPanel = editorPanel;
    }

    public void initMenu(Font font) {
    }

    /**
     * Returns the menu bar made by initMenu, or null before it.
     */
    public JMenuBar getJMenuBar() {
        return menuBar;
    }

    /**
     * Adds an entry named name to the toolbar menu; choosing it runs command.
     */
    public void addToolbarMenu(String name, int command) {
    }

    /**
     * Removes the toolbar menu entry named name and returns its former index, or -1.
     */
    public int removeToolbarMenu(String name) {
        return -1;
    }
}
