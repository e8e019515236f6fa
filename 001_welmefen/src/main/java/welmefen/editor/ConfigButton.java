package welmefen.editor;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * A button of a ConfigToolbar, or of one of its drop-down palettes. It shows an image made
 * from its display MathML and sends its command id to the ConfigCallback when chosen; it may
 * own a ConfigButtonPalette of further buttons.
 */
public class ConfigButton extends JComponent
    implements MouseListener, MouseMotionListener {

    /** Width and height of the button, and the inset of its image. */
    public int rtWidth;
    public int rtHeight;
    public int inset;

    private ConfigCallback callBack;
    private Window mainWindow;
    private ConfigToolbar parentBar;
    private ConfigButton parentButton;
    private String entLabel;

    private ConfigButtonPalette palette;
    private int commandID;
    private int numberColumns;
    private boolean treatAsImage;
    private String displayMathML;
    private String insertMathML;

    /**
     * A button placed directly on the toolbar.
     */
    public ConfigButton(ConfigCallback cb, Window mainWindow, ConfigToolbar parentBar,
                        String imageBytes) {
        this(cb, mainWindow, parentBar, null, imageBytes);
    }

    /**
     * A button on the palette of parentButton.
     */
    public ConfigButton(ConfigCallback cb, Window mainWindow, ConfigToolbar parentBar,
                        ConfigButton parentButton, String entLabel) {
        this.callBack = cb;
        this.mainWindow = mainWindow;
        this.parentBar = parentBar;
        this.parentButton = parentButton;
        this.entLabel = entLabel;
    }

    public int getNumberColumns() {
        return numberColumns;
    }

    public void pack() {
    }

    public void makeImages() {
    }

    /**
     * Returns the palette of this button, or null if it has none.
     */
    public ConfigButtonPalette getPalette() {
        return palette;
    }

    public void hideSubMenu() {
    }

    /**
     * Tells whether p, relative to this button, lies in the area that opens the palette.
     */
    public boolean isInExtendedButtonArea(Point p) {
        return false;
    }

    public int getCommandID() {
        return commandID;
    }

    public String getEntityLabel() {
        return entLabel;
    }

    /**
     * Returns the button whose palette holds this one, or null for a toolbar button.
     */
    public ConfigButton getParentButton() {
        return parentButton;
    }

    public void clearHighlight() {
    }

    public void setTreatAsImage(boolean flag) {
        treatAsImage = flag;
    }

    public void setDisplayMathML(String mathml) {
        displayMathML = mathml;
    }

    public void setInsertMathML(String mathml) {
        insertMathML = mathml;
    }

    /**
     * Sets the command id from the MathML this button inserts.
     */
    public void determineCommandID() {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
