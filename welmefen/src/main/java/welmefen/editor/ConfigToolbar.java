/*
 * Builds a horizontal panel of ConfigButtons and separators, and collects glyph measurements so
 * the buttons can share a common ascent, descent and width. Each button reports its measurements
 * through one of the adjustButtonAlignment overloads, which append to three vectors that run in
 * parallel with the buttons vector. getMaxAscent, getMaxDescent and getMaxWidth compute their
 * maxima lazily and mark outlying buttons to be treated as images. Adding or removing a button
 * clears the cached results, so the next query recomputes them. A private FlowLayout subclass
 * places the children end to end, and one shared popup menu lets a top-level button be removed.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import welmefen.app.EditorPanel;
import welmefen.constants.FontMapper;
import welmefen.constants.UIConstants;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;

/**
 * Listens to its own mouse events, so presses on the bare toolbar and exits through its top edge
 * end menu open mode.
 */
public class ConfigToolbar extends JPanel implements MouseListener
{
    /* Constants */
    public static final int DEFAULT_FONTSIZE = 24;
    /* Instance variables */
    public ConfigCallback callBack;
    public Window mainFrame;
    /**
     * Holds the ConfigButtons in the order they were added. Index i here must match index i in
     * ascents, descents and widths, because removeButton deletes the same index from all four.
     */
    Vector buttons;
    private boolean menuOpenMode = false;
    private String configString = "";
    private JPopupMenu contextMenu;
    /**
     * The cached maxima start at 1 and only grow, through Math.max in the process methods, until
     * clear resets them to 1; adding or removing a button does not lower them.
     */
    private int maxAscent, maxDescent, maxWidth;
    private Vector ascents = new Vector(), widths = new Vector(), descents = new Vector();
    /**
     * False means the matching maximum is stale, and the next getter call recomputes it.
     */
    private boolean ascentAdjusted, descentAdjusted, widthAdjusted;
    Font toolbarFont;
    /**
     * numButtons tracks buttons.size() and bounds every loop over buttons. numSeparators is used
     * only in getPreferredWidth.
     */
    private int numButtons = 0, numSeparators = 0;
    private Color myColor = null;
    /**
     * Read once by the MyFlowLayout constructor to choose the vertical padding, and on every paint
     * to draw the edge lines.
     */
    boolean doBorder = false;

    /* Constructor */
    public ConfigToolbar(ConfigCallback cb, Window w, Color b)
    {
        callBack = cb;
        mainFrame = w;
        buttons = new Vector();
        toolbarFont = new Font("TimesRoman", Font.PLAIN, DEFAULT_FONTSIZE);
        myColor = b;
        this.setBackground(myColor);
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        maxAscent = maxDescent = maxWidth = 1;
        FontBroker.initialize(true);
        try
        {
            // If the callback is not an EditorPanel, the cast throws; the exception is swallowed
            // and doBorder keeps its current value.
            if (((EditorPanel) callBack).isRunningInApplet())
            {
                doBorder = false;
            }
        }
        catch (Exception e)
        {
        }
        // Created after doBorder is settled, because MyFlowLayout reads doBorder only in its
        // constructor.
        this.setLayout(new MyFlowLayout(this, FlowLayout.LEFT, 0, 0));
        addMouseListener(this);
    }

    /* Public methods */

    // Add a new button with a blank image
    public ConfigButton addButton()
    {
        return addButton("");
    }

    // Add a new button with the given entity label; the cached maxima are computed again
    public ConfigButton addButton(String entLabel)
    {
        // Clearing the adjustment state first unmarks every existing button, since the new
        // button's metrics can change which buttons count as outliers.
        resetAdjustmentState();
        numButtons++;
        ConfigButton aButton = new ConfigButton(callBack, mainFrame, this, entLabel);
        buttons.addElement(aButton);
        add(aButton);
        return aButton;
    }

    // Remove the given button
    public boolean removeButton(ConfigButton aButton)
    {
        int i = buttons.indexOf(aButton);
        if (i < 0)
        {
            return false;
        }
        buttons.removeElementAt(i);
        numButtons--;
        remove(aButton);
        // Removing index i from the metric vectors relies on each button's metrics having been
        // recorded in the same order the buttons were added.
        ascents.removeElementAt(i);
        descents.removeElementAt(i);
        widths.removeElementAt(i);
        resetAdjustmentState();
        return true;
    }

