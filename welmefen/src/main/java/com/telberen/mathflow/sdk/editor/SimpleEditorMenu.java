package com.telberen.mathflow.sdk.editor;

import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import welmefen.app.SimpleEditorPanel;
import welmefen.editor.SimpleEditorJMenu;

/**
 * A class that creates the menu bar of the MF Simple Editor.
 * Extends SimpleEditorJMenu. This class customizes the Help menu.
 **/
public class SimpleEditorMenu extends SimpleEditorJMenu {

    /** Creates a SimpleEditorMenu object. */
    public SimpleEditorMenu(JFrame frame, SimpleEditorPanel editor) {
        super(frame, editor);
    }

    /** Creates a SimpleEditorMenu object. */
    public SimpleEditorMenu(JDialog dialog, SimpleEditorPanel editor) {
        super(dialog, editor);
    }

    /**
     * Overrides the super class method to create the Help menu items.
     * @param f The menu font.
     */
    protected void makeHelpMenu(Font f) {
        // Replaces the inherited Help menu with two items and a separator.
        setupTopMenu (helpMenu, f);
        helpMenu.add (new JMenuItem ("MathFlow SDK Help"));
        helpMenu.addSeparator();
        helpMenu.add (new JMenuItem ("About MathFlow SDK"));

        // Called after all adds; the count of 3 includes the separator, so every entry gets the
        // sub-menu setup.
        setupSubMenu (helpMenu, f, helpMenu.getItemCount());
    }
}
