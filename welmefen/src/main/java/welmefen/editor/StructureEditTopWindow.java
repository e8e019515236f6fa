package welmefen.editor;

import java.awt.Color;

/**
 * The top-level window that hosts a structure editor panel, as seen by the menus built for it.
 * StructureEditorFrame implements it.
 */
public interface StructureEditTopWindow {

    /** Returns the colour scheme of the editor panel. */
    public Color getSchemeColor();

    /** Returns the dark colour of the editor panel's scheme. */
    public Color getSchemeColorDark();

    /** Repaints the whole equation. */
    public void repaintEquation();

    /** Runs the editor command with the given ID. */
    public void processCommandID(int command);

    /**
     * Lets the user choose a toolbar configuration file; returns its path, or null when the
     * choice was cancelled.
     */
    public String loadToolbarConfigFile();

    /** Shows or hides the ruler above the design view and keeps the choice as a preference. */
    public void setRulerEnabled(boolean enabled);
}