    // add a separator to the toolbar
    public void addSeparator()
    {
        // Separators are child components only and have no entry in buttons, so they get no
        // metrics. Their width of 4 matches the per-separator term in getPreferredWidth.
        add(new ToolbarSeparator(4, this));
        numSeparators++;
    }

    // Normalize the ascent of all the buttons in this toolbar so (most)
// are of the same height
    public int getMaxAscent()
    {
        // The result is cached until the next add or remove. Computing it can also mark buttons as
        // images.
        if (!ascentAdjusted)
        {
            processAscents();
        }
        return maxAscent;
    }

    // Normalize the descent of all the buttons in this toolbar so (most)
    // are of the same depth
    public int getMaxDescent()
    {
        if (!descentAdjusted)
        {
            processDescents();
        }
        return maxDescent;
    }

    // Normalize the width of all the buttons in this toolbar so (most)
    // are of the same width
    public int getMaxWidth()
    {
        if (!widthAdjusted)
        {
            processWidths();
        }
        return maxWidth;
    }

    /**
     * Unmarks every button and flags all three maxima as stale. The maxima values themselves are
     * kept.
     */
    private void resetAdjustmentState()
    {
        for (int count = 0; count < buttons.size(); count++)
        {
            ((ConfigButton) buttons.elementAt(count)).setTreatAsImage(false);
        }
        ascentAdjusted = descentAdjusted = widthAdjusted = false;
    }

    /**
     * Needs at least one button, because the cutoff comes from the first button. Example: with a
     * cutoff of 10 and ascents 20, 20 and 40, each 20 gives 10/20 = 0.5 > 0.35 and is kept. The 40
     * gives 0.25, the mean is about 26.7 and the deviation about 9.4, which is above 6, so that
     * button is marked as an image and maxAscent becomes at least 20.
     */
    private void processAscents()
    {
        int total = 0, size = ascents.size();

        for (int count = 0; count < size; count++)
        {
            total += ((Integer) ascents.elementAt(count)).intValue();
        }
        // Population standard deviation: the sum of squared deviations is divided by size, not by
        // size - 1.
        double mean = (double) total / size;
        double SDv = 0;
        for (int qq = 0; qq < size; qq++)
        {
            SDv += (((Integer) ascents.elementAt(qq)).intValue() - mean) *
                    (((Integer) ascents.elementAt(qq)).intValue() - mean);
        }
        SDv = Math.sqrt(SDv / size);

        ConfigButton b = ((ConfigButton) buttons.elementAt(0));
        // Half the first button's inner height, meaning its height minus the inset on both sides.
        double cutoffHeight = (b.rtHeight - 2 * b.inset) / 2;

        int a = 0;
        for (int count = 0; count < size; count++)
        {
            a = ((Integer) ascents.elementAt(count)).intValue();

            // A ratio above 0.35 means the glyph is not much taller than the cutoff. With a cutoff
            // of 10, ascents up to 28 pass (10/28 ≈ 0.357) and 29 fails.
            if (cutoffHeight / a > .35f)
            {
                maxAscent = Math.max(a, maxAscent);
            }
            else if ((a - mean) <= SDv && SDv <= 6.0f)
            {
                // Second chance: a value at most one deviation above the mean is kept, but only
                // when the whole set varies by no more than 6.
                maxAscent = Math.max(a, maxAscent);
            }
            else
            {
                ((ConfigButton) buttons.elementAt(count)).setTreatAsImage(true);
            }
        }
        ascentAdjusted = true;
    }

    /**
     * Applies the same two tests as processAscents to the descents, with the same half-height
     * cutoff, so either pass can mark a button as an image.
     */
    private void processDescents()
    {
        int total = 0, size = descents.size();

        for (int count = 0; count < size; count++)
        {
            total += ((Integer) descents.elementAt(count)).intValue();
        }
        double mean = (double) total / size;
        double SDv = 0;
        for (int qq = 0; qq < size; qq++)
        {
            SDv += (((Integer) descents.elementAt(qq)).intValue() - mean) *
                    (((Integer) descents.elementAt(qq)).intValue() - mean);
        }
        SDv = Math.sqrt(SDv / size);

        ConfigButton b = ((ConfigButton) buttons.elementAt(0));
        double cutoffHeight = (b.rtHeight - 2 * b.inset) / 2;

        int a = 0;
        for (int count = 0; count < size; count++)
        {
            a = ((Integer) descents.elementAt(count)).intValue();

            if (cutoffHeight / a > .35f)
            {
                maxDescent = Math.max(a, maxDescent);
            }
            else if ((a - mean) <= SDv && SDv <= 6.0f)
            {
                maxDescent = Math.max(a, maxDescent);
            }
            else
            {
                ((ConfigButton) buttons.elementAt(count)).setTreatAsImage(true);
            }
        }
        descentAdjusted = true;
    }

