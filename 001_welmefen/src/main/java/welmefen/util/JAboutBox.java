package welmefen.util;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base class of the about boxes: a dialog over the editor window that names the product
 * and its version.
 */
public class JAboutBox extends JDialog {

    public JAboutBox(Frame owner) {
        super(owner);
    }

    public JAboutBox(Dialog owner) {
        super(owner);
    }
}
