package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import welmefen.app.EditorPanel;
import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.StructureConfigurationInfo;
import welmefen.app.StructureEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.PreferenceConstants;
import welmefen.constants.UIConstants;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StructureEditTopWindow;
import welmefen.editor.StructureEditorJMenu;
import welmefen.editor.WebEQInputHandler;
import welmefen.fonts.FontBroker;
import welmefen.fonts.StylesManager;
import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.symfonts.GIFData;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.FixedSizeButton;
import welmefen.util.ForeignAttributes;
import welmefen.util.HelpInfo;
import welmefen.util.JAboutBox;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
 * The MathFlow SDK Structure Editor includes a frame and editor panel
 * to create and edit MathML content, either visually (design view)
 * or as source text (source view). Creating it requires a valid
 * "StructureEditor" license.
 *
 * <p/>
 * After the frame has been closed, getCallbackInfo() returns
 * COMPLETED if the user confirmed a non-empty equation and CANCELED
 * otherwise; the edited content can then be read with
 * getFormattedMathML().
 *
 * <p/>
 * Several options exist to customize the Structure Editor
 * behavior. See the methods setXXX() and getXXX() for additional
 * details.
 */
public class StructureEditorFrame extends JFrame 
    implements StructureEditTopWindow, AttributeConstants, CommandIDConstants, LicenseConstants 
{
    private Handler hl;
    private Object host;

    private LicenseSource licenseSource;
    
    StructureEditorPanel editorPanel;

    private StructureEditorJMenu mathflowMenu;
    private JMenuBar designMenubar;
    private SourceEditorMenu sourceMenubar;

    protected JAboutBox aboutBox;

                               // toolbar preferences
                               //////////////////////
    private String toolbarLabel = StructureEditorPanel.STANDARD_TOOLBAR;
    private String toolbarDirectory = PreferenceConstants.DEFAULT_TOOLBAR_DIRECTORY;
    private Hashtable customToolbars = new Hashtable();

                               // editor preferences
                               ////////////////////
    private String bgcolorString = "#ffffff";
    private String fgcolorString = "#000000";
    private Dimension initialSize = new Dimension(PreferenceConstants.DEFAULT_SIZE);
    private Point initialPosition = new Point(PreferenceConstants.DEFAULT_POSITION);

    private int spacebarBehavior = WebEQInputHandler.SPACE_IGNORE;
    
    private boolean autoStretchy = false;
    private boolean autoItalics = true;
    private boolean autoFunctions = true;
    private boolean greekNormal = true;
    private boolean ddDoubleStruck = false;

    private boolean rulerEnabled = true;
    private String rulerUnit = "Inches";

    private boolean displayNonMML = false;
    private int nonMMLDisplayTypes = 0;
    private boolean showForeignMarkupWarning = true;

    private int zoomIndex = EditorPanel.DEFAULT_ZOOM_INDEX;

    /**
     * Starts as NO_LICENSE so that every guard treats the frame as unlicensed until checkLicense()
     * succeeds.
     */
    private int callbackInfo = NO_LICENSE;

    public static final int CANCELED = 0;
    public static final int COMPLETED = 1;
    public static final int NO_LICENSE = 2;

    private String errorString = "";

    protected String lastSend;
    protected String sendInterval;
    protected Long userTime;

                               // preference file parameters
                               ////////////////////////////
    private static final String PREF_FILEDIR = ApplicationInfo.USER_HOME;
    private static final String PREF_FILENAME = ".structurerc1";

    /**
     * These defaults are static and shared by every frame that does not pass its own OptionsInfo
     * or configuration, so all such frames read and write the same preference file in the user's
     * home directory.
     */
    private static final OptionsInfo DEFAULT_OPTIONS = 
        new OptionsInfo(PREF_FILEDIR + File.separatorChar + PREF_FILENAME);
    private static final StructureConfigurationInfo DEFAULT_CONFIG =
        new StructureConfigurationInfo();

    protected OptionsInfo optionsInfo=DEFAULT_OPTIONS;
    protected StructureConfigurationInfo configInfo=DEFAULT_CONFIG;

                               // control the component actions
                               ///////////////////////////////
    protected boolean shouldCallNotify = true;
    protected boolean newPrefLoaded = false;
    protected boolean fromWindowClose = false;

    // 0 is the design view, 1 the source view
    private int currentView = EditorPanel.DESIGN_VIEW;

                               // images
                               /////////
    private Image iconImage = null;
    private int numBytes = 1554;
    private int[] imageData = {
        -943077704, -1176395648, -1602193536, -2139062144, -2147292288, 
        217612293, -293599254, -1710556251, 167608325, -208535053, 
        -1390670950, 285061393, 61868800, -1945634132, 167684099, 
        -70900970, -651616328, 403225366, 145755394, -1274477895, 
        184934697, 585509926, -718922823, 285648905, -38203644, 
        -1038939448, 403882254, 133706542, -366073903, 605536024, 
        180163850, -1374812982, 353229859, 500244505, -1022292530, 
        639238710, 837759277, -853469758, 437301518, 112659971, 
        -938341661, 656592158, 398600475, 339754250, 1027206445, 
        702424864, -1055387973, 319479071, 435760682, -1005055816, 
        689511493, 1106587692, -366204726, 487896848, 95226370, 
        -652404762, 606075954, 766973710, 625493753, 892454426, 
        314117383, -1375009603, 302638371, 518924581, 121058320, 
        1010349322, 79044881, 961827585, 993523251, 804400940, 
        -1240660314, 151054630, 586295590, 3288612, 1195583815, 
        1153308687, -1172237790, 1128281937, 1343243583, -1038807127, 
        151114262, 267463978, 306002238, 1380986186, 1210992197, 
        843729169, 1060903233, 1040529973, -231658062, 168162865, 
        757219647, 1297635641, 1330497049, 304956739, 709182233, 
        1044203861, 1456150543, -399891231, 589109564, 978672219, 
        793265655, 791259412, 52838464, 1112888819, 858710826, 
        634198806, -954855412, 892554838, 1497519186, 843597769, 
        470843401, -175306246, 355874135, 1583302743, 1491413798, 
        -786622802, 218163755, 633413396, -1693514846, 285585681, 
        167982129, -1088351433, 1229571350, 209718011, -1894972937, 
        673470814, 1598444886, -1072231925, 959903026, 766712844, 
        -1877802880, 234664209, 113320468, 1129402752, 133825326, 
        739130168, -1961623893, 302497037, 130294291, 1045319072, 
        268916315, 1576416303, -1609169896, 976835160, 1510948924, 
        -2079063936, 201109010, 167193385, 1280595409, 622413395, 
        1393572921, 826426132, 1077669940, 749083144, -2029257544, 
        319587336, -89518586, -1105916670, 707202608, 787361575, 
        -903669888, 318390096, 1329417036, -1844576752, 808448036, 
        565580812, -131388984, 538131016, 1235619332, -1273754650, 
        673365277, 254230846, -1156117091, 268718678, 1461665338, 
        -954264658, 285573375, -324726268, 356334378, 1128380440, 
        228923655, 272118817, 1145180738, 1057307960, 2121430812, 
        1061006095, 25169391, -1340864096, 251850280, 536095783, 
        -501147237, 66573086, 419245353, -1122365018, 285376640, 
        -2136901244, -2122284928, -2136178560, -2139053952, -1602191224, 
        2139128720, -931110462, -2037009156, 2015400486, -1584027107, 
        -665722203, -859534355, 1607479803, 344522951, -2121952060, 
        1082188485, 228575506, 148964103, -844902611, -365585834, 
        173717232, 1683626419, 1733370625, -2053983740, -522107962, 
        313189210, 1686717606, 1335875817, 143721338, 1712012272, 
        1073412836, -1327431160, -1950941016, 834815558, -1967059266, 
        1766863337, 322084520, 238877031, 572446223, -1800139544, 
        27478029, -1412014948, -1720416236, 725822998, -715943186, 
        -2051231718, 1851958625, 49254572, -899782487, -2100710885, 
        -466007523, -1964519630, 1200792818, -2008944253, -1961050876, 
        402961117, 1293683961, 1439497212, 838256991, -1196070204, 
        710177134, 603161422, -1655697929, -2011980121, -1029133916, 
        -917201445, -141982568, -1868529421, 264510180, 2141844226, 
        1747243311, 383811454, -1115941710, -1752417887, 94260474, 
        1983526168, 301164304, -53332120, -2105101448, -1322809967, 
        -224345527, -1779446734, 1269517712, -668931610, -1867397723, 
        343988168, -1320261568, 1292145846, 1095010712, 1614990253, 
        1339618125, 127950565, 109509704, 102982, -1057763913, 
        1647618201, -1944068976, -2103687228, -1828276294, 1592066213, 
        628893828, -1417059118, 618044368, -1337678544, 1619165618, 
        1388075347, -2033978128, 162125620, 281062618, -94093168, 
        -58183102, -1444776238, -1501510472, -511537248, 1151451667, 
        642106127, -2138427352, -1685860836, -2126144506, -603944423, 
        978400064, -2077052793, -393421792, -1861776360, 611458484, 
        2003571477, -376641392, 59893888, 1372035397, 1772522925, 
        175112973, -376553360, -1047405696, 1722877855, -1343741366, 
        759080067, -1968697180, 51284176, 1751207358, 305494634, 
        -1814258607, 94308844, 839560219, 2086835894, 1253364489, 
        -1211685805, 262141933, 1086426299, -1736325737, -380604153, 
        -1575161774, -2054209296, 1103476234, 2081492668, -771227255, 
        935171392, 25798472, 1086559454, 684820384, 190103882, 
        -1641774029, -944766884, -1295077375, 402804666, -625622847, 
        -2021821712, 76865324, -519595508, 2934433, 207139277, 
        -1678946271, -1900479132, 1674563463, -1194327673, -1471393661, 
        -1832386479, 1134425912, 281251502, -1406073717, -1115911098, 
        -1162234845, -806911860, 4227990, -66043257, -1613189051, 
        1440274400, 1101847731, 1103402707, -1260321130, -630689016, 
        -947814016, -1149206400, -2139062144, -2139062144};

    /**
     * Creates a new MathFlow Structure Editor frame, initially
     * invisible. Only welmefen.xmetal.MathFlowJFrame may call this
     * constructor.
     *
     * @exception LicenseException thrown if called from any other class
     */
    public StructureEditorFrame() throws LicenseException
    {
        // The stack frame at index 1 is the direct caller of this constructor, since index 0 is
        // the constructor itself. Only a direct call from welmefen.xmetal.MathFlowJFrame passes, so
        // a subclass constructor calling super() is rejected with "Invalid caller". The product
        // version is set here only if no product has been set yet (-1).
        if (DSIProductInfo.getProduct() == -1)
            DSIProductInfo.setVersionInfo(6, 0);
        // the calling class decides whether the built-in license is used
        String mfFrame =
            new Throwable().getStackTrace()[1].getClassName();
        LicenseSource licenseSource = new LicenseSource(
            "LICENSE-KEY-PLACEHOLDER", 1);
        // A license failure for the accepted caller ends the whole JVM with status 1 instead of
        // throwing. Every other caller gets a LicenseException.
        if (mfFrame.equals("welmefen.xmetal.MathFlowJFrame"))
            try 
            {
                checkLicense(licenseSource);
            } catch (LicenseException e)
            {
                System.err.println("Internal MF SDK licensing error");
                System.exit(1);
            }
        else throw new  LicenseException("Invalid caller");
            
    }
    
    /** 
     * Constructor for Standalone StructureEditor frame
     *
     * @param host  host object passed to the editor panel
     * @param licenseKey the license code key
     * @param licenseSource defines the source of the license file
     *
     * @exception LicenseException thrown if the MathFlow Structure
     * Editor license could not be checked 
     */
    public StructureEditorFrame(Object host, String licenseKey, int licenseSource) throws LicenseException
    {
	this(host, licenseKey, licenseSource, DEFAULT_CONFIG, DEFAULT_OPTIONS);
    }

    /** 
     * Constructor for Standalone StructureEditor frame
     *
     * @param host host object passed to the editor panel
     * @param licenseKey the license code key
     * @param licenseSource defines the source of the license file
     * @param configInfo gives application specific information
     *
     * @exception LicenseException thrown if the MathFlow Structure
     * Editor license could not be checked 
     */
    public StructureEditorFrame(Object host, String licenseKey, int licenseSource,
				StructureConfigurationInfo configInfo) throws LicenseException
    {
	this(host, licenseKey, licenseSource, configInfo, DEFAULT_OPTIONS);
    }

    /** 
     * Constructor for Standalone StructureEditor frame
     *
     * @param host host object passed to the editor panel
     * @param licenseKey the license code key
     * @param licenseSource defines the source of the license file
     * @param optionsInfo gives the preference file information
     *
     * @exception LicenseException thrown if the MathFlow Structure
     * Editor license could not be checked 
     */
    public StructureEditorFrame(Object host, String licenseKey, int licenseSource,
				OptionsInfo optionsInfo) throws LicenseException
    {
	this(host, licenseKey, licenseSource, DEFAULT_CONFIG, optionsInfo);
    }

    /** 
     * Constructor for Standalone StructureEditor frame
     *
     * @param host host object passed to the editor panel
     * @param licenseKey the license code key
     * @param licenseSource defines the source of the license file
     * @param configInfo gives application specific information
     * @param optionsInfo gives the preference file information
     *
     * @exception LicenseException thrown if the MathFlow Structure
     * Editor license could not be checked 
     */
    public StructureEditorFrame(Object host, String licenseKey, int licenseSource,
				StructureConfigurationInfo configInfo, OptionsInfo optionsInfo)
        throws LicenseException
    {
	this.host = host;

	this.configInfo = configInfo;
	this.optionsInfo = optionsInfo;
        if (DSIProductInfo.getProduct() == -1)
            DSIProductInfo.setVersionInfo(6, 0);

	// checkLicense can cause a LicenseException
	this.licenseSource = new LicenseSource(licenseKey, licenseSource);
	// The license is checked before init(), so a failing check throws out of the constructor and
	// no UI is ever built.
	checkLicense(this.licenseSource);
	init();	
    }

    private void checkLicense(LicenseSource licenseSource) throws LicenseException
    {
	//Check license to display GUI or warning message
	LicenseInterface licenseCheck = licenseSource.getLicenseInstance();
	// Status 3 is the only licensed outcome. 0 means invalid, 2 means not checked out, and any
	// other value is reported as expired, each with its own exception code (0, 2, 1). Every
	// failing branch sets callbackInfo to NO_LICENSE and errorString before throwing, which is the
	// state show() later reports.
	switch (licenseCheck.getLicenseStatus("StructureEditor")) {
	case 0:
	    callbackInfo = NO_LICENSE;
	    errorString = "The license for Structure Editor is invalid";
	    throw new LicenseException(errorString, 0);
	case 2:
	    callbackInfo = NO_LICENSE;
	    errorString = "The license for Structure Editor could not be checked out";
	    throw new LicenseException(errorString, 2);
	case 3:
	    // licensed - no callback state yet
	    callbackInfo = -1;
	    break;
	default:
	    callbackInfo = NO_LICENSE;
	    errorString = "The license for Structure Editor has expired";
	    throw new LicenseException(errorString, 1);
	}
    }
    
    /**
     * Initializes the frame with a Handler and all editor panel
     * initializations.
     *
     */
    protected void init() 
    {
	// don't display the window if not licensed correctly
	if (callbackInfo == NO_LICENSE) {
	    return;
	}

	// initialize the Windows menu font and color
	if ((SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2) && 
	    (SystemInfo.OS_NAME.startsWith("windows"))) {
	    UIConstants.initWindowsMenuFont();
	    UIConstants.initWindowsMenuColor();
	}

        hl = new Handler();
	hl.setParameters(this, null);
        FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
	FontBroker.setFontModel(2);
                               // read all saved export options, set default
	readExportOptions();
        initUI();
    }
    
    /**
     * Initialize features of the user interface (UI).
     * The method is divided into smaller helper methods for easier
     * overriding.
     */
    protected void initUI() 
    {
        setTitle("MathFlow Editor");
        setFont(UIConstants.EDITOR_FONT);

                               // icon image
                               /////////////
        if (iconImage == null)
            iconImage = loadImageFromData();
        setIconImage(iconImage);

                               // editor panel
                               ///////////////
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        editorPanel = createEditorPanel();

        // The panel returned by createEditorPanel() is replaced by its own getContentPane(this)
        // result. An override of createEditorPanel() must return something whose content pane is a
        // StructureEditorPanel, or this cast throws ClassCastException.
        editorPanel = (StructureEditorPanel)editorPanel.getContentPane(this);
	editorPanel.setHost(host);
        // Runs after setHost() and before the menus are built, so the menus are created against a
        // panel that already carries the loaded preferences.
        updateEditorPanel();
        contentPane.add(editorPanel, BorderLayout.CENTER);
        
                               // button panel
                               ///////////////
        if (configInfo.includeButtons()) 
	{
            JPanel buttonPanel = createButtonPanel();
            buttonPanel.setBackground(editorPanel.myColor);
            contentPane.add(buttonPanel, BorderLayout.SOUTH);
        }

                               // menu bar
                               ///////////
	// use heavyweight popup menus
	JPopupMenu.setDefaultLightWeightPopupEnabled(false);
	
	// Both menu factories read editorPanel, so they must run after the panel is assigned above.
	mathflowMenu = createDesignViewMenubar();
	mathflowMenu.initMenu(UIConstants.MENU_FONT);
        designMenubar = mathflowMenu.getJMenuBar();
        editorPanel.setEditorMenu(mathflowMenu);

        sourceMenubar = createSourceViewMenubar();
        sourceMenubar.initMenu(UIConstants.MENU_FONT, UIConstants.MAIN_PANEL_BACKGROUND);

                               // adjust editor panel views
                               ///////////////////////////
        editorPanel.setCurrentView(currentView);

                               // initial position and size
                               ///////////////////////////
        setSize(initialSize);
        setLocation(initialPosition);

                               // listeners
                               ///////////
	addMouseListener(new MouseAdapter() {
		public void mouseEntered(MouseEvent e) {
		    editorPanel.hideToolbarSubMenus();
		}
	    });

	addFocusListener(new FocusAdapter() {
		public void focusGained(FocusEvent evt) {
		    editorPanel.renewFocus();
		}
	    });

	addWindowListener(new EFWAdapter(this));

	addComponentListener(new EFCAdapter(this));

                               // closing is handled by the window listener
                               ////////////////////////////////////////////
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    }

    /**
     * Creates the Structure Editor subclassable-panel
     *
     * @return a newly created StructureEditorPanel object
     */
    protected StructureEditorPanel createEditorPanel() 
    {
	return new MyEditorPanel(this, hl, configInfo, optionsInfo);
    }

    private static class MyEditorPanel extends StructureEditorPanel
    {
	private final StructureEditorFrame frame;

	MyEditorPanel(StructureEditorFrame frame, Handler hl, 
		      StructureConfigurationInfo configInfo,
		      OptionsInfo optionsInfo)
	{
	    super(hl, configInfo, optionsInfo);
	    this.frame = frame;
	}

	/**
	 * Quitting from the editor is treated exactly like pressing OK, with fromWindowClose marking
	 * that it did not come from the OK button.
	 */
	public void eqQuit()
	{
	    frame.fromWindowClose = true;
	    frame.okButtonActionPerformed();
	}

	protected void designToSourceView() 
	{
	    super.designToSourceView();
	    frame.setJMenuBar(frame.sourceMenubar);
	}
	
	protected void sourceToDesignView() 
	{
	    super.sourceToDesignView();
	    // The undo history is cleared on every switch back to design view. The design menubar is
	    // restored only when the source parsed as valid MathML; otherwise the source menubar stays
	    // installed.
	    frame.clearUndoStack();
	    if (isValidMathML) 
	    {
		frame.setJMenuBar(frame.designMenubar);
		updateMenu();
	    }
	}

	protected void showAboutBox() 
	{
	    frame.showAboutBox();
	}
    }

    /**
     * Creates the Structure Editor mathflow menubar subclassable-menu
     *
     * @return a newly created StructureEditorJMenu object
     */
    protected StructureEditorJMenu createDesignViewMenubar() 
    {
	return new StructureEditorJMenu(this, editorPanel);
    }

    /**
     * Creates the Structure Editor sourceEditor menubar subclassable-menu
     *
     * @return a newly created SourceEditorMenu object
     */
    protected SourceEditorMenu createSourceViewMenubar() 
    {
	return new StructureEditorSourceMenu(editorPanel.getSourceEditorUtil(), this);
    }

    /**
     * Update the Structure Editor GUI panel
     */
    protected void updateEditorPanel() 
    {
	// The ruler unit is pushed only when the ruler is enabled. A disabled ruler keeps rulerUnit in
	// this frame but never sends it to the panel here.
	if (!rulerEnabled) editorPanel.setRulerEnabled(false);
	else {
	    editorPanel.setRulerUnit(rulerUnit);
	}

	// Custom toolbars are registered before the design-view label is selected below. A saved
	// label that names a custom toolbar then refers to an entry the panel already knows.
	Enumeration keys = customToolbars.keys();
	while (keys.hasMoreElements()) {
	    String customLabel = (String)keys.nextElement();
	    String toolbarFile = (String)customToolbars.get(customLabel);
	    editorPanel.addToolbarLabel(customLabel, toolbarFile);
	}
	editorPanel.setDefaultToolbarLabel(StructureEditorPanel.STANDARD_TOOLBAR);
	editorPanel.setDesignViewToolbarLabel(toolbarLabel);
	editorPanel.setZoomIndex(zoomIndex);
	editorPanel.setSpacebarBehavior(spacebarBehavior);
	editorPanel.setAutoStretchy(autoStretchy);
	editorPanel.setAutoItalics(autoItalics);
	editorPanel.setUpperGreekNormal(greekNormal);
	editorPanel.setAutoFunctions(autoFunctions);
	FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
	editorPanel.setDisplayNonMML(displayNonMML);
	editorPanel.setNonMMLDisplayTypes(nonMMLDisplayTypes);
	editorPanel.setDisplayFMWarning(showForeignMarkupWarning);
    }

    /**
     * Creates the button panel at the bottom of the Structure Editor
     * window if indicated by the StructureConfiguration object.
     */
    private JPanel createButtonPanel()
    {
        JPanel pane = new JPanel();
        JButton okButton = new FixedSizeButton("OK");
        JButton cancelButton = new FixedSizeButton("Cancel");
        pane.add(okButton);
        pane.add(cancelButton);
        okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) { 
		    fromWindowClose = false;
		    okButtonActionPerformed(); }
	    });
        cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    cancelButtonActionPerformed(); }
	    });
        return pane;
    }

    /**
     * Displays the Structure Editor frame and brings the frame to the
     * front.
     */
    public void show() 
    {
	// tell the user of a problem if the frame hasn't been created
	// and then, don't display the otherwise invisible window
	if (callbackInfo == NO_LICENSE) {
	    // An unlicensed frame never becomes visible. The user sees only an error dialog, with a
	    // generic text if checkLicense() left no message.
	    if ((errorString == null) ||
		(errorString.equals(""))) {
		errorString = "There is a problem with the FM SDK license";
	    }
	    showErrorMessage(errorString);
	    return;
	}
	super.show();
	toFront();
	// notifyComponentShown() and updateAll() run only on the first show of this frame.
	if (shouldCallNotify) {
	    editorPanel.notifyComponentShown();
	    editorPanel.updateAll();
	    shouldCallNotify = false;
        }
	// insert a default style variant in place of the normal style
	String defaultStyle = configInfo.getDefaultStyle();	
	if ((defaultStyle != null) && StylesManager.isMathVariantLabel(defaultStyle)) {
	    editorPanel.insertDefaultStyle(defaultStyle);
	}
	// The undo stack is cleared after the default style insertion, so that insertion cannot be
	// undone back to a state the user never saw.
	clearUndoStack();

                               // copy-paste: enable menu only when needed
                               //////////////////////////////////////////
        Clipboard clipboard = editorPanel.getSystemClipboard();
        // Paste stays enabled only if a system clipboard exists and currently holds contents.
        if ((clipboard == null) || (clipboard.getContents(null) == null))
            editorPanel.disablePasteMenu();

	// display the Foreign Markup warning dialog when initially shown
	// in design view
	if (editorPanel.getCurrentView() == EditorPanel.DESIGN_VIEW) {
	    editorPanel.displayForeignMarkupWarning();
	}
    }

                               // button actions
                               /////////////////
    /**
     * Listens for the Structure Editor window Cancel button and hides
     * the Structure Editor frame without changing the MathML content.
     */
    protected void cancelButtonActionPerformed() 
    {
        // In the source view, highlightSyntax() runs only when the product is 4. Nothing is
        // applied to the design view, so edits made in the source view are dropped.
        if (editorPanel.getCurrentView() == EditorPanel.DESIGN_VIEW)
            editorPanel.returnToNormalMode();
	else if (DSIProductInfo.getProduct() == 4)
	    editorPanel.getSourceEditorUtil().highlightSyntax();
        callbackInfo = CANCELED;		
        closeEditorWindow();
    }

    /**
     * Listens for the Structure Editor window OK button and hides the
     * Structure Editor frame after notifying the EditorPanel that the
     * MathML document is complete. If the source view content cannot
     * be applied to the design view, the frame stays open.
     */
    protected void okButtonActionPerformed() 
    {
        if (editorPanel.getCurrentView() == EditorPanel.SOURCE_VIEW) {
	    // If the source view text cannot be applied, the method returns before callbackInfo is set
	    // and the frame stays open.
	    if (!editorPanel.updateDesignViewMathML()) {
		return;
	    }
        } else
            editorPanel.returnToNormalMode();

        // An empty equation counts as CANCELED even when the user pressed OK.
        if (editorPanel.isEquationEmpty())
            callbackInfo = CANCELED;
        else
            callbackInfo = COMPLETED;                  
        closeEditorWindow();
    }

    /**
     * Closes the Structure Editor frame, checks the license back in
     * and saves the preferences.
     */
    protected void closeEditorWindow() 
    {
                               // save current size and
                               // position for possible next show
	initialSize = getSize();
	initialPosition = getLocationOnScreen();

	LicenseInterface licenseCheck = licenseSource.getLicenseInstance();
	if (licenseCheck != null) {
	    licenseCheck.checkInLicense("StructureEditor");
	}

        writeExportOptions();

        // dispose() comes last, after the license check-in and the preference writes, so those
        // still run against a live frame.
        dispose();
    }

                               // editing preferences
                               //////////////////////
    /**
     * Sets the Structure Editor editing preferences and applies them
     * to the editor panel.
     */
    public void setEditingPreferences(int spacebarBehavior, boolean autoStretchy,
				      boolean autoItalics, boolean autoFunctions,
				      boolean greekNormal, boolean ddDoubleStruck) 
    {
	this.spacebarBehavior = spacebarBehavior;
	this.autoStretchy = autoStretchy;
	this.autoItalics = autoItalics;
	this.autoFunctions = autoFunctions;
	this.greekNormal = greekNormal;
	this.ddDoubleStruck = ddDoubleStruck;

	// Each value is stored and pushed to the panel, and the double-struck d setting goes to the
	// static FontMapper. That last one affects every editor in the JVM, not just this frame.
	editorPanel.setSpacebarBehavior(spacebarBehavior);
	editorPanel.setAutoStretchy(autoStretchy);
	editorPanel.setAutoItalics(autoItalics);
	editorPanel.setAutoFunctions(autoFunctions);
	editorPanel.setUpperGreekNormal(greekNormal);
	FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
    }

    /**
     * Returns the current spacebar behavior option.
     *
     * @return the value of the spacebar behavior
     */
    public int getSpacebarBehavior()
    {
        return spacebarBehavior;
    }

    /**
     * Accessor method to the SDK Structure Editor automatic
     * stretchiness feature.
     *
     * @return true if the automatic stretchiness feature is enabled,
     * otherwise false
     */
    public boolean getAutoStretchy()
    {
        return autoStretchy;
    }

    /**
     * Accessor method to the SDK Structure Editor automatic
     * italics feature.
     *
     * @return true if the automatic italics feature is enabled,
     * otherwise false
     */
    public boolean getAutoItalics()
    {
        return autoItalics;
    }

    /**
     * Accessor method to the SDK Structure Editor automatic
     * functions feature.
     *
     * @return true if the automatic functions feature is enabled,
     * otherwise false
     */
    public boolean getAutoFunctions()
    {
        return autoFunctions;
    }

    /**
     * Accessor method to the SDK Structure Editor upper-case
     * Greek normal preference.
     *
     * @return true if the preference is enabled, otherwise false
     */
    public boolean getUpperGreekNormal()
    {
        return greekNormal;
    }

    /**
     * Accessor method to the SDK Structure Editor double-struck
     * differential d preference.
     *
     * @return true if the differential d is rendered double-struck,
     * otherwise false
     */
    public boolean getDifferentialDDoubleStruck()
    {
        return ddDoubleStruck;
    }

                               // toolbar preferences (designview)
                               ///////////////////////////////////
    /**
     * Has no effect.
     *
     * @param toolbarName name of the toolbar
     * @param toolbarConfigFile configuration file describing the content of
     * the toolbar
     */
    public void setToolbarPreferences(String toolbarName, String toolbarConfigFile) 
    {
    }

    /**
     * Always returns null.
     *
     * @return null
     */
    public String getToolbarName() 
    {
	return null;
    }

    /**
     * Always returns null.
     *
     * @return null
     */
    public String getToolbarConfigFile() 
    {
	return null;
    }

    /**
     * Lets the user choose a toolbar configuration file, starting in
     * the last used toolbar directory.
     *
     * @return the absolute path of the chosen file, or null if the
     * dialog was not approved
     */
    public String loadToolbarConfigFile() 
    {
	JFileChooser fc = new JFileChooser();
	fc.setCurrentDirectory(new File(toolbarDirectory));
	int returnVal = fc.showOpenDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    toolbarDirectory = fc.getCurrentDirectory().getAbsolutePath();
	    return fc.getSelectedFile().getAbsolutePath();
	}
	return null;
    }

                               // structure editor additional methods
                               ///////////////////////////////////
    /**
     * Accessor function returning the scheme color of the
     * Structure Editor panel.
     */
    public Color getSchemeColor() 
    {
	return editorPanel.myColor;
    }

    /**
     * Accessor function returning the dark scheme color of the
     * Structure Editor panel.
     */
    public Color getSchemeColorDark() 
    {
	return editorPanel.myColorDark;
    }

    /**
     * Repaints the full equation canvas.
     */
    public void repaintEquation() 
    {
	editorPanel.forceRepaintEquation();
    }

    /**
     * Process command by identifiers including commands from ToolbarMenu
     *
     * @param command int name of the command to be run
     */
    public void processCommandID(int command) 
    {
	editorPanel.processCommandID(command);
    }

    /**
     * Adds a toolbar menu entry to the Structure Editor's mathflow menu.
     *
     * @param entryName name of the new menu item
     * @param entryCommand command to associate with the menu item
     */
    public void addToolbarMenuEntry(String entryName, int entryCommand) 
    {
	mathflowMenu.addToolbarMenu(entryName, entryCommand);
    }

    /**
     * Removes a toolbar menu entry from the Structure Editor's
     * mathflow menu.
     *
     * @param entryName name of the menu item that should be
     * removed from the menu
     * @return the result of the menu removal
     */
    public int removeToolbarMenuEntry(String entryName) 
    {
	return mathflowMenu.removeToolbarMenu(entryName);
    }

    /**
     * Accessor method to the SDK Structure Editor ruler feature.
     *
     * @return true if the ruler is enabled, otherwise false
     */
    public boolean getRulerEnabled()
    {
	return rulerEnabled;
    }

    /**
     * Mutator method to the SDK Structure Editor ruler feature.
     *
     * @param enabling boolean parameter indicating when
     * true the ruler should be enabled with the Structure
     * Editor, otherwise false to disable the feature
     */
    public void setRulerEnabled(boolean enabling)
    {
	// The panel is updated only on an actual change. This and the other setters below need the
	// editor panel that init() creates.
	if (!(rulerEnabled == enabling)) {
	    editorPanel.setRulerEnabled(enabling);
	    rulerEnabled = enabling;
	}
    }

    /**
     * Accessor method to the SDK Structure Editor ruler unit.
     *
     * @return the measurement unit of the ruler
     */
    public String getRulerUnit()
    {
	return rulerUnit;
    }

    /**
     * Mutator method to the SDK Structure Editor ruler unit.
     *
     * @param unit indicates measure unit of the ruler
     */
    public void setRulerUnit(String unit)
    {
	// A null unit never equals the current unit, so it is passed on to the panel and stored.
	if (!rulerUnit.equals(unit)) {
	    editorPanel.setRulerUnit(unit);
	    rulerUnit = unit;
	}
    }

    /**
     * Accessor method to the SDK Structure Editor non-MathML
     * display feature.
     *
     * @return true if non-MathML markup is displayed, otherwise false
     */
    public boolean getDisplayNonMML() 
    {
	return displayNonMML;
    }

    /**
     * Mutator method to the SDK Structure Editor non-MathML
     * display feature.
     *
     * @param display indicates preference for the SDK Structure
     * Editor display of non-MathML markup
     */
    public void setDisplayNonMML(boolean display) 
    {
	if (displayNonMML != display) {
	    editorPanel.setDisplayNonMML(display);
	    displayNonMML = display;
	}
    }

    /**
     * Accessor method for the variable nonMMLDisplayTypes
     * selecting which kinds of non-MathML markup are displayed.
     *
     * @return the non-MathML display types value
     */
    public int getNonMMLDisplayTypes() 
    {
	return nonMMLDisplayTypes;
    }

    /**
     * Mutator method for the variable nonMMLDisplayTypes
     * selecting which kinds of non-MathML markup are displayed.
     *
     * @param display the non-MathML display types value
     */
    public void setNonMMLDisplayTypes(int display) 
    {
	if (nonMMLDisplayTypes != display) {
	    editorPanel.setNonMMLDisplayTypes(display);
	    nonMMLDisplayTypes = display;
	}
    }

    /**
     * Accessor method to the SDK Structure Editor
     * foreign markup warning feature.
     *
     * @return true if the foreign markup warning is enabled,
     * otherwise false.
     */
    public boolean getDisplayFMWarning()
    {
	return showForeignMarkupWarning;
    }

    /**
     * Mutator method to the SDK Structure Editor
     * foreign markup warning feature.
     *
     * @param show indicates the preference for displaying
     * a warning when foreign markup is present
     */
    public void setDisplayFMWarning(boolean show)
    {
	if (showForeignMarkupWarning != show) {
	    editorPanel.setDisplayFMWarning(show);
	    showForeignMarkupWarning = show;
	}
    }

    /**
     * Returns the MathML document associated with the
     * editor panel.
     *
     * @return the equation document
     */
    public Equation getMathMLDocument() 
    {
	return editorPanel.getMathMLDocument();
    }

                               // preferences
                               //////////////

    /**
     * Reads the options from the preference file.
     */
    protected void readExportOptions() 
    {
        String tempStr, tempLabel, tempConfig;
        int numLabels = 0;

	// A null optionsInfo skips all preference loading, leaving the field defaults in place.
	if (optionsInfo != null)
        {
	    // Every option below is applied only when present, so a missing key keeps the field's
	    // default. Numeric options go through Integer.parseInt, and a non-numeric value throws
	    // NumberFormatException out of init().
	    optionsInfo.readOptions();

                               // load up StructureEditor preferences
                               ////////////////////////////////////
                               // color preferences

            tempStr = optionsInfo.getOption("bgcolor");
            if (tempStr != null) 
		bgcolorString = tempStr;

            tempStr = optionsInfo.getOption("fgcolor");
            if (tempStr != null) 
		fgcolorString = tempStr;

                               // toolbar preferences

            tempStr = optionsInfo.getOption("toolbarLabel");
            if (tempStr != null) {
                toolbarLabel = tempStr;
		newPrefLoaded = true;
	    }
	    
	    // The default toolbar label set in updateEditorPanel() is "#mathflow_standard", so a
	    // stored "#standard" is mapped onto it.
	    if (toolbarLabel.equals("#standard")) {
		toolbarLabel = StructureEditorPanel.STANDARD_TOOLBAR;
	    }
	    tempStr = optionsInfo.getOption("toolbardir");
            if (tempStr != null) 
		toolbarDirectory = tempStr;

            tempStr = optionsInfo.getOption("numLabels");
            if (tempStr != null) 
		numLabels = Integer.parseInt(tempStr);

            // Keys run from label0/config0 to label(n-1)/config(n-1). A pair with either half
            // missing is skipped. A label that appears twice keeps its last config, because
            // Hashtable.put overwrites.
            if (numLabels > 0) {
                for (int i=0; i<numLabels; i++) {
                    tempLabel = optionsInfo.getOption("label" + i);
                    tempConfig = optionsInfo.getOption("config" + i);
                    if ((tempLabel != null) && (tempConfig != null)) {
			// Custom toolbars from the file accumulate in customToolbars and are handed to the
			// panel in updateEditorPanel().
			customToolbars.put(tempLabel, tempConfig);
                    }
                }
            }

            tempStr = optionsInfo.getOption("currentView");
            if (tempStr != null) 
		currentView = Integer.parseInt(tempStr);

                               // editing preferences

	    tempStr = optionsInfo.getOption("spacebar");
            if (tempStr != null) 
		spacebarBehavior = Integer.parseInt(tempStr);

	    tempStr = optionsInfo.getOption("rulerEnabled");
            if (tempStr != null) 
		rulerEnabled = tempStr.equals("true");

	    tempStr = optionsInfo.getOption("rulerUnit");
            if (tempStr != null) 
		rulerUnit = tempStr;
	    tempStr = optionsInfo.getOption("autostretchy");
            if (tempStr != null) 
		autoStretchy = tempStr.equals("true");
	    tempStr = optionsInfo.getOption("autoitalics");
            if (tempStr != null) 
		autoItalics = tempStr.equals("true");

	    tempStr = optionsInfo.getOption("upperGreekNormal");
            if (tempStr != null) 
		greekNormal = tempStr.equals("true");

	    tempStr = optionsInfo.getOption("autofunctions");
            if (tempStr != null) 
		autoFunctions = tempStr.equals("true");

	    tempStr = optionsInfo.getOption("ddDoubleStruck");
            if (tempStr != null) 
		ddDoubleStruck = tempStr.equals("true");

            tempStr = optionsInfo.getOption("displayNonMMLTags");
            if (tempStr != null) 
		displayNonMML = Boolean.valueOf(tempStr).booleanValue();

            tempStr = optionsInfo.getOption("nonMMLDisplayTypes");
            if (tempStr != null) 
		nonMMLDisplayTypes = Integer.parseInt(tempStr);

            tempStr = optionsInfo.getOption("displayNonMMLWarning");
            if (tempStr != null) 
		showForeignMarkupWarning = Boolean.valueOf(tempStr).booleanValue();

	    tempStr = optionsInfo.getOption("zoomIndex");
            if (tempStr != null) 
		zoomIndex = Integer.parseInt(tempStr);

	    tempStr = optionsInfo.getOption("helpURL");
	    if (tempStr != null) 
		HelpInfo.setHelpURL(tempStr);

	    tempStr = optionsInfo.getOption("helpExe");
            if (tempStr != null) 
		HelpInfo.setHelpExecutable(tempStr);

                               // size and position (with a minimum size)

	    tempStr = optionsInfo.getOption("width");
	    if (tempStr != null) {
	    	int newWidth = Integer.parseInt(tempStr); 
		// Stored sizes are clamped to at least 350x250. For example, a saved width of 200 loads as
		// 350, while 900 stays 900.
		initialSize.width = (newWidth < 350) ? 
		    350 : newWidth;
	    }

	    tempStr = optionsInfo.getOption("height");
            if (tempStr != null) {
	    	int newHeight = Integer.parseInt(tempStr); 
		initialSize.height = (newHeight < 250) ? 
		    250 : newHeight;
	    }

	    tempStr = optionsInfo.getOption("xpos");
            if (tempStr != null) 
		initialPosition.x = Integer.parseInt(tempStr);

	    tempStr = optionsInfo.getOption("ypos");
            if (tempStr != null) 
		initialPosition.y = Integer.parseInt(tempStr);
	    
                               //Version check
                               ///////////////

	    tempStr = optionsInfo.getOption("lastSend");
	    if (tempStr != null) 
		lastSend = tempStr;
	    tempStr = optionsInfo.getOption("sendInterval");
	    if (tempStr != null) 
		sendInterval = tempStr;
	    // userTime is kept in seconds, not milliseconds. For example, 1,700,000,000,000 ms is
	    // stored as 1,700,000,000. When the option is absent, the current time becomes the value.
	    tempStr = optionsInfo.getOption("userTime");
	    if (tempStr != null) 
		userTime = new Long(Long.parseLong(tempStr));
	    else
		userTime = new Long(Calendar.getInstance().getTimeInMillis()/1000);
//lastSend is allowed to be null
        }
        // Styles, recognized functions and allowed foreign attributes are read even when
        // optionsInfo is null.
        StylesManager.readStyles();

        FunctionsRecognizedDialog.readFunctionsFromFile();

        ForeignAttributes.readAllowedAttributes();
    }

    /**
     * Sets the preferences for a new preference file.
     */
    protected void writeExportOptions() 
    {
        // With a null optionsInfo nothing is written to the preference file, but styles and
        // functions are still saved.
        if (optionsInfo != null)
        {
                               // color preferences
            optionsInfo.setOption("bgcolor", bgcolorString);
            optionsInfo.setOption("fgcolor", fgcolorString); 

                               // toolbar preferences
            optionsInfo.setOption("toolbarLabel", 
				  editorPanel.getDesignViewToolbarLabel());
            optionsInfo.setOption("toolbardir", toolbarDirectory);
            Vector labels = editorPanel.getToolbarLabels();
            // numLabels and the label/config pairs are written only when at least one toolbar
            // label exists. An empty list writes none of these keys.
            if (labels.size() > 0) 
            {
                optionsInfo.setOption("numLabels", "" + labels.size());
                for (int i = 0; i < labels.size(); i++) 
                {
                    String label = (String)labels.elementAt(i);
                    String config = editorPanel.getToolbarConfigFile(label);
                    optionsInfo.setOption("label" + i, label);
                    optionsInfo.setOption("config" + i, config);
                }
            }
            // The view at close time is saved, so the next frame opens in the same view through
            // currentView.
            optionsInfo.setOption("currentView", "" + editorPanel.getCurrentView());

                               // editing preferences
            optionsInfo.setOption("spacebar", "" + spacebarBehavior);
            optionsInfo.setOption("rulerEnabled", "" + rulerEnabled);
            optionsInfo.setOption("rulerUnit", rulerUnit);

            optionsInfo.setOption("autostretchy", "" + autoStretchy);
            optionsInfo.setOption("autoitalics", "" + autoItalics);
            optionsInfo.setOption("upperGreekNormal", "" + greekNormal);
            optionsInfo.setOption("autofunctions", "" + autoFunctions);
            optionsInfo.setOption("ddDoubleStruck", "" + ddDoubleStruck);

            optionsInfo.setOption("displayNonMMLTags", "" + displayNonMML);
            optionsInfo.setOption("nonMMLDisplayTypes", "" + nonMMLDisplayTypes);
            optionsInfo.setOption("displayNonMMLWarning", "" + showForeignMarkupWarning);

            // The zoom index is taken from the panel, so zoom changes made in the editor persist
            // even though zoomIndex itself is never updated.
            optionsInfo.setOption("zoomIndex", "" + editorPanel.getZoomIndex());

            if (HelpInfo.getHelpURL() != null) 
            {
		optionsInfo.setOption("helpURL", HelpInfo.getHelpURL());
            }
            if (HelpInfo.getHelpExecutable() != null) 
            {
		optionsInfo.setOption("helpExe", HelpInfo.getHelpExecutable());
            }

                               // size and position
            optionsInfo.setOption("width", "" + initialSize.width);
            optionsInfo.setOption("height", "" + initialSize.height);
            optionsInfo.setOption("xpos", "" + initialPosition.x);
            optionsInfo.setOption("ypos", "" + initialPosition.y);

            //Version check
            
            if (lastSend != null)
                optionsInfo.setOption("lastSend", lastSend);
            else {
                // When no lastSend was read, today's date in yyyy-MM-dd form is written, and
                // sendInterval falls back to "30".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                optionsInfo.setOption("lastSend", sdf.format(Calendar.getInstance().getTime()));
            }
            if (sendInterval != null)
                optionsInfo.setOption("sendInterval", sendInterval);
            else
                optionsInfo.setOption("sendInterval", "30");
            if (userTime != null)
                optionsInfo.setOption("userTime", userTime.toString());
            else
                optionsInfo.setOption("userTime", new Long(Calendar.getInstance().getTimeInMillis()/1000).toString());
            

            // A failed write only shows a dialog. The styles and functions files below are still
            // written, and each failure gets its own dialog.
            if (optionsInfo.writeOptions() == false)
                showErrorMessage("Can\'t save preference file: " + optionsInfo.getFile());
        }
        if (!StylesManager.writeStyles(this))
        {
            showErrorMessage("Can\'t save styles file: " + StylesManager.getStylesFilePath());
        }
        if (!FunctionsRecognizedDialog.writeFunctions(this))
        {
            showErrorMessage("Can\'t save functions file: " + 
			     FunctionsRecognizedDialog.getFunctionsFilePath());
        }
    }

    /**
     * Converts the MathML represented in the Structure Editor GUI to an image
     * according to the parameters.
     *
     * @return the equation image, or null if not licensed correctly
     */
    public Image getEquationImage(int width, int height, String format,
				  String foreColor, String backColor,
				  String fontName, int fontSize, int dpi, int scale,
				  int alignment)
    {
        // don't send an image if not licensed correctly
        if (callbackInfo == NO_LICENSE) 
	{
            return null;
        }

	return editorPanel.getEquationImage(width, height, format,
					    foreColor, backColor,
					    fontName, fontSize, dpi, scale,
					    alignment);
    }

    /**
     * Returns the formatted MathML content represented in the Structure
     * Editor GUI according to the formatting parameters.
     *
     * @param tagBehavior 1 to request the full heading
     * @return the MathML content, or an empty string if not licensed
     * correctly
     */
    public String getFormattedMathML(int selectStart, int selectEnd,
				     int tagBehavior, String encoding,
				     int indentLevel) 
    {
        // don't return MathML if not licensed correctly
        if (callbackInfo == NO_LICENSE) 
	{
            return "";
        }

	return editorPanel.getFormattedMathML(
	    selectStart, selectEnd, tagBehavior == 1,
	    encoding, indentLevel);
    }

    /**
     * Sets the source MathML represented in the Structure Editor
     * GUI.
     *
     * @param mathMLString to be loaded in the current view of the
     * structure editor; an error dialog is shown if it is rejected
     */
    public void setMathML(String mathMLString) 
    {
        // don't set the MathML if not licensed correctly
        if (callbackInfo == NO_LICENSE)  return;
	
	boolean valid = false;
	// The MathML is loaded into whichever view is current. A view value other than 0 or 1 leaves
	// valid false and shows the error dialog.
	if (editorPanel.getCurrentView() == EditorPanel.DESIGN_VIEW) {
	    valid = editorPanel.initDesignViewMathML(mathMLString);
	} else if (editorPanel.getCurrentView() == EditorPanel.SOURCE_VIEW) {
	    valid =  editorPanel.initSourceViewMathML(mathMLString);
	}
	if (!valid) {
	    showErrorMessage("The source is invalid MathML.");
	}
    }

    /**
     * Returns the status of this Structure Editor for events
     * like OK and Cancel occurring.
     *
     * @return integer indicating callback event information
     */
    public int getCallbackInfo() 
    {
	return callbackInfo;
    }

    /**
     * Sets this Structure Editor callback status.
     */
    public void setCallbackInfo(int statusCallback) 
    {
	callbackInfo = statusCallback;
    }

    /**
     * Returns the preferred width of the equation at the given
     * font size.
     *
     * @param fontSize font size in screen points
     * @return the preferred width
     */
    public int getPreferredWidthAt(int fontSize)
    {
	// The screen font size is converted to internal units before the panel measures the equation.
	// The height and ascent getters below do the same.
	return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(fontSize));
    }

    /**
     * Returns the preferred height of the equation at the given
     * font size.
     *
     * @param fontSize font size in screen points
     * @return the preferred height
     */
    public int getPreferredHeightAt(int fontSize)
    {
	return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(fontSize));
    }

    /**
     * Returns the preferred ascent of the equation at the given
     * font size.
     *
     * @param fontSize font size in screen points
     * @return the preferred ascent
     */
    public int getPreferredAscentAt(int fontSize)
    {
	return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(fontSize));
    }

    /**
     * Accessor method to retrieve the background color in a WebEQ
     * string format (e.g. #00ff00).
     *
     * @return the background color as a 6-digit hexadecimal webeq value
     */
    public String getBackgroundColor() 
    {
	return bgcolorString;
    }

    /**
     * Accessor method to retrieve the foreground color in a WebEQ
     * string format (e.g. #00ff00).
     *
     * @return the foreground color as a 6-digit hexadecimal webeq
     * value
     */
    public String getForegroundColor() 
    {
	return fgcolorString;
    }

    /**
     * Accessor method that returns the size of the MathFlow Editor
     * window upon closure (for possible next show).
     *
     * @return the initial size of the editor
     */
    public Dimension getInitialSize()
    {
        return initialSize;
    }

    /**
     * Accessor method for the initial size of the window of the
     * MathFlow Editor.
     * This method should be used before showing the
     * editor, in order to set the size of the window.
     *
     * @param newSize is the value of the size to set
     */
    public void setInitialSize(Dimension newSize)
    {
        initialSize = newSize;
    }
    
    /**
     * Accessor method that returns the location of the top left
     * corner of the MathFlow Editor window upon closure (for possible
     * next show).
     *
     * @return the initial location of the editor
     */
    public Point getInitialPosition()
    {
        return initialPosition;
    }

    /**
     * Accessor method for the location of the top left corner of
     * the MathFlow Editor window.
     * This method should be used before
     * showing the editor, in order to set its position on the screen.
     *
     * @param newPosition is the value of the screen position to set
     */
    public void setInitialPosition(Point newPosition)
    {
        initialPosition = newPosition;
    }

    /*
     * Clears the undo buffer and disables the undo menu.
     */
    protected void clearUndoStack()
    {
	// The null check lets this method be called before initUI() has created the panel.
	if (editorPanel != null) {
	    editorPanel.eqClearUndoInfo();
	    editorPanel.disableUndoMenu();
	}
    }

    /**
     * Displays the given message as an error dialog.
     *
     * @param message is a String displayed in the error dialog
     */
    protected void showErrorMessage(String message)
    {
	JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Displays the About Box window centered over the frame.
     * This method can be overriden if
     * the developer wants to use its own About Box window.
     */
    protected void showAboutBox()
    {
	// The about box is created once and then reused on every later call.
	if (aboutBox == null) {
	    aboutBox = new StructureEditorAboutBox(this);
	}
	Rectangle eframe = this.getBounds();
	Rectangle aframe = aboutBox.getBounds();
	// Centers the about box over the frame. For example, a frame at x=100 with width 800 and a box
	// of width 400 gives x = 100 + (800-400)/2 = 300. The same is done vertically.
	aboutBox.setLocation(eframe.x+(eframe.width-aframe.width)/2,
			     eframe.y+(eframe.height-aframe.height)/2);
	aboutBox.show();
    }

    /**
     * Builds the frame icon from the embedded GIF data and waits
     * until it is loaded.
     */
    private Image loadImageFromData()
    {
	GIFData idata = new GIFData();
	idata.setInts(imageData,numBytes);
	Image newImage = idata.getImage();

	try {
	    // The call blocks until the icon is loaded. An interruption is ignored, and the image is
	    // returned in whatever state it has reached.
	    MediaTracker tracker = new MediaTracker(this);
	    tracker.addImage(newImage,0);
	    tracker.waitForID(0);
	} catch (InterruptedException e) {}
	return newImage;
    }

    /**
     * Runs the version check and remembers the new last send value.
     */
    protected void versionCheck()
    {
	VersionCheck.setDS_Product("MATHFLOWSDK");
	VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
	// Only the first three letters of the OS name are sent in upper case, e.g. "windows xp"
	// becomes "WIN". A name shorter than three characters throws StringIndexOutOfBoundsException.
	// userTime must be non-null here, which readExportOptions() ensures whenever optionsInfo was
	// present.
	VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0,3));
	VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
	VersionCheck.setDS_UserTime(userTime.toString());
	VersionCheck.setLastSend(lastSend);
	VersionCheck.setSendInterval(sendInterval);
	String newSend = VersionCheck.versionCheck(lastSend, sendInterval);
	// lastSend changes only when the check returns a new value, and writeExportOptions() then
	// persists it.
	if (newSend != null) lastSend = newSend;
    }

    /*
     * Adds a custom toolbar to the MathFlow Editor.
     *
     * @param configFile is the path of the toolbar configuration file.
     */
    protected void addCustomToolbar(String configFile)
    {
        // Every call registers under the same label, "custom".
        editorPanel.addToolbarLabel("custom", configFile);
    }

    /**
     * Returns true if the equation has been modified.
     *
     * @return true if edited
     */
    protected boolean isEquationTainted()
    {
	return editorPanel.isTainted();
    }

    /**
     * Returns the point size of the equation font according to
     * the current scaling factors of the MathFlow Editor
     *
     * @return the size of the equation font in points
     */
    protected int getEquationPointSize()
    {
	return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
    }

    /**
     * Sets the point size of the equation font according to
     * the current scaling factors of the MathFlow Editor
     *
     * @param pointSize is the point size of the equation font
     */
    protected void setEquationPointSize(int pointSize)
    {
	// The point size is converted the opposite way from getEquationPointSize(), from screen to
	// internal units.
	int scaledPointSize = BoxUtilities.screenToInternalDPI(pointSize);
	editorPanel.setPointSize(scaledPointSize);
    }

    /**
     * Loads up the equation corresponding to an XML file.
     *
     * @param eqFile is the path of the file to load
     * @return the load status returned by the editor panel
     */
    protected int loadEquationFromFile(String eqFile)
    {
	return editorPanel.loadEquation(eqFile);
    }

                               // Frame listener internal classes
                               //////////////////////////////////
    private static class EFCAdapter extends ComponentAdapter
    {
	private final StructureEditorFrame frame;

	private EFCAdapter(StructureEditorFrame frame)
	{
	    this.frame = frame;
	}

	public void componentResized(ComponentEvent e) 
	{
	    // Repaints and submenu hiding happen only while the editor panel is visible.
	    if (frame.editorPanel.isVisible()) {
		frame.editorPanel.repaintAll();
	    }
	}
	
	/**
	 * Open toolbar submenus are hidden when the frame moves, just as they are when the mouse
	 * enters the frame (see the mouse listener in initUI()).
	 */
	public void componentMoved(ComponentEvent e) 
	{
	    if (frame.editorPanel.isVisible()) {
		frame.editorPanel.hideToolbarSubMenus();
	    }
	}
    }

    private static class EFWAdapter extends WindowAdapter
    {
	private final StructureEditorFrame frame;

	private EFWAdapter(StructureEditorFrame frame)
	{
	    this.frame = frame;
	}

	public void windowClosing(WindowEvent evt)
	{
	    frame.fromWindowClose = true;
	    // Closing the window counts as OK or Cancel depending on the configuration. Either way
	    // fromWindowClose is set first.
	    if (frame.configInfo.treatWindowClosingAsOK()) {
		frame.okButtonActionPerformed();
	    } else {
		frame.cancelButtonActionPerformed();
	    }
	}
	public void windowActivated(WindowEvent evt)
	{
	    frame.editorPanel.renewFocus();
	}
    }

}