    /**
     * Only the ratio test applies here, against the first button's full inner width. With an inner
     * width of 20, widths up to 57 are kept (20/57 ≈ 0.351), and 58 or more marks the button as an
     * image.
     */
    private void processWidths()
    {
        int total = 0, size = widths.size();

        for (int count = 0; count < size; count++)
        {
            total += ((Integer) widths.elementAt(count)).intValue();
        }
        double mean = (double) total / size;
        double SDv = 0;
        for (int qq = 0; qq < size; qq++)
        {
            SDv += (((Integer) widths.elementAt(qq)).intValue() - mean) *
                    (((Integer) widths.elementAt(qq)).intValue() - mean);
        }

        ConfigButton b = ((ConfigButton) buttons.elementAt(0));
        double cutoffWidth = (b.rtWidth - 2 * b.inset);

        int a = 0;
        for (int count = 0; count < size; count++)
        {
            a = ((Integer) widths.elementAt(count)).intValue();

            if (cutoffWidth / a > .35f)
            {
                maxWidth = Math.max(a, maxWidth);
            }
            else
            {
                ((ConfigButton) buttons.elementAt(count)).setTreatAsImage(true);
            }
        }
        widthAdjusted = true;
    }

    // This method records the ascent, descent and width of the given button
    // from its ascent, total height and width
    public void adjustButtonAlignment(int ascent, int height, int width,
                                      ConfigButton b)
    {
        // Example: an ascent of 22 and a height of 27 give a descent of 5. Each call appends one
        // entry, so the vectors stay aligned with buttons only if it is called once per button, in
        // the order the buttons were added.
        int descent = height - ascent;
        ascents.addElement(new Integer(ascent));
        descents.addElement(new Integer(descent));
        widths.addElement(new Integer(width));
    }

    // This method takes an array of ExtendedChars that make up the image
// of the given button
    public void adjustButtonAlignment(ExtendedChar[] chars,
                                      ConfigButton b)
    {
        // Ascent and descent are the largest among the characters, and width is their sum. Ascents
        // 18 and 22, descents 5 and 3, and widths 10 and 12 give ascent 22, height 27 and width
        // 22. An empty array records zeros.
        int resAscent = 0, resDescent = 0, resWidth = 0;
        for (int count = 0; count < chars.length; count++)
        {
            // Measured in the toolbar font, so every button is compared at the same size.
            chars[count].setFont(toolbarFont);
            if (resAscent < chars[count].getAscent())
            {
                resAscent = chars[count].getAscent();
            }
            if (resDescent < chars[count].getDescent())
            {
                resDescent = chars[count].getDescent();
            }
            resWidth += chars[count].getWidth();
        }
        adjustButtonAlignment(resAscent, resAscent + resDescent, resWidth, b);
    }

    // This method takes a string that is the label for the button
    public void adjustButtonAlignment(String str, ConfigButton b)
    {
        int resAscent = 0, resDescent = 0, resWidth = 0;
        for (int count = 0; count < str.length(); count++)
        {
            // Each character is looked up through FontMapper and then measured the same way as in
            // the array overload.
            ExtendedChar ec = FontMapper.get(str.charAt(count));
            ec.setFont(toolbarFont);

            if (resAscent < ec.getAscent())
            {
                resAscent = ec.getAscent();
            }
            if (resDescent < ec.getDescent())
            {
                resDescent = ec.getDescent();
            }
            resWidth += ec.getWidth();
        }
        adjustButtonAlignment(resAscent, resAscent + resDescent, resWidth, b);
    }

    // Menu open mode accessors
    public boolean getMenuOpenMode()
    {
        return menuOpenMode;
    }

    public void setMenuOpenMode(boolean mode)
    {
        menuOpenMode = mode;
    }

    public void clearHighlights()
    {
        for (int count = 0; count < numButtons; count++)
        {
            ((ConfigButton) buttons.elementAt(count)).clearHighlight();
        }
    }

    public void hideAllSubMenus()
    {
        // Passing null means no button is spared.
        hideOtherSubMenus(null);
    }

