package welmefen.sourceeditor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JMenuBar;

/**
 * The menu bar shown while an editor is in its source view.
 */
public class SourceEditorMenu extends JMenuBar {

    public SourceEditorMenu() {
    }

    /**
     * Builds the menus with the given font and background colour.
     */
    public void initMenu(Font font, Color background) {
    }
}
