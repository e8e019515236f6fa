package com.telberen.mathflow.sdk.editor;

import welmefen.util.JAboutBox;

/**
 * The about box of the StructureEditorFrame.
 */
public class StructureEditorAboutBox extends JAboutBox
{
    public StructureEditorAboutBox(StructureEditorFrame frame)
    {
        super(frame);
    }
}
