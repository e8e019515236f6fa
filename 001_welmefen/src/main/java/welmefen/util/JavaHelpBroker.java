package welmefen.util;

import java.awt.Window;

import javax.help.DefaultHelpBroker;

/**
 * A help broker that can show a topic for a given owner window.
 */
public class JavaHelpBroker extends DefaultHelpBroker {

    public JavaHelpBroker() {
    }

    /**
     * Shows the topic id in the presentation presName of type presentation, for window owner.
     */
    public void showID(String id, String presentation, String presName, Window owner) {
    }
}
