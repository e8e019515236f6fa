/*
 * Builds a licensed equation-editing window around an editor panel, adds OK/Cancel buttons and an
 * optional menu, and reports the user's outcome through getCallbackInfo. The constructor stores
 * the host, configuration and options, then asks the license instance for the "SimpleEditor"
 * status; only when that check returns normally does init run, which reads export options and
 * builds the UI. The OK and Cancel buttons, window closing and the panel's eqQuit all end in
 * okButtonActionPerformed or cancelButtonActionPerformed, which set callbackInfo and call
 * closeEditorWindow to check the license in, write options and dispose. callbackInfo is the shared
 * state that gates the public methods, and the nested listener classes read the frame's
 * editorPanel and aboutBox fields directly.
 */
package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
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
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import welmefen.app.Handler;
import welmefen.app.SimpleConfigurationInfo;
import welmefen.app.SimpleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.editor.SimpleEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.symfonts.GIFData;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.FixedSizeButton;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
 * 	This class implements a MathFlow SimpleEditor window.
 **/

public class SimpleEditorFrame extends JFrame implements LicenseConstants {
    /**
     *  The handler, host, license source, menu, equation panel and about box
     *  of the editor.
     */
	private Handler handler;
	/**
	 * Passed to the panel through setHost in initUI; the frame itself does nothing else with it.
	 */
	private Object host;
	/**
	 * Kept so closeEditorWindow checks in the license on the same source that checkLicense
	 * checked.
	 */
	private LicenseSource licenseSource;
    /**
     * Package-private so the nested adapters can reach it; initUI replaces the created panel with
     * whatever getContentPane(this) returns.
     */
    SimpleEditorPanel editorPanel;
    private SimpleEditorJMenu editorMenu;
    /**
     * Created on first use by showAboutBox and reused afterwards; EFCAdapter hides it when the
     * frame moves.
     */
    private SimpleEditorAboutBox aboutBox;
    /**
     * Handed to setToolbarNameAndConfig with a null configuration when the UI is built.
     */
    private String toolbarName = "#standard";
    /**
     * Starts as NO_LICENSE, becomes -1 after a passing license check, and becomes CANCELED or
     * COMPLETED when the window closes; -1 matches none of the three public constants.
     */
    private int callbackInfo = NO_LICENSE;

    /**
     *  Constants used to indicate the appropriate responses to
     *  be returned by getCallbackInfo().
     */
    public static final int CANCELED    = 0;
    public static final int COMPLETED	= 1;
    /**
     * Besides being a result value, NO_LICENSE is the state that makes init, show,
     * getEquationImage, getFormattedMathML and setMathML do nothing or return an empty result.
     */
    public static final int NO_LICENSE  = 2;

    /**
     *  Error message and VersionCheck parameters
     */
    private String errorString = "";
    /**
     * lastSend, sendInterval and userTime are filled by readExportOptions, written back by
     * writeExportOptions and consumed by versionCheck; userTime holds whole seconds.
     */
    private String lastSend;
    private String sendInterval;
    private Long   userTime;

    /**
     * When null, both reading and writing of export options are skipped.
     */
    private OptionsInfo options;
    private SimpleConfigurationInfo configInfo;

    /*
	 * Location of the preference file
	 */
    private static final String PREF_FILEDIR = ApplicationInfo.USER_HOME;
    private static final String PREF_FILENAME = ".simplerc1";

    /**
     * Path is the user home plus the platform separator plus ".simplerc1"; being static, this one
     * instance is shared by every frame built through constructors that omit the options.
     */
    private static final OptionsInfo DEFAULT_OPTIONS =
      new OptionsInfo(PREF_FILEDIR + File.separatorChar + PREF_FILENAME);
    private static final SimpleConfigurationInfo DEFAULT_CONFIG = new SimpleConfigurationInfo();

    /**
     * Ensures the panel's first-show notifications run once per frame, on the first successful
     * show.
     */
    private boolean shouldCallNotify = true;

