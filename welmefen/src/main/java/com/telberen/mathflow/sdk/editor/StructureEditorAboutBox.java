package com.telberen.mathflow.sdk.editor;

import welmefen.util.JAboutBox;
import welmefen.util.VersionInfo;

/**
 * The about box of the StructureEditorFrame: the product and its version from VersionInfo, and
 * the name of the window. The frame shows it for command 140 (Help > About).
 */
public class StructureEditorAboutBox extends JAboutBox
{
    /**
     * Builds the box over frame; it is sized but not shown.
     *
     * @param frame the structure editor frame that owns the box
     */
    public StructureEditorAboutBox(StructureEditorFrame frame)
    {
        super(frame, new String[] { VersionInfo.getProduct(), "Structure Editor",
                                    "Version " + VersionInfo.getVersion() });
    }
}
