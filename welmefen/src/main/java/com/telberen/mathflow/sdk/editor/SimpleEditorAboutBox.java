package com.telberen.mathflow.sdk.editor;

import welmefen.util.JAboutBox;
import welmefen.util.VersionInfo;

/**
 * The about box of the SimpleEditorFrame and the SimpleEditorDialog: it names the product and
 * version from VersionInfo. The owner centres it and hides it when it moves.
 */
public class SimpleEditorAboutBox extends JAboutBox
{
    /** The about box of frame. */
    public SimpleEditorAboutBox(SimpleEditorFrame frame)
    {
        super(frame, lines());
    }

    /** The about box of dialog. */
    public SimpleEditorAboutBox(SimpleEditorDialog dialog)
    {
        super(dialog, lines());
    }

    private static String[] lines()
    {
        return new String[] { VersionInfo.getProduct(), "Version " + VersionInfo.getVersion(),
                              "Simple equation editor" };
    }
}