    /**
     *  The GIF data for the frame icon
     */
    private int numBytes = 1525;
    /**
     * Source of the frame icon, read only by loadImageFromData.
     */
    private int imageData [] = {-943077704, -1176395648, -1602193536, -2139062144, -2147292288, 217612293, -291894533,
            -1526071936, 99848705, -206758901, -1710162511, 285454347, 9177082, -1408631128, 66831907, 383330591,
            -1206384453, 369668109, 45353218, -1190459935, 690153004, 651503131, -1190066520, 167622927, 79827722,
            -937946431, 235403315, 787099175, -786163777, 403356949, 179179012, -904589860, 589156640, 432214285,
            -836363774, 909242161, 768418069, -1038479183, 235321102, 63443466, -483974451, 504873513, 454311997,
            171784685, 757718567, 549525518, -1156379939, 521795886, 717494288, -1205266148, 1161950512, 753544232,
            -904063817, 268807434, 47783191, -433840132, 841856791, 237324358, -113954361, 437435666, 166011678,
            -299293433, 926158908, 951388676, -1239346887, 1414725947, 938881839, -231789386, 218539529, 15279650,
            -232184320, 841884743, 1126778692, -1105719366, 554836547, 1077367120, 272973762, 353358358, 267463978,
            306002238, 1380986186, 1210992197, 843729169, 1060903233, 1040529973, -231658062, 168143113, 19022143,
            1297635641, 1330497049, 304760131, 1230329547, 403699249, 770189860, -517792487, 1010455898, 1529825349,
            -147904087, 335750720, 1078089045, -214749469, 707120411, 380504836, -954855412, 892554838, 1497519186,
            843597769, 470843401, -175306246, -1190328555, 909465438, 1598576472, -450156847, 488025613, 15346469,
            -1054927717, 251896337, 95490314, 53752119, 1229571350, 210701569, -148364199, 1583302229, 1455429386,
            188298997, 841855772, 210768640, -2146566975, 571753297, 1367345146, 53357582, 993561363, -22343161,
            -1123219650, 1313710096, 130423571, 1448828406, 875536406, 68696633, 1381521935, 1077707796, 5002325,
            -786097871, 1111692352, 1005597740, -1508243321, 201111571, 212471302, -1105916670, 707202608, 787361575,
            -903669888, 318406666, -79736753, 1028344978, 234811428, 569912105, -937422022, 1212786190, 78910475,
            -433577283, 487532353, 1052448525, -2146964835, 268718678, 1461665338, -954264658, 285573375, -324726268,
            709050808, 403547417, 118503476, 558121490, 1111426365, 941375293, -1425079936, 233817122, 330174985,
            -1340864096, 251850280, 521748029, 356334580, 740811297, 429589495, -753002243, 757710106, 296096002,
            -1240200064, -2139062144, -2139062144, -2139062144, -2139062144, -2139062144, -2139062144, -2139062144,
            -2136901244, -2122284928, -2136178560, -2139053952, -1602191224, 2139128708, -1066385278, 110408698,
            1946706469, 566481808, -211426735, -866506513, 195854680, -1476345726, -2003321304, 543261577, 313518290,
            -1504512950, 1428756297, 483214214, -837077491, -1685346296, 8471562, -1699409720, -2129459570, -1614875532,
            685394676, -1927810988, 1348557880, -1073609584, -1762886456, -1297757043, -1778543379, 1242661779,
            652197070, -1730567378, -986044005, -1478193087, 1652986016, -735696719, 1659326882, -738164309, 1002622277,
            950933344, 1184715042, -1374639415, 1445765442, -927884577, 858917154, 651063750, -1834749820, 971056010,
            465239962, -244175668, -619908534, -1125124927, -704029258, -1268598766, 613510690, -310167911, 278779656,
            -1868650816, -1535019992, 1394399216, 734599118, -60616543, -700180360, -1991650390, -665834537, 2134871749,
            201703658, -1090949230, -566465365, -681816943, 75420588, -623050695, -1476467448, 465637840, 830907445,
            613551358, 2079946310, -1680815982, -1980891032, -1563652529, -1540841311, 219738113, -1405732686,
            1286622164, -392045329, -455030900, -1750847093, -1320435485, 1292372541, 805930400, 809618353, -557546589,
            -595211134, -905066216, 37792955, -836419196, -1026547190, -1399884574, -871253783, -1601927404, 79857035,
            -2010348955, -963802911, -945837560, 40218075, -2102377326, -1519619903, -1683911511, 465142436,
            -1608323957, -1397635437, -144907967, -1462092247, 8662160, -676885287, 273794700, 353423901, -1318370141,
            367496164, -2134666780, 2080376728, 1028253260, -1190770477, 266833212, 1619104216, 2087764894, -1361259958,
            707098866, 1286671480, 1229114760, -852454451, -1140193862, -1433151080, -507208187, 407177945, -411209013,
            -1340947229, -994348188, -2129164645, 1075889041, -840380026, -1661298670, -911811988, 818124505,
            -1327298402, -99585212, -1760184309, -1820222700, -524120901, -1204746855, -244518584, -1591778293,
            1262418796, -242372868, 73535159, -743329663, -2022740256, 1150540828, -1593337592, -1058240864, 4719052,
            -1695989679, 1303705660, -1013985658, -1262435961, -1488437181, -1849166767, 1167895651, 1622322224,
            882914124, 1580764367, -444560144, 8623608, 165790, -729791152, -997237430, 1372052449, -2053010626,
            -2125487461, -2054913861, -2139062144, -2139062144, -2139062144};

