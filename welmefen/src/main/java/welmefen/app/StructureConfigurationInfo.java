package welmefen.app;

/**
 * Options that a host application sets for a structure editor window: whether the window has
 * OK and Cancel buttons, the style put into a new equation, and what closing the window means.
 */
public class StructureConfigurationInfo {

    private boolean includeButtons = true;
    private String defaultStyle = null;
    private boolean windowClosingAsOK = false;

    /** A configuration with OK and Cancel buttons, no default style, and closing as Cancel. */
    public StructureConfigurationInfo() {
    }

    /**
     * Tells whether the window shows OK and Cancel buttons (true by default).
     */
    public boolean includeButtons() {
        return includeButtons;
    }

    /** Sets whether the window shows OK and Cancel buttons. */
    public void setIncludeButtons(boolean include) {
        includeButtons = include;
    }

    /**
     * Returns the label of the style to insert into a new equation, or null (the default).
     */
    public String getDefaultStyle() {
        return defaultStyle;
    }

    /** Sets the label of the style to insert into a new equation; null for none. */
    public void setDefaultStyle(String styleLabel) {
        defaultStyle = styleLabel;
    }

    /**
     * Tells whether closing the window counts as OK rather than Cancel (false by default).
     */
    public boolean treatWindowClosingAsOK() {
        return windowClosingAsOK;
    }

    /** Sets whether closing the window counts as OK rather than Cancel. */
    public void setTreatWindowClosingAsOK(boolean asOK) {
        windowClosingAsOK = asOK;
    }
}
