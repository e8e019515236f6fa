package com.telberen.mathflow.sdk.editor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;

import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.sourceeditor.SourceEditorUtil;

/**
 * The source-view menu bar of the StructureEditorFrame: the source editor's Edit and View
 * menus, with File > Close (as OK, the way the design view's File menu closes) and the frame's
 * Help and About commands.
 */
public class StructureEditorSourceMenu extends SourceEditorMenu
{
    private StructureEditorFrame frame;

    /**
     * A source-view menu bar for frame, acting on sourceUtil's text.
     *
     * @param sourceUtil the source editor of the frame's panel
     * @param frame the frame the menu bar is put on
     */
    public StructureEditorSourceMenu(SourceEditorUtil sourceUtil, StructureEditorFrame frame)
    {
        super(sourceUtil);
        this.frame = frame;
    }

    protected JMenu makeFileMenu(Font font)
    {
        JMenu file = new JMenu("File");
        addItem(file, "Close", KeyEvent.VK_Q, font, new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // the panel's eqQuit is the frame's OK: the source text is applied first
                    frame.editorPanel.eqQuit();
                }
            });
        return file;
    }

    protected JMenu makeHelpMenu(Font font)
    {
        JMenu help = new JMenu("Help");
        addItem(help, "Structure Editor Help", 0, font, new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    frame.processCommandID(119);
                }
            });
        addItem(help, "About Structure Editor", 0, font, new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    frame.processCommandID(140);
                }
            });
        return help;
    }
}
