package welmefen.editor;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.app.SimpleConfigurationInfo;
import welmefen.app.SimpleEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.UIConstants;
import welmefen.util.VersionInfo;

/**
 * SimpleEditorJMenu builds and implements the 
 * menu bar used by the WebEQ SimpleEditor.
 */

public class SimpleEditorJMenu implements ActionListener, CommandIDConstants {

	/**
	 * Item positions inside their menus, recorded right after each add, so separators are counted.
	 * Edit menu: Undo 0, separator 1, Cut 2, Copy 3, Paste 4. Insert menu: Layouts 0, Scripts 1.
	 * They stay 0 until the menus are built.
	 */
	protected int UNDO_MENU,
		CUT_MENU,
		COPY_MENU,
		PASTE_MENU,
		LAYOUTS_MENU,
		SCRIPTS_MENU,
		MROW_MENU,
		MFRAC_MENU,
		MSQRT_MENU,
		MROOT_MENU,
		MSUB_MENU,
		MSUP_MENU,
		MSUBSUP_MENU,
		MPRESUB_MENU,
		MPRESUP_MENU,
		MPRESUBSUP_MENU,
		MUNDER_MENU,
		MOVER_MENU,
		MUNDEROVER_MENU,
		MTEXT_MENU,
		PAREN_MENU;

	protected Container menuOwner;
	protected SimpleEditorPanel editorPanel;

	/** The menu bar. */
	protected JMenuBar menubar = new JMenuBar();

	/** The "File", "Edit", "Insert", and "Help" menus.*/
	protected JMenu fileMenu = new JMenu("File"),
		editMenu = new JMenu("Edit"),
		insertMenu = new JMenu("Insert"),
		helpMenu = new JMenu("Help");

	private SimpleConfigurationInfo configInfo;
	
	/**
	 * This constructor creates a SimpleEditorJMenu using 
	 * the parent JFrame.
	 * 
	 * @param	owner The parent frame.
	 * @param  ep A reference to the parent editor panel.
	 */
	public SimpleEditorJMenu(JFrame owner, SimpleEditorPanel ep) {
		// store a reference to the parent frame
		menuOwner = owner;
		editorPanel = ep;
		// ep must not be null, because the configuration is read from it here.
		configInfo = editorPanel.getSimpleConfigInfo();
	}

	/**
	 * This constructor creates a SimpleEditorJMenu using 
	 * the parent JDialog.
	 * 
	 * @param	owner The parent dialog.
	 * @param  ep A reference to the parent editor panel.
	 */
	public SimpleEditorJMenu(JDialog owner, SimpleEditorPanel ep) {
		// store a reference to the parent dialog
		menuOwner = owner;

		// store a reference to the parent editor panel
		editorPanel = ep;
		
		// ep must not be null, because the configuration is read from it here.
		configInfo = editorPanel.getSimpleConfigInfo();
	}

	/**
	 * This method implements ActionListener interface.
	 * It receives ActionEvents when a menu item is chosen, 
	 * interprets them, and calls the appropriate menu
	 * handling methods in the editor panel.
	 * 
	 * @param	evt	The event.
	 * @see	ActionEvent	
	 */
	public void actionPerformed(ActionEvent evt) {
		// Mirrors the early return in initMenu: with no menu configured, events are ignored.
		if (!configInfo.getMenuAvailable())
			return;
		
		// Every menu event turns syntax highlighting off first, including events whose label
		// matches no branch below.
		editorPanel.highlightSyntax(false);
		String arg = evt.getActionCommand();

		// Commands are matched by label text, mostly by prefix, so renaming a menu item means
		// changing this chain too. No label here starts with an earlier tested prefix:
		// "Subprescript" does not start with "Subscript", and "Select All" only needs "Select".
		if (arg.startsWith("New")) {
			editorPanel.eqNew();
		} else if (arg.equals("Exit")) {
			editorPanel.eqQuit();
		} else if (arg.startsWith("Undo")) {
			editorPanel.eqUndo();
		} else if (arg.startsWith("Cut")) {
			editorPanel.eqCut();
		} else if (arg.equals("Copy")) {
			editorPanel.eqCopy();
		} else if (arg.startsWith("Paste")) {
			editorPanel.eqPaste();
		} else if (arg.startsWith("Select")) {
			editorPanel.processCommandID(212);		
		} else if (arg.startsWith("About")) {
			editorPanel.processCommandID(140);
		} else if (arg.endsWith("Help")) {
			editorPanel.processCommandID(119);
			
		} else if (configInfo.getInsertMenuAvailable()){
			if (arg.startsWith("Expression Group")) {
				editorPanel.processCommandID(10);
			} else if (arg.startsWith("Fraction")) {
				editorPanel.processCommandID(7);
			} else if (arg.startsWith("Square Root")) {
				editorPanel.processCommandID(8);
			} else if (arg.startsWith("Radical")) {
				editorPanel.processCommandID(9);
			} else if (arg.startsWith("Subscript")) {
				editorPanel.processCommandID(1);
			} else if (arg.startsWith("Superscript")) {
				editorPanel.processCommandID(2);
			} else if (arg.startsWith("Sub- and Superscript")) {
				editorPanel.processCommandID(3);
			} else if (arg.startsWith("Subprescript")) {
				editorPanel.processCommandID(92);
			} else if (arg.startsWith("Superprescript")) {
				editorPanel.processCommandID(91);
			} else if (arg.startsWith("Sub- and Superprescript")) {
				editorPanel.processCommandID(93);
			} else if (arg.startsWith("Underscript")) {
				editorPanel.processCommandID(4);
			} else if (arg.startsWith("Overscript")) {
				editorPanel.processCommandID(5);
			} else if (arg.startsWith("Under- and Overscript")) {
				editorPanel.processCommandID(6);
			} else if (arg.startsWith("Text")) {
				editorPanel.processCommandID(12);
			} else if (arg.startsWith("Parenthesized Expression")) {
				editorPanel.processCommandID(14);
			}
		}
	}

