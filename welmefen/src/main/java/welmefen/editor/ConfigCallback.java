package welmefen.editor;

/**
 * Receiver of the commands chosen on a configurable toolbar or one of its palettes.
 */
public interface ConfigCallback {

    /**
     * Runs the command with the given id; the modifier is the entity label of the button that
     * sent it, or null.
     */
    public void processCommandID(int id, String modifier);
}
