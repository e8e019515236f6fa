package welmefen.app;

/**
 * Marks a component that hosts an equation editor.
 */
public interface EditorComponent {
}
