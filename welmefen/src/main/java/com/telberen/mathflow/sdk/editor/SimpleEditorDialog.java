/*
 * Wraps an equation editor panel in a dialog that opens only after a license check. Each short
 * constructor delegates to one of two full constructors, which check the license before building
 * anything, so a rejected license throws before init runs. callbackInfo records the outcome:
 * NO_LICENSE at first, -1 once the license is accepted, then CANCELED or COMPLETED. OK, Cancel,
 * the window close button and the panel's quit all end in closeEditorWindow, which checks the
 * license back in, saves the stored options and disposes the dialog. The public getters forward to
 * the panel, and most of them return empty results while no license is held.
 */
package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import welmefen.app.Handler;
import welmefen.app.SimpleConfigurationInfo;
import welmefen.app.SimpleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.editor.SimpleEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.FixedSizeButton;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

public class SimpleEditorDialog extends JDialog implements LicenseConstants
{
    /**
     * Created in init and handed to the panel by createEditorPanel, so it must exist before initUI
     * runs.
     */
    private Handler hl;
    private Object host;
    private LicenseSource licenseSource;
    SimpleEditorPanel editorPanel;
    private SimpleEditorJMenu editorMenu;
    private SimpleEditorAboutBox aboutBox;

    private String toolbarName = "#standard";
    /**
     * Starts at NO_LICENSE so that show() and the getters refuse to work until checkLicense
     * accepts the license and sets it to -1.
     */
    private int	callbackInfo = NO_LICENSE;
    public final static int CANCELED    = 0;
    public final static int COMPLETED   = 1;
    public final static int NO_LICENSE = 2;
    /**
     * Message that show() displays when callbackInfo is still NO_LICENSE.
     */
    private String errorString = "";

    /**
     * These three values are loaded by readExportOptions and saved by writeExportOptions under the
     * keys lastSend, sendInterval and userTime.
     */
    private String lastSend;
    private String sendInterval;
    private Long   userTime;
    private OptionsInfo options              = null;
    private SimpleConfigurationInfo configInfo = null;
    private static final String PREF_FILEDIR = ApplicationInfo.USER_HOME;
    private static final String PREF_FILENAME= ".simplerc1";
    /**
     * One static instance is shared by every dialog built with a constructor that takes no
     * OptionsInfo; its file sits in the user's home directory.
     */
    private static final OptionsInfo        DEFAULT_OPTIONS  = new OptionsInfo(PREF_FILEDIR + File.separatorChar + PREF_FILENAME);
    private static final SimpleConfigurationInfo DEFAULT_CONFIG = new SimpleConfigurationInfo();
    /**
     * Makes the first-open work in windowOpened run once per dialog, even if the window is opened
     * again.
     */
    private boolean shouldCallNotify = true;

    public SimpleEditorDialog(Frame parent, Object eqHost, String licenseStr, int licenseSourceType) throws LicenseException
    {
        this(parent, eqHost, licenseStr, licenseSourceType, DEFAULT_CONFIG, DEFAULT_OPTIONS);
    }

    public SimpleEditorDialog(Frame parent, Object eqHost, String licenseStr, int licenseSourceType,
                              SimpleConfigurationInfo config) throws LicenseException
    {
        this(parent, eqHost, licenseStr, licenseSourceType, config, DEFAULT_OPTIONS);
    }

    public SimpleEditorDialog(Frame parent, Object eqHost, String licenseStr, int licenseSourceType,
                              OptionsInfo options) throws LicenseException
    {
        this(parent, eqHost, licenseStr, licenseSourceType, DEFAULT_CONFIG, options);
    }

    public SimpleEditorDialog(Frame parent, Object eqHost, String licenseStr, int licenseSourceType,
                              SimpleConfigurationInfo config, OptionsInfo options) throws LicenseException
    {
        // Calls the superclass constructor first, as Java requires; the fields are set next
        // because checkLicense and init read them.
        super(parent);
        this.host = eqHost;
        this.configInfo = config;
        this.options    = options;

        // Sets fixed version values only when the product is still unset (-1), so a value set
        // earlier is kept.
        if(DSIProductInfo.getProduct() == -1)
            DSIProductInfo.setVersionInfo(6, 0);

        // Order matters: checkLicense throws on rejection, so init and the UI are built only after
        // a license is accepted.
        licenseSource = new LicenseSource(licenseStr, licenseSourceType);
        checkLicense(licenseSource);
        init();
    }

    public SimpleEditorDialog(Dialog parent, Object eqHost, String licenseStr, int licenseSourceType)  throws LicenseException
    {
        this(parent, eqHost, licenseStr, licenseSourceType, DEFAULT_CONFIG, DEFAULT_OPTIONS);
    }