    /**
     *  SimpleEditorFrame constructor. This constructor invokes checkLicense() and
     *  init(), which creates the user interface.
	 *	The default save options file is .simplerc1 in the user's home directory.
	 *
     *  @param name A name for the license feature
     *  @param version A version number for the license feature
     *  @exception com.telberen.mathflow.sdk.license.LicenseException
     */
    public SimpleEditorFrame(Object eqHost, String name, int version) throws LicenseException {
        // Uses the shared DEFAULT_CONFIG and DEFAULT_OPTIONS instances; the other short
        // constructors fill in only the missing one.
        this(eqHost, name, version, DEFAULT_CONFIG, DEFAULT_OPTIONS);
    }

    /**
     *  SimpleEditorFrame constructor. This constructor invokes checkLicense() and
     *  init(), which creates the user interface.
     *
     *  @param name A name for the license feature
     *  @param version A version number for the license feature
     *  @param config SimpleConfigurationInfo object
     *  @exception com.telberen.mathflow.sdk.license.LicenseException
     */
    public SimpleEditorFrame(Object eqHost, String name, int version, SimpleConfigurationInfo config) throws LicenseException {
        this(eqHost, name, version, config, DEFAULT_OPTIONS);
    }

    /**
     *  SimpleEditorFrame constructor. This constructor invokes checkLicense() and
     *  init(), which creates the user interface.
     *
     *  @param name A name for the license feature
     *  @param version A version number for the license feature
     *  @param opts OptionsInfo object
     *  @exception com.telberen.mathflow.sdk.license.LicenseException
     */
    public SimpleEditorFrame(Object eqHost, String name, int version, OptionsInfo opts) throws LicenseException {
        this(eqHost, name, version, DEFAULT_CONFIG, opts);
    }

    /**
     *  SimpleEditorFrame constructor. This constructor invokes checkLicense() and
     *  init(), which creates the user interface.
     *
     *  @param name A name for the license feature
     *  @param version A version number for the license feature
     *  @param config SimpleConfigurationInfo object
     *  @param opts OptionsInfo object
     *  @exception com.telberen.mathflow.sdk.license.LicenseException
     */
    public SimpleEditorFrame(Object eqHost, String name, int version, SimpleConfigurationInfo config, OptionsInfo opts)
        throws LicenseException {
        // Stored before the license check because init and initUI read configInfo, options and
        // host.
        host = eqHost;
        configInfo = config;
        options = opts;

        // Sets product version 6, 0 only while no product is set, so a value set earlier by the
        // caller is kept.
        if (DSIProductInfo.getProduct() == -1) // no product set yet
            DSIProductInfo.setVersionInfo(6, 0);

        // check license
        licenseSource = new LicenseSource(name, version);
        // Throws for any status but 3, so the constructor aborts before init runs and callbackInfo
        // stays NO_LICENSE.
        checkLicense(licenseSource);

        // initialize class variables
        init();
    }

