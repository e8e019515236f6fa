package com.telberen.mathflow.sdk.editor;

import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.sourceeditor.SourceEditorUtil;

/**
 * The source-view menu bar of the StructureEditorFrame.
 */
public class StructureEditorSourceMenu extends SourceEditorMenu
{
    private SourceEditorUtil sourceUtil;
    private StructureEditorFrame frame;

    public StructureEditorSourceMenu(SourceEditorUtil sourceUtil, StructureEditorFrame frame)
    {
        this.sourceUtil = sourceUtil;
        this.frame = frame;
    }
}
