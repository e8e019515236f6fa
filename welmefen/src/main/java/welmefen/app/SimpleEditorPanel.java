/*
 * Editor panel variant that copies the base panel's undo and paste menu state onto an optional
 * SimpleEditorJMenu, and keeps cut, copy and style menu items in step with the cursor. The undo,
 * paste and updateMenu methods call the superclass first and then the attached menu. Every menu
 * call is skipped while no menu has been set through setEditorMenu. The configuration object is
 * created lazily on first request if the constructor was not given one.
 */
package welmefen.app;

import java.awt.BorderLayout;

import welmefen.editor.SimpleEditorJMenu;

public class SimpleEditorPanel extends EditorPanel {

    private SimpleConfigurationInfo configInfo;
    private SimpleEditorJMenu editorMenu;

    /**
     * Hold the class name of the cursor box's parent for this update and the previous one, so the
     * menu can compare the two.
     */
    String current_parent = ""; // used for enabling and disabling menus
    String prev_parent = "";

    public SimpleEditorPanel() {
	super();
    }

    public SimpleEditorPanel(Handler h) {
	super(h);
    }

    public SimpleEditorPanel(Handler h, SimpleConfigurationInfo ci) {
	super(h);
	configInfo = ci;
    }

    public SimpleConfigurationInfo getSimpleConfigInfo() {
	// Creating the configuration here also resets HelpInfo's editor type to SIMPLE.
	if (configInfo == null) {
		configInfo = new SimpleConfigurationInfo();
	}
	return configInfo;
    }

    public void setEditorMenu(SimpleEditorJMenu menu) {
	editorMenu = menu;
    }

    public SimpleEditorJMenu getEditorMenu() {
	return editorMenu;
    }

    public void disableUndoMenu() {
	super.disableUndoMenu();
	if (editorMenu != null) {
	    editorMenu.disableUndoMenu();
	}
    }

    public void enableUndoMenu() {
	super.enableUndoMenu();
	if (editorMenu != null) {
	    editorMenu.enableUndoMenu();
	}
    }

    public void disablePasteMenu() {
	super.disablePasteMenu();
	if (editorMenu != null) {
	    editorMenu.disablePasteMenu();
	}
    }

    public void enablePasteMenu() {
	super.enablePasteMenu();
	if (editorMenu != null) {
	    editorMenu.enablePasteMenu();
	}
    }

    /**
     * Unlike the undo and paste pairs, these two do not call the superclass and only act on the
     * attached menu.
     */
    public void disableAllMenus() {
	if (editorMenu != null) {
	    editorMenu.disableAllMenus();
	}
    }

    public void enableAllMenus() {
	if (editorMenu != null) {
	    editorMenu.enableAllMenus();
	}
    }

    public void updateMenu() {
	super.updateMenu();
	if (editorMenu != null) {
	    if (eq.haveSelection) {
		editorMenu.enableCutMenu();
		editorMenu.enableCopyMenu();
	    } else {
		editorMenu.disableCutMenu();
		editorMenu.disableCopyMenu();
	    }
	    // update style menu
	    prev_parent = current_parent;
	    // At the top, current_parent keeps its old value, so after the shift above both names
	    // passed to update are equal.
	    if (!eq.isAtTop()) {
	      current_parent = eq.getECursor().getBox().getParent().getClass().getName();
	    }
	    editorMenu.update(current_parent, prev_parent);
	}
    }

    public void eqNew() {
	resetClipboard();
	resetState();
	clearCurrentEquation();
    }

    public void eqQuit() {
	eq.getECursor().destroy();
	window.dispose();
    }

    public void hideToolbar() {
        // The tbShown guard stops the toolbar being added or removed twice; focus is renewed in
        // either case.
        if(tbShown) {
            toolbarContainer.remove(toolbar);
            toolbarContainer.validate();
            tbShown = false;
        }
	renewFocus();
    }

    public void showToolbar() {
        if(!tbShown) {
            toolbarContainer.add(toolbar, BorderLayout.NORTH);
            toolbarContainer.validate();
            tbShown = true;
        }
	renewFocus();
    }

    public String getMathMLWithCursor() {
	return eq.getFormattedMathML(1, 0, false, "", 0,
		false, true, false);
    }

}
