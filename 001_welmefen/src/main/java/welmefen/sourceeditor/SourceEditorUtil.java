package welmefen.sourceeditor;

/**
 * Helper behind the source view of an editor panel: it holds the MathML text being edited.
 */
public class SourceEditorUtil {

    public SourceEditorUtil() {
    }

    /**
     * Colours the markup of the source text.
     */
    public void highlightSyntax() {
    }
}
