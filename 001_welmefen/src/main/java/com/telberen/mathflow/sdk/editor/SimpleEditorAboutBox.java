package com.telberen.mathflow.sdk.editor;

import welmefen.util.JAboutBox;

/**
 * The about box of the SimpleEditorFrame and the SimpleEditorDialog.
 */
public class SimpleEditorAboutBox extends JAboutBox
{
    public SimpleEditorAboutBox(SimpleEditorFrame frame)
    {
        super(frame);
    }

    public SimpleEditorAboutBox(SimpleEditorDialog dialog)
    {
        super(dialog);
    }
}
