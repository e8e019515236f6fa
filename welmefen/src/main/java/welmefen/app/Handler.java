package welmefen.app;

import java.awt.Component;
import java.util.Hashtable;

/**
 * Joins the parts of one editor: the host component (an applet, a frame, a dialog or the panel
 * itself), the parameters it was started with, and the editor panel.
 */
public class Handler {

  private Component component;
  private Hashtable parameters;
  private EditorPanel editorPanel;

  public Handler() {
  }

  /**
   * Sets the host component and its start parameters (null when there are none).
   */
  public void setParameters(Component component, Hashtable parameters) {
    this.component = component;
    this.parameters = parameters;
  }

  public Component getComponent() {
    return component;
  }

  public void setEditorPanel(EditorPanel editorPanel) {
    this.editorPanel = editorPanel;
  }

  /** The editor panel, or null before one is set. */
  public EditorPanel getEditorPanel() {
    return editorPanel;
  }
}
