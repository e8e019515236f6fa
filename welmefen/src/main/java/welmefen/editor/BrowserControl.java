package welmefen.editor;

/**
 * Implemented by a host component that can open documents in a browser.
 */
public interface BrowserControl {
}
