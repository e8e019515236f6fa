package welmefen.sourceeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import welmefen.app.StructureEditorPanel;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;

/**
 * The source view of a structure editor panel: the MathML of the equation as editable text, with
 * its own undo, the clipboard commands and a syntax check that marks where the text fails to
 * parse. getComponent() is what the panel shows in its centre while in the source view.
 */
public class SourceEditorUtil {

  private static final Highlighter.HighlightPainter ERROR_PAINTER =
      new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 190, 190));

  private StructureEditorPanel editorPanel;
  private JTextArea text;
  private JLabel message;
  private JPanel component;
  private UndoManager undoManager;
  private String appliedText;
  private String error;

  /** Makes the source view of the given panel. */
  public SourceEditorUtil(StructureEditorPanel editorPanel) {
    this.editorPanel = editorPanel;
    text = new JTextArea();
    text.setFont(new Font("Monospaced", Font.PLAIN, 13));
    text.setTabSize(2);
    text.setMargin(new Insets(4, 6, 4, 6));
    undoManager = new UndoManager();
    text.getDocument().addUndoableEditListener(undoManager);
    message = new JLabel(" ");
    message.setForeground(new Color(160, 0, 0));
    message.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
    component = new JPanel(new BorderLayout());
    component.add(new JScrollPane(text), BorderLayout.CENTER);
    component.add(message, BorderLayout.SOUTH);
    appliedText = "";
  }

  /** Returns the panel whose source view this is. */
  public StructureEditorPanel getEditorPanel() {
    return editorPanel;
  }

  /** Returns what the panel shows as its source view: the text and a message line. */
  public JComponent getComponent() {
    return component;
  }

  /** Returns the text component holding the source. */
  public JTextComponent getTextComponent() {
    return text;
  }

  /** Returns the source text. */
  public String getText() {
    return text.getText();
  }

  /** Replaces the source text; it counts as unmodified and has no undo history. */
  public void setText(String s) {
    text.getHighlighter().removeAllHighlights();
    text.setText(s == null ? "" : s);
    text.setCaretPosition(0);
    undoManager.discardAllEdits();
    appliedText = text.getText();
    setMessage(null);
  }

  /** Tells whether the text differs from what was last set or marked applied. */
  public boolean isModified() {
    return !appliedText.equals(text.getText());
  }

  /** Marks the text as modified (true) or as already applied to the design view (false). */
  public void setModified(boolean modified) {
    appliedText = modified ? "\u0000" : text.getText();
  }

  /** Cuts the selected text to the clipboard. */
  public void cut() {
    text.cut();
  }

  /** Copies the selected text to the clipboard. */
  public void copy() {
    text.copy();
  }

  /** Pastes the clipboard text at the caret. */
  public void paste() {
    text.paste();
  }

  /** Selects the whole text. */
  public void selectAll() {
    text.requestFocusInWindow();
    text.selectAll();
  }

  /** Tells whether there is a text edit to undo. */
  public boolean canUndo() {
    return undoManager.canUndo();
  }

  /** Undoes the last text edit, if any. */
  public void undo() {
    if (undoManager.canUndo()) {
      undoManager.undo();
    }
  }

  private void setMessage(String msg) {
    error = msg;
    message.setText(msg == null ? " " : "Invalid MathML: " + msg);
  }

  /**
   * Parses the text as MathML. When that fails, marks and selects the text around the failing
   * place (the line the parser names, else the element or text it names), shows the message and
   * returns false; returns true when the text parses.
   */
  public boolean highlightSyntax() {
    Highlighter h = text.getHighlighter();
    h.removeAllHighlights();
    String s = text.getText();
    try {
      mathml.parseTree(s);
      setMessage(null);
      return true;
    } catch (ParseException e) {
      setMessage(e.getMessage());
    } catch (RuntimeException e) {
      setMessage(String.valueOf(e.getMessage()));
    }
    int[] r = errorRange(s, error);
    try {
      h.addHighlight(r[0], r[1], ERROR_PAINTER);
    } catch (BadLocationException e) {
    }
    text.select(r[0], r[1]);
    return false;
  }

  /** The range of s to mark for a parse error with message msg. */
  static int[] errorRange(String s, String msg) {
    int at = msg == null ? -1 : msg.lastIndexOf("(line ");
    if (at >= 0) {
      int line = 1;
      try {
        line = Integer.parseInt(msg.substring(at + 6, msg.indexOf(')', at)).trim());
      } catch (RuntimeException e) {
      }
      int start = 0;
      for (int i = 1; i < line && start >= 0; i++) {
        start = s.indexOf('\n', start);
        start = start < 0 ? -1 : start + 1;
      }
      if (start >= 0) {
        int end = s.indexOf('\n', start);
        end = end < 0 ? s.length() : end;
        return start < end ? new int[] {start, end} : new int[] {Math.max(0, start - 1), end};
      }
    }
    String part = null;
    if (msg != null && msg.indexOf('<') >= 0 && msg.indexOf('>') > msg.indexOf('<')) {
      part = msg.substring(msg.indexOf('<'), msg.indexOf('>'));
    } else if (msg != null && msg.indexOf(": ") >= 0) {
      part = msg.substring(msg.indexOf(": ") + 2);
    }
    int i = part == null || part.length() == 0 ? -1 : s.indexOf(part);
    if (i < 0) {
      return new int[] {0, s.length()};
    }
    int end = part.startsWith("<") ? s.indexOf('>', i) + 1 : i + part.length();
    return new int[] {i, end > i ? end : i + part.length()};
  }
}
