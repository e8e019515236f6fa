package welmefen.editor;

import java.awt.Color;

/**
 * The top-level window that hosts a structure editor panel, as seen by the menus built for it.
 */
public interface StructureEditTopWindow {

    public Color getSchemeColor();

    public Color getSchemeColorDark();

    public void repaintEquation();

    public void processCommandID(int command);
}
