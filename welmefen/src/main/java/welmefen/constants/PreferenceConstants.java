package welmefen.constants;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Defaults for the preferences that the editor windows keep.
 */
public class PreferenceConstants {

    /** Where the dialog for loading a toolbar file starts. */
    public static String DEFAULT_TOOLBAR_DIRECTORY = System.getProperty("user.home");

    public static Dimension DEFAULT_SIZE = new Dimension(700, 500);

    public static Point DEFAULT_POSITION = new Point(100, 100);
}
