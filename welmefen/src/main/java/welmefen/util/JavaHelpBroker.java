package welmefen.util;

import java.awt.Point;
import java.awt.Window;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.WindowPresentation;

/**
 * A help broker that shows its topics in its own main window, placed beside the window the
 * help was asked from. Showing the broker's own window (rather than a new one for each call,
 * as DefaultHelpBroker does) lets callers reach it through getWindowPresentation().
 */
public class JavaHelpBroker extends DefaultHelpBroker {

    /** The presentation type of the broker's own window. */
    public static final String MAIN_WINDOW = "javax.help.MainWindow";

    public JavaHelpBroker() {
    }

    /**
     * Shows the topic id in the broker's main window, like the four-argument form with no
     * owner.
     * @throws BadIDException when the help set does not map id
     */
    public void showID(String id, String presentation, String presName) throws BadIDException {
        showID(id, presentation, presName, null);
    }

    /**
     * Shows the topic id in the presentation presName of type presentation, beside owner.
     * When owner is a modal dialog the help window becomes its child, so it can be used while
     * the dialog is open. A presentation type other than the main window goes to
     * DefaultHelpBroker unplaced.
     * @param id the map id of the topic, such as "O606"
     * @param presentation the presentation class name, normally "javax.help.MainWindow"
     * @param presName the name of the help set's presentation, such as "Main_Window"; the
     *        presentation set before stays when the help set has none of that name
     * @param owner the window the help is for, or null
     * @throws BadIDException (unchecked) when the help set does not map id
     */
    public void showID(String id, String presentation, String presName, Window owner) {
        if (presentation != null && !MAIN_WINDOW.equals(presentation)) {
            super.showID(id, presentation, presName);
            return;
        }
        HelpSet hs = getHelpSet();
        HelpSet.Presentation p = (hs == null || presName == null) ? null : hs.getPresentation(presName);
        WindowPresentation wp = getWindowPresentation();
        if (p != null && p != wp.getHelpSetPresentation())
            setHelpSetPresentation(p);
        setActivationWindow(owner);
        setCurrentID(id);
        Point at = HelpFrame.besideOwner(owner, wp.getSize());
        if (at != null)
            wp.setLocation(at);
        setDisplayed(true);
        // a help window made anew for a modal owner does not always take the location above
        if (at != null && wp.getHelpWindow() != null)
            wp.getHelpWindow().setLocation(at);
    }
}