	/** Disable the Paste menu item. */
	public void disablePasteMenu() {
		// Relies on makeEditMenu having run; before that PASTE_MENU is still 0.
		editMenu.getItem(PASTE_MENU).setEnabled(false);
	}
	/** Enable the Paste menu item. */
	public void enablePasteMenu() {
		editMenu.getItem(PASTE_MENU).setEnabled(true);
	}

	/** Disable the Undo menu item. */
	public void disableUndoMenu() {
		editMenu.getItem(UNDO_MENU).setEnabled(false);
	}

	/** Enable the Undo menu item. */
	public void enableUndoMenu() {
		editMenu.getItem(UNDO_MENU).setEnabled(true);
	}

	/** Disable the Cut menu item. */
	public void disableCutMenu() {
		editMenu.getItem(CUT_MENU).setEnabled(false);
	}

	/** Enable the Cut menu item. */
	public void enableCutMenu() {
		editMenu.getItem(CUT_MENU).setEnabled(true);
	}

	/** Disable the Copy menu item. */
	public void disableCopyMenu() {
		editMenu.getItem(COPY_MENU).setEnabled(false);
	}

	/** Enable the Copy menu item. */
	public void enableCopyMenu() {
		editMenu.getItem(COPY_MENU).setEnabled(true);
	}

	/** Disable all top-level menus. */
	public void disableAllMenus() {
		// Only top-level menus are toggled; each item keeps its own enabled state.
		for (int i = 0; i < menubar.getMenuCount(); i++) {
			menubar.getMenu(i).setEnabled(false);
		}
	}

	/** Enable all top-level menus. */
	public void enableAllMenus() {
		for (int i = 0; i < menubar.getMenuCount(); i++) {
			menubar.getMenu(i).setEnabled(true);
		}
	}

	/**
	 * This method builds the menu bar.
	 * @param	f	The user-selectable font to be applied to the menu.
	 */
	public void initMenu(Font f) {	

		if (!configInfo.getMenuAvailable())
			return;
		
		// The bar is attached before it is filled; an owner that is neither a JFrame nor a JDialog
		// gets no menu bar.
		if ( menuOwner instanceof JFrame)
			((JFrame) menuOwner).setJMenuBar(menubar);
		else if  ( menuOwner instanceof JDialog)
			((JDialog) menuOwner).setJMenuBar(menubar);
			
		menubar.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
		menubar.setFont(f);
		menubar.setBorderPainted(false);

		// makeFileMenu always returns true, so the File menu is always added.
		if (makeFileMenu(f)) {
			fileMenu.setMnemonic(KeyEvent.VK_F);
			menubar.add(fileMenu);
		}

		makeEditMenu(f);
		editMenu.setMnemonic(KeyEvent.VK_E);
		menubar.add(editMenu);
		
		// Without the insert menu, the insert indexes stay 0 and update returns before using them.
		if (configInfo.getInsertMenuAvailable()) {
			makeInsertMenu(f);
			insertMenu.setMnemonic(KeyEvent.VK_I);
			menubar.add(insertMenu);
		}

		makeHelpMenu(f);
		helpMenu.setMnemonic(KeyEvent.VK_H);
		menubar.add(helpMenu);
	}

