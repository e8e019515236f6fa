package welmefen.util;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * A dialog button that keeps one size whatever its label, so that a row of them lines up.
 */
public class FixedSizeButton extends JButton {

    public static final Dimension SIZE = new Dimension(100, 26);

    public FixedSizeButton(String label) {
        super(label);
        Dimension size = getPreferredSize();
        size = new Dimension(Math.max(size.width, SIZE.width), SIZE.height);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }
}
