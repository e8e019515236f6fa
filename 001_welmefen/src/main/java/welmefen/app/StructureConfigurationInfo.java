package welmefen.app;

/**
 * Options that a host application sets for a structure editor window.
 */
public class StructureConfigurationInfo {

    public StructureConfigurationInfo() {
    }

    /**
     * Tells whether the window shows OK and Cancel buttons.
     */
    public boolean includeButtons() {
        return false;
    }

    /**
     * Returns the label of the style to insert into a new equation, or null.
     */
    public String getDefaultStyle() {
        return null;
    }

    /**
     * Tells whether closing the window counts as OK rather than Cancel.
     */
    public boolean treatWindowClosingAsOK() {
        return false;
    }
}
