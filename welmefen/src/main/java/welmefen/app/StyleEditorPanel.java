package welmefen.app;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import welmefen.editor.AncestryPanel;
import welmefen.editor.Cursor;
import welmefen.editor.CursorLocationEvent;
import welmefen.editor.CursorLocationListener;
import welmefen.editor.InsertMatrixDialog;
import welmefen.schema.Box;
import welmefen.schema.TextNode;

/**
 * An editor panel with a strip below the equation: the MathML ancestry of the cursor (an
 * AncestryPanel that follows the cursor), a status line for prompts and, in ALL_MODE, the style
 * of the selection. The design view is laid out as designViewPanel (toolbar at the top, then
 * equationArea with the equation and the strip), so a subclass can put it aside for another view.
 * The node commands of the ancestry strip (152 to 164) open the attributes of the selected
 * element in a plain dialog, and the table command (222) asks for the size with
 * InsertMatrixDialog.
 */
public class StyleEditorPanel extends EditorPanel {

  /** The commands that edit the attributes of the selected element. */
  private static final int[] NODE_COMMANDS = {152, 153, 154, 155, 156, 161, 162, 164};

  /** The design view: the toolbar at the top and equationArea below it. */
  protected JPanel equationArea;

  /** The ancestry strip, or null in TOOLBAR_ONLY mode. */
  protected AncestryPanel ancestryPanel;

  private JLabel statusLabel;
  private JLabel styleLabel;
  private String promptText;
  private Timer promptTimer;
  private AWTEvent promptEvent;
  private Box ancestryBox;
  private Cursor watchedCursor;
  private CursorLocationListener ancestryListener;
  private InsertMatrixDialog insertTableDialog;

  /**
   * Creates the panel in TOOLBAR_AND_STATUSLINE mode: with the ancestry strip and status line.
   */
  public StyleEditorPanel(Handler handler) {
    this(handler, TOOLBAR_AND_STATUSLINE);
  }

  /**
   * Creates the panel; TOOLBAR_ONLY leaves out the strip, ALL_MODE adds the selection's style.
   */
  public StyleEditorPanel(Handler handler, int mode) {
    super(handler, mode);
    promptText = "";
    Component scroll = scrollpane.getScrollPane();
    remove(toolbar);
    remove(scroll);
    designViewPanel = new JPanel(new BorderLayout());
    designViewPanel.setBackground(myColor);
    designViewPanel.add(toolbar, BorderLayout.NORTH);
    toolbarContainer = designViewPanel;
    equationArea = new JPanel(new BorderLayout());
    equationArea.setBackground(myColor);
    equationArea.add(scroll, BorderLayout.CENTER);
    designViewPanel.add(equationArea, BorderLayout.CENTER);
    statusLabel = new JLabel(" ");
    styleLabel = new JLabel("");
    if (mode != TOOLBAR_ONLY) {
      JPanel strip = new JPanel(new BorderLayout());
      strip.setBackground(myColor);
      ancestryPanel = new AncestryPanel(this, myColor);
      strip.add(ancestryPanel, BorderLayout.NORTH);
      JPanel line = new JPanel(new BorderLayout());
      line.setBackground(myColorDark);
      line.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
      line.add(statusLabel, BorderLayout.CENTER);
      if (mode == ALL_MODE) {
        line.add(styleLabel, BorderLayout.EAST);
      }
      strip.add(line, BorderLayout.SOUTH);
      equationArea.add(strip, BorderLayout.SOUTH);
    }
    add(designViewPanel, BorderLayout.CENTER);
    ancestryListener = new CursorLocationListener() {
        public void cursorLocationChanged(CursorLocationEvent e) {
          updateAncestry(false);
        }
      };
    watchCursor();
  }

  /** Starts the equation and shows the ancestry of the cursor. */
  public void notifyComponentShown() {
    super.notifyComponentShown();
    watchCursor();
    updateAncestry(true);
  }

