package welmefen.editor;

import javax.swing.JComponent;

/**
 * A blank gap of fixed width between two groups of buttons on a ConfigToolbar.
 */
public class ToolbarSeparator extends JComponent {

    private int width;
    private ConfigToolbar parentBar;

    public ToolbarSeparator(int width, ConfigToolbar parentBar) {
        this.width = width;
        this.parentBar = parentBar;
    }

    public int getWidth() {
        return width;
    }
}
