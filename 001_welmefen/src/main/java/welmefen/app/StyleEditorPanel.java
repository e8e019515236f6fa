package welmefen.app;

/**
 * An editor panel that also offers a style toolbar for the properties of the selection.
 */
public class StyleEditorPanel extends EditorPanel {

    public StyleEditorPanel(Handler handler) {
        super(handler);
    }

    /**
     * Shows the style of the current selection on the style toolbar.
     */
    public void updateStyleToolbar() {
    }
}
