package welmefen.util;

import java.awt.Window;

import javax.swing.JFrame;

import welmefen.app.EditorPanel;

/**
 * A window that shows the HTML help page for a topic of the editor.
 */
public class HelpFrame extends JFrame {

    private EditorPanel editorPanel;
    private Window owner;
    private String title;

    /**
     * Shows the help for the topic title, over owner.
     */
    public HelpFrame(EditorPanel editorPanel, Window owner, String title) {
        this.editorPanel = editorPanel;
        this.owner = owner;
        this.title = title;
    }
}