    public void hideOtherSubMenus(ConfigButton button)
    {
        try
        {
            // For each button with a palette, the palette handles the request first. Only when it
            // returns false is the button's own submenu hidden, and the button passed in is
            // skipped.
            for (int count = 0; count < numButtons; count++)
            {
                ConfigButton b = (ConfigButton) buttons.elementAt(count);
                if (b.getPalette() != null)
                {
                    if (!b.getPalette().hideOtherSubMenus(button))
                    {
                        if (b != button)
                        {
                            b.hideSubMenu();
                        }
                    }
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // a button was probably removed; ignored
        }
    }

    public void makeImages()
    {
        // Every button rebuilds its images before any repaint is requested.
        for (int count = 0; count < numButtons; count++)
        {
            ((ConfigButton) buttons.elementAt(count)).makeImages();
        }
        for (int count = 0; count < numButtons; count++)
        {
            ((ConfigButton) buttons.elementAt(count)).repaint();
        }
    }

    public void pack()
    {
        for (int count = 0; count < numButtons; count++)
        {
            ((ConfigButton) buttons.elementAt(count)).pack();
        }
    }

    // returns the preferred width of the toolbar
    public int getPreferredWidth()
    {
        int total = 0;
        for (int count = 0; count < numButtons; count++)
        {
            total += ((ConfigButton) buttons.elementAt(count)).rtWidth;
        }
        // Example: three 30-pixel buttons and one separator give 90 + 4 + 2 = 96. The 2 equals the
        // layout's one-pixel horizontal padding on each side.
        total += 4 * numSeparators + 2;
        return total;
    }

    protected void paintComponent(Graphics g)
    {
        // paint the background
        Color saved = g.getColor();
        g.setColor(this.getBackground());
        // Fills the whole area directly, since super.paintComponent is not called here.
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        if (doBorder)
        {
            // Do the bottom highlighted line
            g.setColor(getBackground().brighter());
            // The lighter bottom line and the darker top line are drawn only when doBorder is set.
            g.drawLine(0, this.getSize().height - 1, this.getSize().width, this.getSize().height - 1);
            // Do the upper shadow line
            g.setColor(getBackground().darker());
            g.drawLine(0, 0, this.getSize().width, 0);
        }
        // restore the original color
        g.setColor(saved);
    }

    public void mousePressed(MouseEvent e)
    {
        // if the user presses the mouse anywhere on the toolbar (which is
        // not a button) exit out of menu open mode
        menuOpenMode = false;
        // Buttons are separate components, so this handler sees only presses on the toolbar's own
        // background.
        hideAllSubMenus();
    }

    public void mouseReleased(MouseEvent e)
    { /* ignore */ }

    public void mouseEntered(MouseEvent e)
    { /* Ignore */ }

    public void mouseExited(MouseEvent e)
    {
        // Only an exit through the top edge closes submenus; leaving through the sides or the
        // bottom keeps them open.
        if (e.getY() <= 0)
        {
            hideAllSubMenus();
            setMenuOpenMode(false);
        }
    }

    public void mouseClicked(MouseEvent e)
    { /* Ignore */ }

    // delete all the buttons on this toolbar
    public void clear()
    {
        // Separators stay in place and numSeparators is unchanged. Only the buttons, each button's
        // palette and the metrics are reset.
        Enumeration e = buttons.elements();
        while (e.hasMoreElements())
        {
            ConfigButton c = (ConfigButton) e.nextElement();
            if (c.getPalette() != null)
            {
                c.getPalette().clear();
            }
            remove(c);
        }
        buttons.removeAllElements();
        numButtons = 0;
        ascents.removeAllElements();
        descents.removeAllElements();
        widths.removeAllElements();
        maxAscent = maxDescent = maxWidth = 1;
    }

    // return a JPopupMenu to use as a context menu for this ToolBar
    public JPopupMenu getContextMenu()
    {
        if (contextMenu == null)
        {
            // Built once and reused. The same menu serves every button, and show records which
            // button invoked it.
            contextMenu = new ConfigButtonContextMenu(this, this);
        }
        return contextMenu;
    }

    // set the configuration string associated with this toolbar
    public void setConfiguration(String config)
    {
        configString = config;
    }

    // return the configuration of this toolbar
    public String getConfiguration()
    {
        return configString;
    }

    /**
     * Ignores FlowLayout's alignment and gaps and places components end to end at their own
     * widths, setting only their locations. Components that are neither buttons nor separators are
     * not moved.
     */
    private static class MyFlowLayout extends FlowLayout
    {

        private int hPadding, vPadding;
        final private ConfigToolbar toolbar;

        public MyFlowLayout(ConfigToolbar owner, int align, int hgap,
                            int vgap)
        {
            super(align, hgap, vgap);
            toolbar = owner;
            hPadding = 1;
            vPadding = 0;
            // The padding is fixed when the layout is built, so a later change to doBorder does
            // not alter it.
            vPadding = (toolbar.doBorder) ? 2 : 1;
        }

        public void layoutContainer(Container target)
        {
            synchronized (target.getTreeLock())
            {
                Insets insets = target.getInsets();
                int x = 0;
                x += insets.left + hPadding;
                int y = insets.top + vPadding;
                Component[] children = toolbar.getComponents();
                for (int count = 0; count < children.length; count++)
                {
                    if (children[count] instanceof ConfigButton)
                    {
                        ConfigButton child = (ConfigButton) children[count];
                        child.setLocation(x, y);
                        // Buttons advance by rtWidth rather than their component width.
                        x += child.rtWidth;
                    }
                    else if (children[count] instanceof ToolbarSeparator)
                    {
                        ToolbarSeparator child = (ToolbarSeparator) children[count];
                        child.setLocation(x, y);
                        x += child.getWidth();
                    }
                }
            } // synchronized
        }

        /**
         * Example with the constructor's empty border (bottom inset 2) and doBorder false: two
         * buttons 30 wide and 28 high plus one 4-wide separator give a width of 64 + 2 = 66 and a
         * height of 28 + 2 + 2 = 32.
         */
        public Dimension minimumLayoutSize(Container target)
        {
            synchronized (target.getTreeLock())
            {
                Insets insets = target.getInsets();
                int width = 0,
                        height = 0;
                Component[] children = toolbar.getComponents();
                for (int count = 0; count < children.length; count++)
                {
                    if (children[count] instanceof ConfigButton)
                    {
                        ConfigButton child = (ConfigButton) children[count];
                        width += child.rtWidth;
                        if (child.rtHeight > height)
                        {
                            height = child.rtHeight;
                        }
                    }
                    else if (children[count] instanceof ToolbarSeparator)
                    {
                        ToolbarSeparator child = (ToolbarSeparator) children[count];
                        width += child.getWidth();
                    }
                }
                width += (insets.left + insets.right + 2 * hPadding);
                height += (insets.top + insets.bottom + 2 * vPadding);
                return new Dimension(width, height);
            }
        }

        public Dimension preferredLayoutSize(Container target)
        {
            // Preferred and minimum sizes are the same, so the toolbar asks for exactly its
            // content.
            return (minimumLayoutSize(target));
        }
    }

    /**
     * Popup with Edit and Remove items that acts on whichever button last showed it.
     */
    private static class ConfigButtonContextMenu
            extends JPopupMenu
            implements ActionListener
    {

        private ConfigToolbar toolbar;
        private ConfigButton ownerButton;
        final private ConfigToolbar parentToolbar;

        public ConfigButtonContextMenu(ConfigToolbar parent, ConfigToolbar toolbar)
        {
            this.parentToolbar = parent;
            this.toolbar = toolbar;
            initUI();
        }

        public void actionPerformed(ActionEvent e)
        {
            this.setVisible(false);
            String actionId = e.getActionCommand();
            // startsWith sends any command beginning with "Edit" to editButton, while "Remove"
            // must match exactly.
            if (actionId.startsWith("Edit"))
            {
                editButton();
            }
            else if (actionId.equals("Remove"))
            {
                removeButton();
            }
        }

        public void show(Component parent, int x, int y)
        {
            // The invoker must be a ConfigButton, otherwise the cast throws. It becomes the target
            // of the next menu action.
            ownerButton = (ConfigButton) parent;
            super.show(parent, x, y);
        }

        private void initUI()
        {
            JMenuItem item = new JMenuItem("Edit");
            item.setFont(UIConstants.MENU_FONT);
            item.addActionListener(this);
            this.add(item);
            item = new JMenuItem("Remove");
            item.setFont(UIConstants.MENU_FONT);
            item.addActionListener(this);
            this.add(item);
        }

        // handles removing a button
        private void removeButton()
        {
            // Buttons that have a parent button are left in place, but images, layout and painting
            // are still redone.
            if (ownerButton.getParentButton() == null)
            {
                toolbar.removeButton(ownerButton);
            }
            toolbar.makeImages();
            toolbar.doLayout();
            toolbar.repaint();
        }

        // handles editing a button
        private void editButton()
        {
            // do nothing for now
        }
    }
}
