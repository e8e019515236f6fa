package welmefen.util;

import java.io.IOException;

/**
 * Opens a URL in the system's web browser.
 */
public class BrowserLauncher {

    public BrowserLauncher() {
    }

    public void openURL(String url) throws IOException {
    }
}