    public SimpleEditorDialog(Dialog parent, Object eqHost, String licenseStr, int licenseSourceType,
                              SimpleConfigurationInfo config)  throws LicenseException
    {
        this(parent, eqHost, licenseStr, licenseSourceType, config, DEFAULT_OPTIONS);
    }

    public SimpleEditorDialog(Dialog parent, Object eqHost, String licenseStr, int licenseSourceType,
                              OptionsInfo options)  throws LicenseException
    {
        this(parent, eqHost, licenseStr, licenseSourceType, DEFAULT_CONFIG, options);
    }

    public SimpleEditorDialog(Dialog parent, Object eqHost, String licenseStr, int licenseSourceType,
                              SimpleConfigurationInfo config, OptionsInfo options)  throws LicenseException
    {
        // Same sequence as the Frame-parent constructor, but with a Dialog as owner.
        super(parent);
        this.host = eqHost;
        this.configInfo = config;
        this.options    = options;

        if(DSIProductInfo.getProduct() == -1)
            DSIProductInfo.setVersionInfo(6, 0);

        licenseSource = new LicenseSource(licenseStr, licenseSourceType);
        checkLicense(licenseSource);
        init();
    }

    /**
     * Maps the status that the license instance reports for "SimpleEditor" to a result. Status 3
     * is the only accepted value and sets callbackInfo to -1. Statuses 0 and 2 throw with code 0.
     * Any other value throws the expiry message with code 1; for example, status 5 falls to
     * default and yields code 1.
     */
    private void checkLicense(LicenseSource licenseInfo) throws LicenseException
    {
        LicenseInterface license = licenseInfo.getLicenseInstance();
        switch(license.getLicenseStatus("SimpleEditor"))
        {
            case 0:
                callbackInfo = NO_LICENSE;
                errorString  = "The license for MF Simple Editor is invalid";
                throw new LicenseException(errorString, 0);
            case 2:
                callbackInfo = NO_LICENSE;
                errorString  = "The license for Simple Editor could not be checked out";
                throw new LicenseException(errorString, 0);
            case 3:
                callbackInfo = -1;
                return;
            default:
                callbackInfo = NO_LICENSE;
                errorString  = "The license for MF Simple Editor has expired";
                throw new LicenseException(errorString, 1);
        }
    }

    private void init()
    {
        // Stops here without building the UI while the license is unresolved.
        if(callbackInfo == NO_LICENSE) return;

        // Windows menu font and color setup runs only on Java 1.2 or later, and only when OS_NAME
        // starts with the lower-case "windows".
        if(SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2 && SystemInfo.OS_NAME.startsWith("windows"))
        {
            UIConstants.initWindowsMenuFont();
            UIConstants.initWindowsMenuColor();
        }

        FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
        FontBroker.setFontModel(2);

        // The Handler is given this dialog, and the saved options are read before the UI is built.
        hl = new Handler();
        hl.setParameters(this, null);
        readExportOptions();
        initUI();
    }

