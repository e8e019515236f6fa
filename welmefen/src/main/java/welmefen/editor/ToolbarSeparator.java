package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A blank gap of fixed width between two groups of buttons on a ConfigToolbar, with a thin
 * etched line down its middle.
 */
public class ToolbarSeparator extends JComponent {

    private int width;
    private ConfigToolbar parentBar;

    /** A separator of the given width on parentBar. */
    public ToolbarSeparator(int width, ConfigToolbar parentBar) {
        this.width = width;
        this.parentBar = parentBar;
    }

    /** The width given to the constructor, which the toolbar's layout counts. */
    public int getWidth() {
        return width;
    }

    /**
     * The toolbar's layout only places its children, so the separator takes its own size here:
     * its width, and the height of the toolbar below y.
     */
    public void setLocation(int x, int y) {
        setBounds(x, y, width, Math.max(1, parentBar.getHeight() - 2 * y));
    }

    /** The width, by one pixel (the toolbar decides the height). */
    public Dimension getPreferredSize() {
        return new Dimension(width, 1);
    }

    protected void paintComponent(Graphics g) {
        Color bg = parentBar.getBackground();
        int x = width / 2 - 1, h = getHeight();
        g.setColor(bg.darker());
        g.drawLine(x, 2, x, h - 3);
        g.setColor(bg.brighter());
        g.drawLine(x + 1, 2, x + 1, h - 3);
    }
}