    /**
     * Maps the license status: 0 gives an invalid-license error, 2 a check-out error, 3 passes,
     * and every other value, 1 or 7 for example, is reported as expired with exception code 1
     * instead of 0; errorString is set before each throw so show can display it.
     */
    private void checkLicense(LicenseSource licenseSource) throws LicenseException {
        // check a single SimpleEditor license
        LicenseInterface licenseInstance = licenseSource.getLicenseInstance();
        switch (licenseInstance.getLicenseStatus("SimpleEditor")) {
            case 0:
                callbackInfo = NO_LICENSE;
                errorString = "The license for MF Simple Editor is invalid";
                throw new LicenseException(errorString, 0);
            case 2:
                callbackInfo = NO_LICENSE;
                errorString = "The license for Simple Editor could not be checked out";
                throw new LicenseException(errorString, 0);
            case 3:
                // -1 is not NO_LICENSE, so init and the gated public methods proceed.
                callbackInfo = -1;
                return;
			default:
                callbackInfo = NO_LICENSE;
                errorString = "The license for MF Simple Editor has expired";
                throw new LicenseException(errorString, 1);
        }
    }

    /**
     *  Initializes class variables.
     */
    private void init() {
        // After a successful constructor callbackInfo is -1, so this return is reached only when
        // the state is still NO_LICENSE.
        if (callbackInfo == NO_LICENSE)
            return;

        // Menu font and colour setup runs only when both the Java version is at least 1.2 and the
        // lowercase OS name starts with "windows".
        if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2
            && SystemInfo.OS_NAME.startsWith("windows")) {
            UIConstants.initWindowsMenuFont();
            UIConstants.initWindowsMenuColor();
        }

        // The font mapping file comes from the preference directory, and the font model is set
        // before any panel is created.
        FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
        FontBroker.setFontModel(2);