    private void initUI()
    {
	setTitle("MathFlow SDK");

        setFont(UIConstants.EDITOR_FONT);

        Container contentPane = getContentPane();
        setBackground(UIConstants.MAIN_PANEL_BACKGROUND);

        editorPanel = createEditorPanel();
        // A subclass can override createEditorPanel, so the panel's content pane replaces it here.
        // The cast throws ClassCastException if that pane is not a SimpleEditorPanel.
        editorPanel = (SimpleEditorPanel) editorPanel.getContentPane(this); //in case it's a subclass
        editorPanel.setHost(host);

        editorPanel.setToolbarNameAndConfig(toolbarName, null);
        contentPane.add(editorPanel, BorderLayout.CENTER);

        JPanel buttonPanel = createButtonPanel();
        // The button strip takes the editor panel's color so the bottom of the dialog matches the
        // panel.
        buttonPanel.setBackground(editorPanel.myColor);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        if(configInfo.getMenuAvailable())
        {
            // Lightweight popups are switched off before the menu is built, so the menu's popups
            // are created as heavyweight windows.
            JPopupMenu.setDefaultLightWeightPopupEnabled(false);
            editorMenu = new SimpleEditorJMenu(this, editorPanel);
            editorMenu.initMenu(UIConstants.MENU_FONT);
            editorPanel.setEditorMenu(editorMenu);
        }

        // Width is 690 plus the left and right insets; with insets of 4 and 4 the result is 698 by
        // 400.
        setSize(690 + getInsets().left + getInsets().right, 400);

        // center it
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        // Centers the dialog on the screen: on a 1920x1080 screen a 698x400 dialog lands at (611,
        // 340).
        setLocation((screenSize.width-frameSize.width)/2, (screenSize.height-frameSize.height)/2);

        addMouseListener( new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                editorPanel.hideToolbarSubMenus();
            }
        });
        addComponentListener(new EFCAdapter(this));
        addWindowListener(new EFWAdapter(this));
	// closing is handled by the window listener
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); 
    }

    /**
     * Override point for supplying a different panel. The default binds quit and the about box
     * back to this dialog, and it relies on hl already being set.
     */
    protected SimpleEditorPanel createEditorPanel()
    {
        return new MySimpleEditorPanel(this, hl, configInfo);
    }

    /**
     * Static nested class that holds the dialog explicitly. A resize repaints the panel; a move
     * hides toolbar submenus and any open about box.
     */
    private static class EFCAdapter extends ComponentAdapter
    {
        private final SimpleEditorDialog dialog;

        private EFCAdapter(SimpleEditorDialog dialog)
        {
            this.dialog = dialog;
        }

        public void componentResized(ComponentEvent e)
        {
            dialog.editorPanel.repaintAll();
        }

        public void componentMoved(ComponentEvent evt)
        {
            dialog.editorPanel.hideToolbarSubMenus();

            // hide the aboutbox if main dialog moves.
            if (dialog.aboutBox != null)
                if (dialog.aboutBox.isShowing())
                    dialog.aboutBox.hide();
        }
    }

    private static class EFWAdapter extends WindowAdapter
    {
        private final SimpleEditorDialog dialog;

        private EFWAdapter(SimpleEditorDialog dialog)
        {
            this.dialog = dialog;
        }

        /**
         * Sends the close button down the same path as OK: an empty equation gives CANCELED,
         * anything else gives COMPLETED.
         */
        public void windowClosing(WindowEvent evt)
        {
	    dialog.okButtonActionPerformed();
        }

        public void windowDeiconified(WindowEvent evt)
        {
            if (dialog.editorPanel != null)
            {
                dialog.editorPanel.renewFocus();
            }
        }

        /**
         * The notify, update and focus steps run only on the first open. The undo stack is cleared
         * on every open, and paste is disabled when no clipboard exists or it holds nothing.
         */
        public void windowOpened(WindowEvent evt)
        {
            if (dialog.shouldCallNotify)
            {
                dialog.editorPanel.notifyComponentShown();
                dialog.editorPanel.updateAll();
                dialog.editorPanel.renewFocus();

                dialog.shouldCallNotify = false;
            }

            dialog.clearUndoStack();
            Clipboard clip = dialog.editorPanel.getSystemClipboard();
            if(clip == null || clip.getContents(null) == null)
            {
                dialog.editorPanel.disablePasteMenu();
            }
        }
    }

    /**
     * Panel subclass that sends the panel's quit through the dialog's OK path and asks the dialog
     * to show the about box.
     */
    private static class MySimpleEditorPanel extends SimpleEditorPanel
    {
        private final SimpleEditorDialog dialog;

        MySimpleEditorPanel(SimpleEditorDialog dialog, Handler handler, SimpleConfigurationInfo config)
        {
            super(handler, config);
            this.dialog = dialog;
        }

        public void eqQuit()
        {
            dialog.okButtonActionPerformed();
        }

        protected void showAboutBox()
        {
            dialog.showAboutBox();
        }
    }

    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel();
	JButton okButton = new FixedSizeButton("OK");
	JButton cancelButton = new FixedSizeButton("Cancel");

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                okButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed();
            }
        });

        return buttonPanel;
    }

    /**
     * Without a license, shows errorString in an error box instead of opening the dialog.
     */
    public void show()
    {
        if(callbackInfo == NO_LICENSE)
        {
            JOptionPane.showMessageDialog(this, errorString, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        super.show();
    }

    void cancelButtonActionPerformed()
    {
	// The panel returns to normal mode before closing, in both the Cancel and OK paths.
	editorPanel.returnToNormalMode();
        callbackInfo = CANCELED;
        closeEditorWindow();
    }

    void okButtonActionPerformed()
    {
	editorPanel.returnToNormalMode();
        // OK on an empty equation is reported as CANCELED, so COMPLETED always means an equation
        // was entered.
        if (editorPanel.isEquationEmpty())
            callbackInfo = CANCELED;
        else
            callbackInfo = COMPLETED;

        closeEditorWindow();
    }

    /**
     * Shared exit for OK, Cancel, the close button and quit: it checks the license back in when an
     * instance exists, saves the options and then disposes the dialog.
     */
    protected void closeEditorWindow()
    {
        LicenseInterface license = licenseSource.getLicenseInstance();
        if(license != null) license.checkInLicense("SimpleEditor");

        writeExportOptions();  // save options to pref

        dispose();
    }

    /**
     * Reads the options file first. A missing key leaves the field as it was, except userTime,
     * which defaults to the current time in seconds (1,700,000,000,000 ms becomes 1,700,000,000).
     * A non-numeric stored userTime makes Long.parseLong throw NumberFormatException.
     */
    protected void readExportOptions()
    {
	if(options != null)
	{
	    options.readOptions();

	    String s = null;
	    s = options.getOption("lastSend");
	    if (s != null)
		lastSend = s;

	    s = options.getOption("sendInterval");
	    if (s != null)
		sendInterval = s;

	    s = options.getOption("userTime");
	    if (s != null)
		userTime = new Long(Long.parseLong(s));
	    else
                userTime = new Long(Calendar.getInstance().getTimeInMillis()/1000L);
	}
    }

    /**
     * Any value still null is saved with a default: lastSend as today's date in yyyy-MM-dd form,
     * sendInterval as "30", and userTime as the current time in seconds. If writing fails, an
     * error box names the file.
     */
    protected void writeExportOptions()
    {
        if(options != null)
        {
            if (lastSend != null)
                options.setOption("lastSend", lastSend);
            else
            {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                options.setOption("lastSend", df.format(Calendar.getInstance().getTime()));
            }

            if (sendInterval != null)
                options.setOption("sendInterval", sendInterval);
            else
                options.setOption("sendInterval", "30");

            if (userTime != null)
                options.setOption("userTime", userTime.toString());
            else
                options.setOption("userTime", new Long(Calendar.getInstance().getTimeInMillis()/1000L).toString());

            if(options.writeOptions() == false)
                JOptionPane.showMessageDialog(this, "Can't save preference file: " + options.getFile(),
                                              "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns null while no license is held; otherwise the panel renders the image from these
     * arguments.
     */
    public Image getEquationImage(int fontSize, int dpi, String fore, String back, String valign,
                                  String halign, int lmargin, int ypad, int width, int borderwidth)
    {
        if(callbackInfo == NO_LICENSE) return null;
        return editorPanel.getEquationImage(fontSize, dpi, fore, back, valign, halign, lmargin,
                                            ypad, width, borderwidth);

    }

    /**
     * Returns an empty string while no license is held.
     */
    public String getFormattedMathML( int eqStyle, int format, int mathmlTag, String prefix, int bfs ) {
        if(callbackInfo == NO_LICENSE) return "";
        // Only mathmlTag 1 turns the flag on; every other value turns it off.
        return editorPanel.getFormattedMathML(eqStyle, format, (mathmlTag == 1), prefix, bfs);
    }

    public void setMathML( String eqStr ) {
        // A call made without a license is silently ignored.
        if(callbackInfo == NO_LICENSE) return;
        editorPanel.setMathML(eqStr);
    }

    public void setToolbarMarkup( String tbString )
    {
        // Forwards the toolbar markup string to the panel.
        editorPanel.setToolbarString(tbString);
    }

    public int getPreferredWidthAt( int fontSize )
    {
        // The caller's font size in screen points is converted to the panel's internal units
        // before measuring.
        return (editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(fontSize)));
    }

    public int getPreferredHeightAt( int fontSize )
    {
        // Uses the same screen-to-internal conversion as getPreferredWidthAt.
        return (editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(fontSize)));
    }

    public int getPreferredAscentAt( int fontSize )
    {
        // Uses the same screen-to-internal conversion as getPreferredWidthAt.
        return (editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(fontSize)));
    }

    // Returns the callback state (canceled, completed or no license).
    public int getCallbackInfo() {
        return callbackInfo;
    }

   // When a equation is opened, clear the undostack.
   protected void clearUndoStack()
    {
        editorPanel.eqClearUndoInfo();
        // Disable and update undo menu item.
        editorPanel.disableUndoMenu();
    }

    /**
     * The about box is created on first use and reused after that. It is centered on this dialog:
     * a 698x400 dialog at (100, 50) places a 300x200 box at (299, 150).
     */
    protected void showAboutBox()
    {
        if (aboutBox == null)
            aboutBox = new SimpleEditorAboutBox(this);

        // position it in the center of the frame.
        Rectangle r = this.getBounds();
        Rectangle aboutrec = aboutBox.getBounds();
        aboutBox.setLocation(r.x + (r.width-aboutrec.width)/2, r.y + (r.height-aboutrec.height)/2);

        aboutBox.show();
    }

    /**
     * Sends the product, version, first three letters of the upper-cased OS name (for example
     * "WIN"), OS version, userTime, lastSend and sendInterval to VersionCheck. userTime must
     * already be set by readExportOptions, because toString is called on it.
     */
    private void versionCheck()
    {
        VersionCheck.setDS_Product("WEQSDK");
        VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
        VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0, 3));
        VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
        VersionCheck.setDS_UserTime(userTime.toString());
        VersionCheck.setLastSend(lastSend);
        VersionCheck.setSendInterval(sendInterval);

        String lastSendNew = VersionCheck.versionCheck(lastSend, sendInterval);
        // A non-null result replaces lastSend, and the next writeExportOptions then saves it.
        if (lastSendNew != null)
            lastSend = lastSendNew;
    }
}