  /**
   * Undoes the last edit and shows the ancestry of the cursor's place again. A message shown for
   * a while in the same event as the undo, such as why the edit was refused and undone, stays for
   * its time.
   */
  public void eqUndo() {
    boolean timed = promptTimer != null && promptTimer.isRunning()
        && promptEvent == EventQueue.getCurrentEvent();
    String prompt = promptText;
    int time = timed ? promptTimer.getInitialDelay() : 0;
    super.eqUndo();
    updateAncestry(true);
    if (timed) {
      setPromptString(prompt, time);
    }
  }

  /** Moves the ancestry listener to the equation's cursor when that cursor was replaced. */
  protected void watchCursor() {
    if (eq == null || eq.getECursor() == watchedCursor) {
      return;
    }
    if (watchedCursor != null) {
      watchedCursor.removeCursorLocationListener(ancestryListener);
    }
    watchedCursor = eq.getECursor();
    if (watchedCursor != null) {
      watchedCursor.addCursorLocationListener(ancestryListener);
    }
  }

  /** Shows the path from the cursor's box up in the ancestry strip; force redoes an unmoved one. */
  protected void updateAncestry(boolean force) {
    if (ancestryPanel == null || eq == null || eq.getECursor() == null) {
      return;
    }
    Box box = eq.getECursor().getBox();
    // a root with a back pointer is the syntax check's copy, shown only until the next edit
    if (box == null || eq.root.getBackPtr() != null || (box == ancestryBox && !force)) {
      return;
    }
    ancestryBox = box;
    ancestryPanel.getAncestry().clearRightDots();
    ancestryPanel.getAncestry().setAncestry(box);
  }

  /** Updates the menus, the ancestry strip and the style shown. */
  public void updateMenu() {
    if (eq == null) {
      return;
    }
    super.updateMenu();
    watchCursor();
    updateAncestry(false);
    updateStyleToolbar();
  }

