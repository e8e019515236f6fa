package welmefen.editor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import welmefen.app.EEquation;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.UIConstants;
import welmefen.parser.XMLReader;
import welmefen.parser.mathml.MathMLWriter;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.Style;

/**
 * A button of a ConfigToolbar, or of one of its drop-down palettes. It shows an image made
 * from its display MathML and sends its command id to the ConfigCallback when chosen; it may
 * own a ConfigButtonPalette of further buttons, which a press opens and closes.
 * <p>
 * The string given to the constructor is the entity label: the modifier sent with the command
 * (a character for INSERT_CHARACTER, the markup for INSERT_MATHML, or empty).
 */
public class ConfigButton extends JComponent
    implements MouseListener, MouseMotionListener {

    /** The font size, in pixels, that the pictures on the buttons are drawn at. */
    public static final float IMAGE_SIZE = 15f;

    /** Extra width on the right of a button with a palette, where its arrow is drawn. */
    public static final int ARROW_WIDTH = 7;

    /** Width and height of the button, and the inset of its image. */
    public int rtWidth;
    public int rtHeight;
    public int inset = 3;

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

    /* the laid out picture: its tree, size and image, and the baseline it is drawn on */
    private Box picture;
    private int eqWidth, eqAscent, eqDescent, baseline;
    private BufferedImage image;
    private boolean measured, recorded, highlighted, pressed;

    /**
     * A button placed directly on the toolbar.
     */
    public ConfigButton(ConfigCallback cb, Window mainWindow, ConfigToolbar parentBar,
                        String entLabel) {
        this(cb, mainWindow, parentBar, null, entLabel);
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
        this.entLabel = entLabel == null ? "" : entLabel;
        setOpaque(false);
        setFocusable(false);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Gives this button a palette of the given number of columns (6 when not positive) and
     * returns it; its buttons are added with ConfigButtonPalette.addButton.
     */
    public ConfigButtonPalette makePalette(int columns) {
        if (palette == null) {
            palette = new ConfigButtonPalette(callBack, mainWindow, parentBar, this);
        }
        numberColumns = columns > 0 ? columns : 6;
        return palette;
    }

    /** The number of columns of the palette. */
    public int getNumberColumns() {
        return numberColumns;
    }

    /**
     * Gives the button its size. The buttons of a palette all get the size of the largest of
     * them, and the palette window is sized to hold them.
     */
    public void pack() {
        measure();
        if (palette != null && palette.getNumButtons() > 0) {
            int w = 0, a = 0, d = 0;
            for (int i = 0; i < palette.getNumButtons(); i++) {
                ConfigButton c = palette.getButton(i);
                c.measure();
                w = Math.max(w, c.eqWidth + (c.palette != null ? ARROW_WIDTH : 0));
                a = Math.max(a, c.eqAscent);
                d = Math.max(d, c.eqDescent);
            }
            for (int i = 0; i < palette.getNumButtons(); i++) {
                ConfigButton c = palette.getButton(i);
                c.rtHeight = a + d + 2 * c.inset;
                c.rtWidth = Math.max(w + 2 * c.inset, c.rtHeight);
                c.baseline = c.inset + a;
            }
            palette.pack();
        }
        setSize(rtWidth, rtHeight);
    }

    /**
     * Draws the image of the button. A toolbar button also takes its size here, from the
     * common ascent, descent and width of the toolbar (its own, if it is treated as an image).
     */
    public void makeImages() {
        measure();
        if (parentButton == null && parentBar != null) {
            int a = parentBar.getMaxAscent(), d = parentBar.getMaxDescent();
            int w = parentBar.getMaxWidth();
            int asc = Math.max(a, eqAscent);
            rtWidth = (treatAsImage ? eqWidth : Math.max(w, eqWidth)) + 2 * inset
                + (palette != null ? ARROW_WIDTH : 0);
            rtHeight = asc + Math.max(d, eqDescent) + 2 * inset;
            baseline = inset + asc;
            setSize(rtWidth, rtHeight);
        }
        image = new BufferedImage(Math.max(1, eqWidth), Math.max(1, eqAscent + eqDescent),
                                  BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                           RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        picture.paint(g, 0, eqAscent);
        g.dispose();
        // the grey outlines of empty slots are too faint at this size: darken the greys
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y), v = p & 0xff;
                if (((p >> 16) & 0xff) == v && ((p >> 8) & 0xff) == v && v > 0) {
                    v = v / 3;
                    image.setRGB(x, y, (p & 0xff000000) | (v << 16) | (v << 8) | v);
                }
            }
        }
    }

    /**
     * Lays out the display MathML (or, without it, the insert MathML or the entity label) and
     * takes the button's natural size from it. A toolbar button reports its metrics to the
     * toolbar once, so the toolbar's lists stay in step with its buttons.
     */
    private void measure() {
        if (measured) {
            return;
        }
        String m = displayMathML;
        if (m == null || m.length() == 0) {
            m = insertMathML;
        }
        if ((m == null || m.length() == 0) && entLabel.length() > 0) {
            m = charMarkup(entLabel);
        }
        try {
            picture = mathml.parseTree(m == null || m.length() == 0 ? "<mtext>?</mtext>" : m);
        } catch (ParseException e) {
            picture = new Box((EEquation) null);
        }
        picture.layout(new Style(IMAGE_SIZE));
        eqWidth = picture.getWidth();
        eqAscent = picture.getAscent();
        eqDescent = picture.getDescent();
        rtWidth = eqWidth + 2 * inset + (palette != null ? ARROW_WIDTH : 0);
        rtHeight = eqAscent + eqDescent + 2 * inset;
        baseline = inset + eqAscent;
        measured = true;
        if (parentButton == null && parentBar != null && !recorded) {
            parentBar.adjustButtonAlignment(eqAscent, eqAscent + eqDescent, eqWidth, this);
            recorded = true;
        }
    }

    /**
     * The MathML that shows one character or entity reference: mi for a letter, mo otherwise.
     */
    static String charMarkup(String s) {
        if (s.startsWith("&")) {
            try {
                XMLReader.Node doc = new XMLReader(s, mathml.getEntities()).read();
                s = doc.getChild(0).text;
            } catch (Exception e) {
            }
        }
        String tag = Character.isLetter(s.charAt(0)) ? "mi" : "mo";
        return "<" + tag + ">" + MathMLWriter.escape(s, true, false) + "</" + tag + ">";
    }

    /**
     * Returns the palette of this button, or null if it has none.
     */
    public ConfigButtonPalette getPalette() {
        return palette;
    }

    /** The toolbar whose palette was opened last, closed by a press anywhere else. */
    private static ConfigToolbar openBar;
    private static AWTEventListener closer;

    /**
     * Opens the palette under this button, closing the palettes of the other buttons.
     */
    public void showSubMenu() {
        if (palette == null || palette.getNumButtons() == 0 || !isShowing()) {
            return;
        }
        openBar = parentBar;
        if (closer == null) {
            closer = new AWTEventListener() {
                public void eventDispatched(AWTEvent ev) {
                    Object src = ev.getSource();
                    if (ev.getID() == MouseEvent.MOUSE_PRESSED && openBar != null
                        && src != openBar && !(src instanceof ConfigButton)
                        && !(src instanceof Component
                             && SwingUtilities.getWindowAncestor((Component) src)
                                instanceof JWindow)) {
                        openBar.hideAllSubMenus();
                        openBar.setMenuOpenMode(false);
                        openBar = null;
                    }
                }
            };
            try {
                Toolkit.getDefaultToolkit().addAWTEventListener(closer,
                                                                AWTEvent.MOUSE_EVENT_MASK);
            } catch (SecurityException e) {
            }
        }
        parentBar.hideOtherSubMenus(this);
        if (palette.getButton(0).rtWidth == 0) {
            pack();
        }
        Point p = getLocationOnScreen();
        // ConfigButtonPalette expects its window at (2, height) from this button
        palette.setLocation(p.x + 2, p.y + getSize().height);
        palette.setVisible(true);
        repaint();
    }

    /** Closes the palette of this button. */
    public void hideSubMenu() {
        if (palette != null) {
            palette.setVisible(false);
        }
        highlighted = false;
        repaint();
    }

    /**
     * Tells whether p, relative to this button, lies on the button or on its open palette.
     */
    public boolean isInExtendedButtonArea(Point p) {
        if (contains(p.x, p.y)) {
            return true;
        }
        if (palette != null && palette.isVisible() && isShowing()) {
            Point me = getLocationOnScreen(), pl = palette.getLocationOnScreen();
            return palette.isInExtendedButtonArea(new Point(p.x + me.x - pl.x, p.y + me.y - pl.y));
        }
        return false;
    }

    /** The command id sent when the button is chosen. */
    public int getCommandID() {
        return commandID;
    }

    /** Sets the command id sent when the button is chosen. */
    public void setCommandID(int id) {
        commandID = id;
    }

    /**
     * Returns the modifier sent with the command id.
     */
    public String getEntityLabel() {
        return entLabel;
    }

    /**
     * Returns the button whose palette holds this one, or null for a toolbar button.
     */
    public ConfigButton getParentButton() {
        return parentButton;
    }

    /** Draws the button flat again. */
    public void clearHighlight() {
        highlighted = false;
        pressed = false;
        repaint();
    }

    /** Set by the toolbar for a button too large to take the common size: it keeps its own. */
    public void setTreatAsImage(boolean flag) {
        treatAsImage = flag;
    }

    /**
     * Sets the MathML the button shows, and measures it.
     */
    public void setDisplayMathML(String mathml) {
        displayMathML = mathml;
        measured = false;
        measure();
    }

    /** Sets the MathML the button inserts (see determineCommandID). */
    public void setInsertMathML(String mathml) {
        insertMathML = mathml;
    }

    /**
     * Sets the command id from the MathML this button inserts: INSERT_MATHML with that markup
     * as the modifier; without markup, INSERT_CHARACTER if the button has an entity label.
     */
    public void determineCommandID() {
        if (insertMathML != null && insertMathML.length() > 0) {
            commandID = CommandIDConstants.INSERT_MATHML;
            entLabel = insertMathML;
        } else if (entLabel.length() > 0) {
            commandID = CommandIDConstants.INSERT_CHARACTER;
        }
    }

    /** The size of the button, rtWidth by rtHeight. */
    public Dimension getPreferredSize() {
        return new Dimension(rtWidth, rtHeight);
    }

    /** The same as the preferred size. */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    protected void paintComponent(Graphics g) {
        int w = getWidth(), h = getHeight();
        boolean open = palette != null && palette.isVisible();
        Component p = getParent();
        Color bg = p != null ? p.getBackground() : UIConstants.MAIN_PANEL_BACKGROUND;
        if (highlighted || pressed || open) {
            boolean down = pressed || open;
            g.setColor(down ? new Color(Math.max(0, bg.getRed() - 24),
                                        Math.max(0, bg.getGreen() - 24),
                                        Math.max(0, bg.getBlue() - 24)) : bg.brighter());
            g.fillRect(1, 1, w - 2, h - 2);
            g.setColor(bg);
            g.draw3DRect(0, 0, w - 1, h - 1, !down);
        }
        int area = w - (palette != null ? ARROW_WIDTH : 0);
        if (image != null) {
            g.drawImage(image, (area - eqWidth) / 2, baseline - eqAscent, null);
        }
        if (palette != null) {
            int x = area, y = h - inset - 2;
            g.setColor(Color.darkGray);
            g.fillPolygon(new int[] { x, x + 5, x + 2 }, new int[] { y - 3, y - 3, y }, 3);
        }
    }

    private void fire() {
        if (parentButton != null) {
            clearHighlight();
            parentBar.setMenuOpenMode(false);
            parentBar.hideAllSubMenus();
        }
        if (callBack != null) {
            callBack.processCommandID(commandID, entLabel);
        }
    }

    private boolean showContextMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return false;
        }
        if (parentButton == null && parentBar != null) {
            parentBar.hideAllSubMenus();
            parentBar.setMenuOpenMode(false);
            parentBar.getContextMenu().show(this, e.getX(), e.getY());
        }
        return true;
    }

    /** Clicks are handled as a press and a release. */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * A press opens or closes the palette of a button that has one, and arms any other. The
     * right button only opens the toolbar's menu (at its press or its release, by platform).
     */
    public void mousePressed(MouseEvent e) {
        if (showContextMenu(e) || SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        if (palette != null) {
            if (palette.isVisible()) {
                hideSubMenu();
                parentBar.setMenuOpenMode(false);
            } else {
                showSubMenu();
                parentBar.setMenuOpenMode(true);
            }
            return;
        }
        if (parentButton == null) {
            parentBar.hideAllSubMenus();
            parentBar.setMenuOpenMode(false);
        }
        pressed = true;
        repaint();
    }

    /**
     * A release on the button runs its command. A release off a button with a palette (the end
     * of a drag) runs the button under the mouse on the open palette, and closes the palettes.
     */
    public void mouseReleased(MouseEvent e) {
        if (showContextMenu(e) || SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        boolean inside = contains(e.getX(), e.getY());
        if (palette == null) {
            pressed = false;
            repaint();
            if (inside) {
                fire();
            }
        } else if (!inside) {
            ConfigButton open = openButton();
            if (open != null) {
                open.getPalette().processDragRelease(translate(e, open));
            }
            parentBar.hideAllSubMenus();
            parentBar.setMenuOpenMode(false);
        }
    }

    /**
     * Returns this button if its palette is open, else (for a toolbar button) the toolbar
     * button whose palette is open, or null.
     */
    private ConfigButton openButton() {
        if (palette != null && palette.isVisible()) {
            return this;
        }
        for (int i = 0; parentButton == null && i < parentBar.buttons.size(); i++) {
            ConfigButton b = (ConfigButton) parentBar.buttons.elementAt(i);
            if (b.palette != null && b.palette.isVisible()) {
                return b;
            }
        }
        return null;
    }

    /** Makes an event on this button relative to button b. */
    private MouseEvent translate(MouseEvent e, ConfigButton b) {
        if (b == this) {
            return e;
        }
        Point p1 = getLocationOnScreen(), p2 = b.getLocationOnScreen();
        return new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(),
                              e.getX() + p1.x - p2.x, e.getY() + p1.y - p2.y,
                              e.getClickCount(), e.isPopupTrigger());
    }

    /**
     * Highlights the button. While a palette is open (menu open mode), entering a button with
     * a palette opens it, and entering another button closes the other palettes.
     */
    public void mouseEntered(MouseEvent e) {
        highlighted = true;
        repaint();
        if (parentButton == null && !parentBar.getMenuOpenMode()) {
            return;
        }
        if (palette != null) {
            if (!palette.isVisible()) {
                showSubMenu();
            }
        } else {
            parentBar.hideOtherSubMenus(this);
        }
    }

    /** Draws the button flat again. */
    public void mouseExited(MouseEvent e) {
        highlighted = false;
        pressed = false;
        repaint();
    }

    /**
     * Drags over an open palette are handed to it; a drag forwarded from another button
     * opens this button's palette.
     */
    public void mouseDragged(MouseEvent e) {
        if (palette == null) {
            return;
        }
        if (!palette.isVisible() && e.getComponent() != this && contains(e.getX(), e.getY())) {
            showSubMenu();
        }
        ConfigButton open = openButton();
        if (open != null) {
            open.getPalette().processDragEvent(translate(e, open));
        }
    }

    /** Moves need nothing. */
    public void mouseMoved(MouseEvent e) {
    }
}
