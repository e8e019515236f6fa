package welmefen.util;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Shows an error message to the user. Without a display (it is also called while classes are
 * initialised, before any window exists) the message goes to standard error.
 */
public class ErrorMessage {

    public static void doErrMessage(String message) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
            return;
        }
        JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