        // The handler must exist and be configured before initUI, because createEditorPanel passes
        // it into the panel's constructor.
        handler = new Handler();
        handler.setParameters(this, null);
        // Export options are read before the UI is built; a non-numeric stored userTime makes
        // parseLong throw out of the constructor.
        readExportOptions();
        initUI();
    }

    /**
     *  Initializes various elements of the SimpleEditor user interface.
     *  Called by {@link #init init}.
     */
    private void initUI() {
        setTitle("MathFlow SDK");
        setIconImage(loadImageFromData());
        setFont(UIConstants.EDITOR_FONT);
        setBackground(UIConstants.MAIN_PANEL_BACKGROUND);

        Container cp = getContentPane();

        // create eq panel
        editorPanel = createEditorPanel();
        // From here on editorPanel refers to the object returned by getContentPane(this), cast to
        // SimpleEditorPanel; every later call uses that object.
        editorPanel = (SimpleEditorPanel) editorPanel.getContentPane(this);
        editorPanel.setHost(host);

        // set toolbar name
        editorPanel.setToolbarNameAndConfig(toolbarName, null);

        // The content pane returned here is the same cp that receives the button panel.
        getContentPane().add(editorPanel, BorderLayout.CENTER);

        JPanel bp = createButtonPanel();
        // Gives the button strip the panel's own colour so the two read as one area.
        bp.setBackground(editorPanel.myColor);
        cp.add(bp, BorderLayout.SOUTH);

        // create menu bar
        if (configInfo.getMenuAvailable()) {
            // This Swing default applies to every popup created afterwards in the JVM, not just to
            // this frame's menus.
            JPopupMenu.setDefaultLightWeightPopupEnabled(false);
            // The menu is built only when the configuration allows it; otherwise editorMenu stays
            // null and the panel gets no menu.
            editorMenu = new SimpleEditorJMenu(this, editorPanel);
            editorMenu.initMenu(UIConstants.MENU_FONT);
            editorPanel.setEditorMenu(editorMenu);
        }

        // resize the editor
        setSize(698 + getInsets().left + getInsets().right, 400);

        // position the editor
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        // Centres the frame: with a 1920x1080 screen and a 706x400 frame, x = (1920 - 706) / 2 =
        // 607 and y = (1080 - 400) / 2 = 340.
        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        // add listeners
        addMouseListener(new MouseAdapter() { public void mouseEntered(MouseEvent e)
                                              { editorPanel.hideToolbarSubMenus(); } });
        addComponentListener(new EFCAdapter(this));
        addWindowListener(new EFWAdapter(this));
        // Because closing does nothing by default, a close request reaches
        // EFWAdapter.windowClosing, which handles it as OK.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * Overridable factory; it runs during the constructor through init and initUI, so an override
     * sees the subclass before its own fields are initialised. The default routes eqQuit and the
     * about box back to this frame.
     */
    protected SimpleEditorPanel createEditorPanel() {
        return new MySimpleEditorPanel(this, handler, configInfo);
    }

    /**
     *  Creates Ok/Cancel buttons for SimpleEditorFrame
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        // FixedSizeButton is used for both buttons so they share one size in the default flow
        // layout of the panel.
        JButton ok     = new FixedSizeButton("OK");
        JButton cancel = new FixedSizeButton("Cancel");

        buttonPanel.add(ok);
        buttonPanel.add(cancel);

        ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okButtonActionPerformed();
                }
            });
        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelButtonActionPerformed();
                }
            });

        return buttonPanel;
    }

    /**
     *  Displays the license error of this <code>SimpleEditorFrame</code>
     *  or displays the SimpleEditor window
     */
    public void show() {
        // Shows errorString in a modal error dialog instead of the frame while the license state
        // is NO_LICENSE.
        if (callbackInfo == NO_LICENSE) {
            JOptionPane.showMessageDialog(this, errorString, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // show frame
        super.show();
        // Brings the frame above other windows after every show, not only the first.
        toFront();

        // Panel notification, update and focus happen once; later shows skip them because the flag
        // is cleared.
        if (shouldCallNotify) {
            editorPanel.notifyComponentShown();
            editorPanel.updateAll();
            editorPanel.renewFocus();
            shouldCallNotify = false;
        }

        // Runs on every show, so edits from a previous showing cannot be undone.
        clearUndoStack();

        // check if pasting from the system clipboard is possible
        Clipboard systemClipboard = editorPanel.getSystemClipboard();
        // Paste is disabled when there is no system clipboard or it holds nothing; show never
        // re-enables it.
        if ((systemClipboard == null)
            || (systemClipboard.getContents(null) == null)) {
            editorPanel.disablePasteMenu();
        }
    }

    /**
     *  Cancels the dialog.
     */
    void cancelButtonActionPerformed() {
        // The panel leaves its current mode before the result is recorded and the window closes.
        editorPanel.returnToNormalMode();
        callbackInfo = CANCELED;
        closeEditorWindow();
    }

    /**
     *  Accepts the dialog; an empty equation counts as canceled.
     */
    void okButtonActionPerformed() {
        editorPanel.returnToNormalMode();
        // An empty equation is reported as CANCELED even though OK was pressed.
        if (editorPanel.isEquationEmpty())
            callbackInfo = CANCELED;
        else
            callbackInfo = COMPLETED;
        closeEditorWindow();
    }

    /**
     *  Closes SimpleEditorFrame window
     */
    protected void closeEditorWindow() {
        // check in license
        LicenseInterface licensePtr = licenseSource.getLicenseInstance();
        // The license is checked in only when the source still yields an instance.
        if (licensePtr != null)
            licensePtr.checkInLicense("SimpleEditor");

        // save export options
        writeExportOptions();
        // Dispose comes after writeExportOptions, so the error dialog for a failed write still has
        // this frame as parent.
        dispose();
    }

    /**
     * Reads the options file and copies only keys that are present, so missing lastSend or
     * sendInterval stay null; a missing userTime becomes the current time in seconds, e.g.
     * 1,700,000,000,123 ms gives 1,700,000,000.
     */
    protected void readExportOptions() {
        if (options != null) {
            options.readOptions();
            String tmpText = options.getOption("lastSend");
            if (tmpText != null)
                lastSend = tmpText;
            tmpText = options.getOption("sendInterval");
            if (tmpText != null)
                sendInterval = tmpText;
            tmpText = options.getOption("userTime");
            if (tmpText != null)
                userTime = new Long(Long.parseLong(tmpText));
            else
                userTime = new Long((Calendar.getInstance().getTimeInMillis())/1000);
        }
    }

    /**
     * Writes all three keys, filling nulls with today as yyyy-MM-dd, an interval of "30", or the
     * current time in seconds; if writeOptions returns false an error dialog names the options
     * file.
     */
    protected void writeExportOptions() {
        if (options != null) {
            if (lastSend != null)
                options.setOption("lastSend", lastSend);
            else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                options.setOption("lastSend", sdf.format(Calendar.getInstance().getTime()));
            }
            if (sendInterval != null)
                options.setOption("sendInterval", sendInterval);
            else
                options.setOption("sendInterval", "30");
            if (userTime != null)
                options.setOption("userTime", userTime.toString());
            else
                options.setOption("userTime", new Long((Calendar.getInstance().getTimeInMillis())/1000).toString());
            if (!options.writeOptions()) {
                JOptionPane.showMessageDialog(this,
                                              "Can't save preference file: " + options.getFile(),
                                              "Error",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     *  Returns an image of math in the editor panel.
     */
    public Image getEquationImage(int fontSize, int dpi,
                                  String fore, String back, String valign, String halign,
                                  int lmargin, int ypad, int width, int borderwidth) {
        // Returns null instead of an image while the license state is NO_LICENSE.
        if (callbackInfo == NO_LICENSE)
            return null;
        return editorPanel.getEquationImage(fontSize, dpi, fore, back, valign, halign,
                                            lmargin, ypad, width, borderwidth);
    }

    /**
     *  Retrieves the encoded formatted MathFlow MathML string from
     *  the SimpleEditor.
     */
    public String getFormattedMathML(int eqStyle, int format, int mathmlTag, String prefix, int bfs) {
        // Returns an empty string when unlicensed. Only mathmlTag 1 maps to true; any other value
        // gives false.
        if (callbackInfo == NO_LICENSE)
            return "";
        return editorPanel.getFormattedMathML(eqStyle, format, (mathmlTag == 1), prefix, bfs);
    }

    /**
     *  Sets the MathML shown in the SimpleEditor.
     */
    public void setMathML(String math) {
        // Ignored while the license state is NO_LICENSE; otherwise the panel receives the MathML
        // string.
        if (callbackInfo == NO_LICENSE)
            return;
        editorPanel.setMathML(math);
    }

    /**
     * Unlike setMathML, this does not check callbackInfo before handing the markup to the panel.
     */
    public void setToolbarMarkup(String toolbarMarkup) {
        editorPanel.setToolbarString(toolbarMarkup);
    }

    public int getPreferredWidthAt(int fontSize) {
        // fontSize (screen points) is converted with BoxUtilities.screenToInternalDPI before the
        // panel is asked; the same applies to height and ascent.
        return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(fontSize));
    }

    public int getPreferredHeightAt(int fontSize) {
        return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(fontSize));
    }

    public int getPreferredAscentAt(int fontSize) {
        return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI (fontSize));
    }

    /**
     * Returns -1 while a licensed window is open, CANCELED or COMPLETED after it closes, and
     * NO_LICENSE when the license check did not pass.
     */
    public int getCallbackInfo() {
        return callbackInfo;
    }

    /**
     *  clears undo history
     */
    protected void clearUndoStack() {
        // Clears the panel's undo data and then greys out the undo menu entry so the two agree.
        editorPanel.eqClearUndoInfo();
        editorPanel.disableUndoMenu();
    }

    /**
     * Creates the about box once, then centres it over the frame: frame at (100, 50) sized 706x400
     * and a 300x200 box give (303, 150).
     */
    protected void showAboutBox() {
        if (aboutBox == null)
            aboutBox = new SimpleEditorAboutBox(this);
        Rectangle mainBounds = getBounds();
        Rectangle aboutBounds = aboutBox.getBounds();

        aboutBox.setLocation(mainBounds.x + (mainBounds.width - aboutBounds.width) / 2,
                             mainBounds.y + (mainBounds.height - aboutBounds.height) / 2);
        aboutBox.show();
    }

    /**
     *  Returns an image for the SimpleEditorFrame's icon
     */
    private Image loadImageFromData() {
        GIFData gifData = new GIFData();
        gifData.setInts(imageData, numBytes);
        // The icon is decoded from imageData and numBytes by GIFData.
        Image img = gifData.getImage();

        try {
            MediaTracker trkr = new MediaTracker (this);
            trkr.addImage (img, 0);
            // Blocks until the icon with id 0 is loaded; an interruption is ignored and the image
            // is returned as far as it got.
            trkr.waitForID (0);
        } catch (InterruptedException ignored) {}

        return img;
    }

    /**
     * Panel subclass whose quit action and about box are redirected to the owning frame.
     */
    private static class MySimpleEditorPanel extends SimpleEditorPanel {
        private final SimpleEditorFrame frame;

        MySimpleEditorPanel(SimpleEditorFrame frame, Handler handler,
                            SimpleConfigurationInfo configInfo)
        { super(handler, configInfo); this.frame = frame; }

        /**
         * Quitting from the panel takes the OK path, so a non-empty equation ends as COMPLETED.
         */
        public void eqQuit() { frame.okButtonActionPerformed(); }

        protected void showAboutBox() { frame.showAboutBox(); }
    }

    /**
     *  Treats closing the window like pressing OK.
     */
    private static class EFWAdapter extends WindowAdapter {
        /**
         * Adapters keep a frame reference because they are static nested classes.
         */
        private final SimpleEditorFrame frame;

        private EFWAdapter(SimpleEditorFrame frame) { this.frame = frame; }

        public void windowClosing(WindowEvent e) {
            // Closing the window therefore records COMPLETED or CANCELED exactly as the OK button
            // would.
            frame.okButtonActionPerformed();
        }

        // restore the editor focus after the window is restored
        public void windowDeiconified(WindowEvent e) {
            // Guarded because editorPanel is null if the window event arrives before initUI has
            // created it.
            if (frame.editorPanel != null)
                frame.editorPanel.renewFocus();
        }
    }

    /**
     * Keeps the panel painted and its popups out of the way while the frame is resized or moved.
     */
    private static class EFCAdapter extends ComponentAdapter {
        private final SimpleEditorFrame frame;

        private EFCAdapter(SimpleEditorFrame frame) { this.frame = frame; }

        public void componentResized(ComponentEvent e) {
	  	    // the panel is only repainted, not re-laid out
	  	    frame.editorPanel.repaintAll();
         }

        public void componentMoved(ComponentEvent e) {
            // hide toolbar submenus and the about box when the editor is moved
            frame.editorPanel.hideToolbarSubMenus();
            // The about box is hidden only if it has been created and is currently showing.
            if ((frame.aboutBox != null) && frame.aboutBox.isShowing())
                frame.aboutBox.hide();
        }
    }

    /**
     *  Runs the version check and records the returned send date
     */
    private void versionCheck() {
        // Fills in product, version, OS and user-time parameters before the check; substring(0,3)
        // needs an OS name of at least three characters, and userTime must be non-null, which
        // holds only after readExportOptions ran with options present.
        VersionCheck.setDS_Product("WEQSDK");
        VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
        VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0,3));
        VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
        VersionCheck.setDS_UserTime(userTime.toString());
        VersionCheck.setLastSend(lastSend);
        VersionCheck.setSendInterval(sendInterval);

        // A non-null returned date replaces lastSend, and writeExportOptions saves it to the
        // options file when the window closes.
        String lastSendNew = VersionCheck.versionCheck(lastSend, sendInterval);
        if (lastSendNew != null)
            lastSend = lastSendNew;
    }
}
