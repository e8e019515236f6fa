package welmefen.util;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's web browser through the desktop of the platform.
 */
public class BrowserLauncher {

    public BrowserLauncher() {
    }

    /**
     * Asks the desktop to open url in its browser.
     * @param url the address to open, such as "http://host/help.htm" or "file:/dir/help.htm"
     * @throws IOException when there is no desktop to ask (headless, or browsing unsupported),
     *         when url is not a valid address, or when the desktop fails to open it
     */
    public void openURL(String url) throws IOException {
        if (url == null || url.length() == 0)
            throw new IOException("No help URL is given.");
        if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()
            || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            throw new IOException("No web browser can be opened here. The help is at " + url);
        URI uri;
        try {
            // a path with spaces is not a valid URI until the spaces are quoted
            uri = new URI(url.replace(" ", "%20"));
        } catch (URISyntaxException e) {
            throw new IOException("The help URL is malformed: " + url);
        }
        try {
            Desktop.getDesktop().browse(uri);
        } catch (RuntimeException e) {
            // UnsupportedOperationException, SecurityException, IllegalArgumentException
            throw new IOException("The web browser could not open " + url + ": " + e.getMessage());
        }
    }
}