	/**
	 * Create the "File" menu.
	 * @param	f	The font to be applied to the menu (same font as in editing panes).
	 * @return	True for success, false otherwise.
	 */
	protected boolean makeFileMenu(Font f) {
		setupTopMenu(fileMenu, f);

		JMenuItem menuItem = new JMenuItem("New");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		fileMenu.add(menuItem);

		// add a separator
		fileMenu.addSeparator();

		menuItem = new JMenuItem("Exit");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
		fileMenu.add(menuItem);

		setupSubMenu(fileMenu, f, fileMenu.getItemCount());

		return true;
	}

	/**
	 * Create the "Edit" menu.
	 * @param	f	The font to be applied to the menu (same font as in editing panes).
	 */
	protected void makeEditMenu(Font f) {
		setupTopMenu(editMenu, f);

		JMenuItem menuItem = new JMenuItem("Undo");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));
		editMenu.add(menuItem);

		// Undo is the first item, so this is 0; the separator added next takes position 1.
		UNDO_MENU = editMenu.getItemCount() - 1;

		// add a separator
		editMenu.addSeparator();

		// add Cut, Copy, Paste, and Select All menu items
		menuItem = new JMenuItem("Cut");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		editMenu.add(menuItem);
		CUT_MENU = editMenu.getItemCount() - 1;

		menuItem = new JMenuItem("Copy");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		editMenu.add(menuItem);
		COPY_MENU = editMenu.getItemCount() - 1;

		menuItem = new JMenuItem("Paste");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		editMenu.add(menuItem);
		PASTE_MENU = editMenu.getItemCount() - 1;
		
		menuItem = new JMenuItem("Select All");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
		editMenu.add(menuItem);
			
		// Undo, Cut and Copy start out disabled.
		disableUndoMenu();
		disableCutMenu();
		disableCopyMenu();

		setupSubMenu(editMenu, f, editMenu.getItemCount());
	}

	/**
	 * Create the "Insert" menu.
	 * @param	f	The font to be applied to the menu (same font as in editing panes).
	 */
	protected void makeInsertMenu(Font f) {
		setupTopMenu(insertMenu, f);

		// Layout submenu
		JMenu layouts = new JMenu("Layouts");
		
		JMenuItem m = new JMenuItem("Fraction");
		m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
		layouts.add(m);
		MFRAC_MENU = layouts.getItemCount() - 1;
	
		m = new JMenuItem("Square Root");
		// Ctrl+Q is already Exit, so Square Root adds Shift. Radical with Ctrl+R and Parenthesized
		// Expression with Ctrl+P do the same, since plain Ctrl+R is Expression Group and plain
		// Ctrl+P is Superscript.
		m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		layouts.add(m);
		MSQRT_MENU = layouts.getItemCount() - 1;
		
		m = new JMenuItem("Radical");
		m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		layouts.add(m);
		MROOT_MENU = layouts.getItemCount() - 1;
		
		m = new JMenuItem("Text");
		m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
		layouts.add(m);
		MTEXT_MENU = layouts.getItemCount() - 1;
		
		m = new JMenuItem("Expression Group");
		m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
		layouts.add(m);
		MROW_MENU = layouts.getItemCount() - 1;
		
		m = new JMenuItem("Parenthesized Expression");
		m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		layouts.add(m);
		PAREN_MENU = layouts.getItemCount() - 1;

		// Each leaf item gets its listener here, before the submenu is attached to insertMenu.
		setupSubMenu(layouts, f, layouts.getItemCount());
		insertMenu.add(layouts);
		LAYOUTS_MENU = insertMenu.getItemCount() - 1;

		// Script submenu
		JMenu scripts = new JMenu("Scripts");	
		
		m = new JMenuItem("Subscript");
		m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK));
		scripts.add(m);
		MSUB_MENU = scripts.getItemCount() - 1;

		m = new JMenuItem("Superscript");
		m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
		scripts.add(m);
		MSUP_MENU = scripts.getItemCount() - 1;

		scripts.add(new JMenuItem("Sub- and Superscript"));
		MSUBSUP_MENU = scripts.getItemCount() - 1;
		
		scripts.add(new JMenuItem("Subprescript"));
		MPRESUB_MENU = scripts.getItemCount() - 1;
		
		scripts.add(new JMenuItem("Superprescript"));
		MPRESUP_MENU = scripts.getItemCount() - 1;
		
		scripts.add(new JMenuItem("Sub- and Superprescript"));
		MPRESUBSUP_MENU = scripts.getItemCount() - 1;

		scripts.add(new JMenuItem("Underscript"));
		MUNDER_MENU = scripts.getItemCount() - 1;
		
		scripts.add(new JMenuItem("Overscript"));
		MOVER_MENU = scripts.getItemCount() - 1;
		
		scripts.add(new JMenuItem("Under- and Overscript"));
		MUNDEROVER_MENU = scripts.getItemCount() - 1;

		setupSubMenu(scripts, f, scripts.getItemCount());
		insertMenu.add(scripts);
		SCRIPTS_MENU = insertMenu.getItemCount() - 1;		
			
		// This pass covers the two submenu entries themselves; their leaf items were set up above.
		setupSubMenu(insertMenu, f, insertMenu.getItemCount());
	}

	/**
	 * Create the "Help" menu.
	 * @param	f	The font to be applied to the menu (same font as in editing panes).
	 */
	protected void makeHelpMenu(Font f) {
		setupTopMenu(helpMenu, f);
		// Matched in actionPerformed by its ending "Help", because the product name comes first.
		helpMenu.add(new JMenuItem(VersionInfo.getProduct() + " Editor Help"));
		helpMenu.addSeparator();
		// Matched in actionPerformed by the prefix "About".
		helpMenu.add(new JMenuItem("About " + VersionInfo.getProduct() + " Editor"));
		setupSubMenu(helpMenu, f, helpMenu.getItemCount());
	}

	/**
	 * Do generic setting up for a sub menu.
	 * @param	m	The menu to be set up.
	 * @param	f	The font to be applied (same user selected font as in editing panes).
	 * @param	items	The number of items to process.
	 */
	protected void setupSubMenu(JMenu m, Font f, int items) {
		// The count is clamped to the real item count, so a larger value is harmless.
		if (items > m.getItemCount())
			items = m.getItemCount();
		for (int i = 0; i < items; i++) {
			JMenuItem item = m.getItem(i);
			// Separators come back from getItem as null and are skipped.
			if (item != null) {
				item.setFont(f);
				item.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
				// Each call adds this listener again, so running it twice on one menu would handle
				// each command twice.
				item.addActionListener(this);
			}
		}
	}

	/**
	 * Do generic setting up for a top level menu.
	 * @param	m	The menu to be set up.
	 * @param	f	The font to be applied (same user selected font as in editing panes).
	 */
	protected void setupTopMenu(JMenu m, Font f) {
		m.setFont(f);
		m.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
		m.getPopupMenu().setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
	}

	/**
	 * This method updates the menu bar to reflect the new insertion 
	 * point context.
	 * 
	 * @param	nodeName	The class name of the math node under the current
	 * 		selection anchor.
	 * @param	parentName	The class name of the math node under the focus node's parent.
	 */
	public void update(String nodeName, String parentName) {

		// Cut and Copy follow the selection whether or not the insert menu exists.
		if (!editorPanel.getMathMLDocument().haveSelection) {
			disableCutMenu();
			disableCopyMenu();
		} else  {
			enableCutMenu();
			enableCopyMenu();
		}	

		// If we have no insert menu, we just return;
		if (!configInfo.getInsertMenuAvailable())
			return;
			

		/**
		 * First, we disable all of the layout and script items depending on the parent node.
		 * Then, according to the type of the current node, we enable a group of them.
		 */
		if (parentName.equals("welmefen.schema.MRow")
			|| parentName.equals("welmefen.schema.MStyle")
			|| parentName.equals("welmefen.schema.Box")
			|| parentName.equals("welmefen.schema.MTd")) {		
			
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MROW_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MFRAC_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MSQRT_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MROOT_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MTEXT_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(PAREN_MENU).setEnabled(false);
		
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUB_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUP_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUBSUP_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUB_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUP_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUBSUP_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDER_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MOVER_MENU).setEnabled(false);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDEROVER_MENU).setEnabled(false);
		} 

		// Parenthesized Expression is re-enabled last, after the other layout and script items.
		if (nodeName.equals("welmefen.schema.MRow")
			|| nodeName.equals("welmefen.schema.MStyle")
			|| nodeName.equals("welmefen.schema.Box")
			|| nodeName.equals("welmefen.schema.MTd")) {		
			
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MROW_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MFRAC_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MSQRT_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MROOT_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(MTEXT_MENU).setEnabled(true);
		
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUB_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUP_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MSUBSUP_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUB_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUP_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MPRESUBSUP_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDER_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MOVER_MENU).setEnabled(true);
			((JMenu) insertMenu.getItem(SCRIPTS_MENU)).getItem(MUNDEROVER_MENU).setEnabled(true);
		
			((JMenu) insertMenu.getItem(LAYOUTS_MENU)).getItem(PAREN_MENU).setEnabled(true);
		}
	}
}
