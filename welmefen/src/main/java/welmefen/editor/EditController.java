package welmefen.editor;

/**
 * Marks the object that controls editing of an equation.
 */
public interface EditController {
}