  /**
   * Shows prompt on the status line; a time above 0 clears it after that many milliseconds.
   */
  public void setPromptString(final String prompt, int time) {
    promptText = prompt == null ? "" : prompt;
    promptEvent = EventQueue.getCurrentEvent();
    if (statusLabel != null) {
      statusLabel.setText(promptText.length() == 0 ? " " : promptText);
    }
    if (promptTimer != null) {
      promptTimer.stop();
      promptTimer = null;
    }
    if (time > 0 && promptText.length() > 0) {
      final String shown = promptText;
      promptTimer = new Timer(time, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (shown.equals(promptText)) {
              setPromptString("", 0);
            }
          }
        });
      promptTimer.setRepeats(false);
      promptTimer.start();
    }
  }

  /**
   * Shows the style of the selection ("bold", "italic", "bold italic" or "" as getSelectionStyle
   * gives it) at the right of the status line.
   */
  public void updateStyleToolbar() {
    String shownStyle = eq == null ? "" : getSelectionStyle();
    styleLabel.setText(shownStyle.length() == 0 ? "" : "Style: " + shownStyle);
  }

  /**
   * Runs a command: 222 asks for the size of a new table, the node commands 152 to 164 edit the
   * attributes of the selected element; the rest goes to the editor panel.
   */
  public void processCommandID(int id, String modifier) {
    if (id == 222 && openInsertTableDialog()) {
      return;
    }
    for (int i = 0; i < NODE_COMMANDS.length; i++) {
      if (NODE_COMMANDS[i] == id) {
        editAttributes();
        return;
      }
    }
    super.processCommandID(id, modifier);
  }

  /** Shows InsertMatrixDialog; false when the panel has no Frame or Dialog to own it. */
  protected boolean openInsertTableDialog() {
    if (insertTableDialog == null) {
      if (window instanceof Frame) {
        insertTableDialog = new InsertMatrixDialog(this, (Frame) window);
      } else if (window instanceof Dialog) {
        insertTableDialog = new InsertMatrixDialog(this, (Dialog) window);
      } else {
        return false;
      }
    }
    returnToNormalMode();
    showDialog(insertTableDialog);
    return true;
  }

  /** Shows a dialog of this panel over it (modal dialogs wait here). */
  protected void showDialog(JDialog dialog) {
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  /** Opens the attributes of the selected element (or the cursor's) for editing. */
  protected void editAttributes() {
    Box box = getAttributeTarget();
    if (box == null) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    returnToNormalMode();
    showDialog(createAttributeDialog(box));
    renewFocus();
  }

  /** The element the node commands edit: the selection's leftmost box, else the cursor's box. */
  protected Box getAttributeTarget() {
    if (eq == null) {
      return null;
    }
    Box box = eq.haveSelection ? eq.leftmostSelection
        : (eq.getECursor() != null ? eq.getECursor().getBox() : null);
    return box instanceof TextNode ? box.getParent() : box;
  }

  /** Makes the (modal, not yet shown) dialog that edits the attributes of box. */
  protected AttributeDialog createAttributeDialog(Box box) {
    return new AttributeDialog(this, box);
  }

  /**
   * A plain dialog with the attributes of one element in a table of names and values. OK applies
   * them (an empty value removes the attribute) as one undoable step; Add gives a row for a new
   * attribute.
   */
  public static class AttributeDialog extends JDialog {

    private StyleEditorPanel panel;
    private Box box;
    private DefaultTableModel model;
    private JTable table;

    /** Makes the dialog for box of panel; the panel's window owns it. */
    public AttributeDialog(StyleEditorPanel panel, Box box) {
      super(panel.window instanceof Dialog || panel.window instanceof Frame ? panel.window
            : null, "", ModalityType.APPLICATION_MODAL);
      this.panel = panel;
      this.box = box;
      String tag = box.getParent() == null ? "math" : String.valueOf(box.makeTag());
      setTitle("Attributes of <" + tag + ">");
      model = new DefaultTableModel(new Object[] {"Attribute", "Value"}, 0);
      String[][] set = box.getAttributeList().getAttributeInfos();
      for (int i = 0; i < set[0].length; i++) {
        model.addRow(new Object[] {set[0][i], set[1][i]});
      }
      table = new JTable(model);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      String[] labels = {"Add", "OK", "Cancel"};
      for (int i = 0; i < labels.length; i++) {
        final String label = labels[i];
        JButton b = new JButton(label);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              if (label.equals("Add")) {
                model.addRow(new Object[] {"", ""});
              } else {
                if (label.equals("OK")) {
                  apply();
                }
                dispose();
              }
            }
          });
        buttons.add(b);
      }
      getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      setSize(360, 300);
    }

    private int row(String name) {
      for (int i = 0; i < model.getRowCount(); i++) {
        if (name.equals(String.valueOf(model.getValueAt(i, 0)).trim())) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Stores undo, then sets each named attribute to its value, removes those with an empty value
     * and those whose row lost its name, and repaints the equation.
     */
    public void apply() {
      if (table.isEditing()) {
        table.getCellEditor().stopCellEditing();
      }
      EEquation eq = panel.eq;
      eq.storeUndoInfo();
      String[] before = box.getAttributeList().getAttributeInfos()[0];
      for (int i = 0; i < before.length; i++) {
        if (row(before[i]) < 0) {
          box.removeAttribute(before[i]);
        }
      }
      for (int i = 0; i < model.getRowCount(); i++) {
        String name = String.valueOf(model.getValueAt(i, 0)).trim();
        Object v = model.getValueAt(i, 1);
        String value = v == null ? "" : v.toString().trim();
        if (name.length() == 0) {
          continue;
        } else if (value.length() == 0) {
          box.removeAttribute(name);
        } else {
          box.setAttribute(name, value);
        }
      }
      eq.setTainted(true);
      eq.setDataReset(true);
      panel.repaintAll();
      eq.setDataReset(false);
    }
  }
}
