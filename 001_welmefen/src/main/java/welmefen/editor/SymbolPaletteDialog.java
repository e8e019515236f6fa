package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

import welmefen.app.EditorPanel;

/**
 * A dialog offering symbols to insert into the equation of an editor panel.
 */
public class SymbolPaletteDialog extends JDialog {

  protected EditorPanel editorPanel;

  public SymbolPaletteDialog(EditorPanel editorPanel, Frame owner) {
    super(owner);
    this.editorPanel = editorPanel;
  }

  public SymbolPaletteDialog(EditorPanel editorPanel, Dialog owner) {
    super(owner);
    this.editorPanel = editorPanel;
  }
}
