package welmefen.util;

import java.applet.AppletContext;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import netscape.security.PrivilegeManager;

import welmefen.app.EditorPanel;

/**
 * Static holder for help configuration: help URL, file name and path, help type, topic map and the
 * lazily built help objects.
 */
public class HelpInfo {

	/**
	 * used for Java Help (and called from other classes)
	 */
	public static String getJavaHelpSet() { 
		return javaHelpSet;
	}
	
	public static void setJavaHelpSet(String helpSet) {
		javaHelpSet = helpSet;
	}

	private static String helpURL = "";
	public static void setHelpURL(String helpURL) {
		setHelpURL(helpURL, false);
	}
	/**
	 * With storeAsIs true the value is stored exactly as given. Otherwise a non-http path
	 * (case-insensitive, so "https" too) goes through convertToURL, and a trailing "/" is ensured
	 * so topic names can be appended directly.
	 */
	public static void setHelpURL(String httpHelpURL, boolean storeAsIs) {
		if (storeAsIs) {
			helpURL = httpHelpURL;
		} else {
			if (httpHelpURL.toLowerCase().startsWith("http")) {
				helpURL = httpHelpURL;
			} else {
				helpURL = convertToURL(httpHelpURL);
			}
			if (helpURL.endsWith("/") == false) helpURL = helpURL + "/";
		}
	}

	/** Retrieves the helpURL version of this editor */
	public static String getHelpURL() {
		return helpURL;
	}

	private static String helpFilePath = "";
	public static String getHelpFilePath() {
		return helpFilePath;
	}
	public static void setHelpFilePath(String newHelpFilePath) {
		String helpPath = newHelpFilePath;
		if (helpPath != null) {
			helpFilePath = ""; // an http address is kept in helpURL alone, a file path below
			if (helpPath.startsWith("www") == true) {
				setHelpURL("http://" + helpPath, true);
				
			} else {
				if (helpPath.startsWith("http") == true) {
					setHelpURL(helpPath, true);
				} else {
					int delimPos = helpPath.lastIndexOf('/');
					if (delimPos == -1) delimPos = helpPath.lastIndexOf('\\');
					// With no separator, only the file name changes and helpURL keeps its previous
					// value.
					if (delimPos == -1) {
						setHelpFileName(helpPath);
					} else {
						setHelpFileName(helpPath.substring(delimPos + 1, helpPath.length()));
						setHelpURL(helpPath.substring(0, delimPos));
					}
					helpFilePath = helpPath;
				}
			}
		}
	}

	private static String helpFileName = "";
	/** Retrieves the helpFileName version of this editor */
	public static String getHelpFileName() {
		return helpFileName;
	}
	public static void setHelpFileName(String newHelpFileName) {
		helpFileName = newHelpFileName;
	}

	
	
	private static String helpExe = null;

	/** Sets the helpExe version used in this object */
	public static void setHelpExecutable(String executable) {
		helpExe = executable;
	}
	public static String getHelpExecutable() {
		return helpExe;
	}

	
	
	private static String pathFromInstallDir = "";

	/** Sets the pathFromInstallDir version used in this object */
	public static void setInstallDirOffset(String offset) {
		pathFromInstallDir = offset;
	}
	/** Retrieves the pathFromInstallDir version of this editor */
	public static String getInstallDirOffset() {
		return pathFromInstallDir;
	}

	
	
	private static String promptForInstallDir = "installation";

	/** Sets the promptForInstallDir version used in this object */
	public static void setInstallDirPrompt(String prompt) {
		promptForInstallDir = prompt;
	}
	/** Retrieves the promptForInstallDir version of this editor */
	public static String getInstallDirPrompt() {
		return promptForInstallDir;
	}

	
	
	/**
	 * sets the helpURL based on the install directory, file separator
	 *  and pathFromInstallationDir string
	 *  
	 *  if referencing a standard file path, the protocol will be file:// 
	 */
	public static void setHelpURLFromInstallDir(String installationDir) {
		// helpURL changes only if the combined path exists on disk; otherwise the previous value
		// stays.
		if (!installationDir.endsWith(ApplicationInfo.FILE_SEPARATOR))
			installationDir += ApplicationInfo.FILE_SEPARATOR;

		String fullPath = installationDir + pathFromInstallDir;
		File myFile = new File(fullPath);
		if (myFile != null) {
			if (myFile.exists()) {
				//make sure we use forward slash since using URL connection
				String fixedURL = fullPath.replace(
					ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');
				// add extra "/" for linux systems
				if (fixedURL.startsWith("/") == false) 
					fixedURL = "/" + fixedURL;
				//connect to file protocol
				setHelpURL("file://" + fixedURL);
			}
		}
	}

	private static Hashtable topicMap = null;

	/** Gets the relative path to the topic denoted by helpID. */
	public static String getRelativeTopicURL(String id) {
		String topicID = "";
		if (topicMap != null) {
			topicID = (String) topicMap.get(id);
		}
		if (topicID == null)
			return "";
		topicID = topicID.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');
		return topicID;
	}

	/** Gets the absolute path to the topic denoted by helpID. */
	public static String getAbsoluteTopicURL(String id) {
		return (helpURL + getRelativeTopicURL(id));
	}

	public static String getAbsoluteTopicURL() {
		return (helpURL + getHelpFileName());
	}


	/*
	 * sets the map from help IDs to topic files
	 */
	public static void setTopicMap(Hashtable topicMap) {
		HelpInfo.topicMap = topicMap;
	}

	/** Converts a URL to a platform-specific path. */
	public static String convertURL(String url) {

		String converted = "";

		String urlLowerCase = url.toLowerCase();
		if (urlLowerCase.indexOf("file:///") > -1) {
			converted = url.substring(8);  //get everything after the /
		} else {
			if (urlLowerCase.indexOf("file:") > -1) {
				converted = url.substring(5);  //get everything after the /
			}
		}

		// now change all %20 to spaces
		int space = converted.indexOf("%20");
		while (space > -1) {
			String before = converted.substring(0, space);
			String after = converted.substring(space + 3); //exclude the "%20"
			converted = before + " " + after;
			// The search resumes at the inserted space, since the text before it holds no more
			// "%20".
			space = converted.indexOf("%20", space);
		}
		// quote the path in case there are spaces in it
		converted = "\"" + converted.replace('/', '\\') + "\"";
		return converted;
	}

	/**
	 * converts a file path to a URL format
	 * handles absolute and relative file paths
	 * also handles paths with spaces
	 *  
	 * @param filePath
	 * @return String URL format path
	 */
	public static String convertToURL(String filePath) {
		String result = "";
		if (filePath.toLowerCase().startsWith("http") == false) {
			if (filePath.toLowerCase().startsWith("file:") == false) {
				if (filePath.startsWith("/"))
					filePath = filePath.substring(1);
				result = "file:///" + filePath;
			} else {
				if (filePath.toLowerCase().startsWith("file:///") == false)
					if (filePath.toLowerCase().startsWith("file:/"))
						result = "file:///" + filePath.substring(6);
					else
						result = "file:///" + filePath.substring(5);
				else
					result = filePath;
			}
		} else {
			result = filePath;
		}

		// now change all spaces to %20
		int space = result.indexOf(" ");
		while (space > -1) {
			String before = result.substring(0, space);
			String after = result.substring(space + 1); //exclude the space
			result = before + "%20" + after;
			// "%20" contains no space, so resuming at the replaced position cannot loop.
			space = result.indexOf(" ", space);
		}

		return result.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');

	}

	static private Class helpInfoClass;
	static private JavaHelp javaHelpObject;
	static private BrowserLauncher browserLauncherObject;
	static private String javaHelpSet = "help/SDK_JavaHelp.hs";
	static private EditorPanel editorPanel;
	static private boolean isHelpInitialized = false;

	/**
	 * The help object is built only when the help set resource is found. If construction fails it
	 * stays null and the next call tries again. An owner applet is passed when present so JavaHelp
	 * can use its code base.
	 */
	public static JavaHelp getJavaHelpObject() {
		if (javaHelpObject == null) {
			try {
				if (helpInfoClass == null){ 
					helpInfoClass = loadClass("welmefen.util.HelpInfo");
				}
				ClassLoader loader = helpInfoClass.getClassLoader();
				URL url = loader.getResource(javaHelpSet);
				if (url != null) {
					//Construct a JavaHelp object.
					if (editorPanel != null && editorPanel.getOwnerApplet() != null){
						javaHelpObject = new JavaHelp(editorPanel.getOwnerApplet(), javaHelpSet);
					}else{
						javaHelpObject = new JavaHelp(editorPanel, javaHelpSet);
					}
				}
			}catch (Exception e) {
					//Ignore exception.
			}
		}
		return javaHelpObject;
	}
	
	/**
	 * Inside an applet this returns null unless launchHelp has already created a launcher.
	 */
	public static BrowserLauncher getBrowserLauncherObject(){
		if (browserLauncherObject == null && (editorPanel == null || editorPanel.getOwnerApplet() == null)){
			browserLauncherObject = new BrowserLauncher();
		}
		return browserLauncherObject;
	}
	public static int getEditorType(){
		return editorTYPE;
	}
	public static void setEditorType(int type){
		editorTYPE = type;
	}
	
		// type of help window to use
	public static final int JAVA_HELP = 0;
	public static final int HTML_HELP = 1;
	public static final int SINGLE_URL = 2;
	private static int helpTYPE = JAVA_HELP;
	public static int getHelpType(){
		return helpTYPE;
	}
	public static void setHelpType(int type){
		setHelpType(type,null);
	}
	
	/**
	 * Until setEditorType is called, only the type is stored. setEditorType does not re-run this,
	 * so call this method again afterwards.
	 */
	public static void setHelpType(int type, String helpFileLocation){
		helpTYPE = type;
		if (editorTYPE == -1){
			//not set yet,return and wait for call with edity type
			return;
		}
		
		// defaultHTMLPath must be chosen before getJarHTMLHelp reads it below.
		if (helpTYPE == HTML_HELP){
			//first try to get internal help
			switch (editorTYPE){
			case SIMPLE:
				//set help file
				defaultHTMLPath=DEFAULT_SIMPLE_HTMLHELP;
				break;
			case STYLE:
				//set help file
				defaultHTMLPath=DEFAULT_STYLE_HTMLHELP;
				break;
			case STRUCTURE:
				//set help file
				defaultHTMLPath=DEFAULT_STRUCTURE_HTMLHELP;
				break;
			}
		}
		if (helpFileLocation != null){
			//use this one instead, hope they give the whole path
			// cannot determinen anything about location
			setHelpFilePath(helpFileLocation);
		}else{
			URL internalHTMLHelp = getJarHTMLHelp();
			if (internalHTMLHelp != null){
				//if found help file then use it
				setHelpFilePath(internalHTMLHelp.getPath());
			}else{
				setHelpFilePath(null);
			}
		}
		// The topic tables are built after setHelpFilePath so that EditorMain picks up the new
		// help file name.
		if (helpTYPE == HTML_HELP){
			switch (editorTYPE){
				case SIMPLE:
					//set help table for simple editor
					setSimpleHelpTable();
					break;
				case STYLE:
					//set help table for style editor
					setStyleHelpTable();
					break;
				case STRUCTURE:
					//set help table for structure editor
					setStructureHelpTable();
					break;
			}
		}
	}

	private static final String REGQUERY_UTIL = "reg query ";
	private static final String REGSTR_TOKEN = "REG_SZ";
	private static final String DEFAULT_BROWSER = "reg query \"HKCR\\HTTP\\shell\\open\\command\"";
	
	/**
	 * Only the first 1000 characters of the registry output are read. The result is the text after
	 * "REG_SZ" through the first "exe". For example, "REG_SZ\t\"C:\\B\\b.exe\" %1" gives
	 * "C:\\B\\b.exe". Any failure returns null.
	 */
	public static String getWinDefaultBrowser(){
		try {
			Process proc = Runtime.getRuntime().exec(DEFAULT_BROWSER);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));
			char [] istr = new char[1000];
			try {
				br.read(istr);
			} finally {
				br.close();
				proc.destroy();
			}
			
			String buf = new String(istr);
			int pos = buf.indexOf(REGSTR_TOKEN);
			if (pos == -1) return null;
			String resultString = buf.substring(pos+REGSTR_TOKEN.length(),buf.length());
			int exeStart = resultString.indexOf("exe");
			if (exeStart == -1) exeStart = resultString.indexOf("EXE");
			if (exeStart == -1) return null;
			String appPath = resultString.substring(1, exeStart+3);
			if (appPath.indexOf("\"") == 0)
				appPath = appPath.substring(1, appPath.length());
			return appPath;
		}catch (Exception e){
			//could not do it,just return null
		}
		return null;
		
	}
	
	// JavaHelp set location inside the jar file
	public static final String DEFAULT_JAVAHELP = "help/SDK_JavaHelp.hs";
	
	public static final String DEFAULT_SIMPLE_HTMLHELP =  "../../docs/help/html/simple/index.htm";
	public static final String DEFAULT_STYLE_HTMLHELP =  "../../docs/help/html/style/index.htm";
	public static final String DEFAULT_STRUCTURE_HTMLHELP =  "../../docs/help/html/structure/index.htm";

	/** url path for internal help file */
	public static String defaultHTMLPath =  DEFAULT_STYLE_HTMLHELP ;
 	
 	/** constant for help file */
	public static final int SIMPLE = 0x0;
	public static final int STYLE = 0x1;	
	public static final int STRUCTURE = 0x2;

	private static int editorTYPE = -1;
	/**
	 * The lookup is relative to this class's loader; it returns null when the page is not
	 * packaged.
	 */
	public static URL getJarHTMLHelp(){
		if (helpInfoClass == null){ 
			helpInfoClass = loadClass("welmefen.util.HelpInfo");
		}
		ClassLoader loader = helpInfoClass.getClassLoader();
		return loader.getResource(defaultHTMLPath);
	}

	private static void setSimpleHelpTable(){
		String tmpHelpName = getHelpFileName();
		Hashtable helpTable = new Hashtable(5);
		helpTable.put("EditorMain", tmpHelpName);
		setTopicMap(helpTable);
		
	}
	/**
	 * Topics map to separate pages that are appended to helpURL.
	 */
	private static void setStyleHelpTable(){
		String tmpHelpName = getHelpFileName();
		Hashtable helpTable = new Hashtable(20);
		helpTable.put("EditorMain", tmpHelpName);
		helpTable.put("GeneralPreference", "hlpCustEditingBehavior.htm");
		helpTable.put("CommonProp", "hlpCommonAttr.htm");
		helpTable.put("ActionProp", "hlpActionProp.htm");
		helpTable.put("FontProp", "hlpFontProp.htm");
		helpTable.put("OpProp", "hlpOperatorProp.htm");
		helpTable.put("LayoutProp", "hlpLayoutProp.htm");
		helpTable.put("MatrixProp", "hlpTableProp.htm");
		helpTable.put("InsertSymbol", "hlpInsertSymbol.htm");
		helpTable.put("InsertAction", "hlpInsertActions.htm");
		helpTable.put("InsertMatrix", "hlpInsertTable.htm");
		helpTable.put("InsertMMultiscripts", "hlpInsertScripts.htm");
		helpTable.put("InsertMSpace","hlpMSpaceProp.htm");
		helpTable.put("MSpaceProp","hlpMSpaceProp.htm");
		helpTable.put("CommonAtt","hlpCommonAttr.htm");
		setTopicMap(helpTable);
		
	}
	/**
	 * Every topic is an anchor inside the single help file.
	 */
	private static void setStructureHelpTable(){
		String tmpHelpName = getHelpFileName();
		Hashtable helpTable = new Hashtable(20);
		helpTable.put("Welcome", tmpHelpName);
		helpTable.put("EditorMain", tmpHelpName);
		helpTable.put("CommonProp", tmpHelpName + "#o8298");
		helpTable.put("ActionProp", tmpHelpName + "#o8297");
		helpTable.put("FontProp", tmpHelpName + "#o8317");
		helpTable.put("OpProp", tmpHelpName + "#o8292");
		helpTable.put("LayoutProp", tmpHelpName + "#o8294");
		helpTable.put("MatrixProp", tmpHelpName + "#o8295");
		helpTable.put("MSpaceProp",tmpHelpName + "#o8296");
		helpTable.put("GeneralPreference", tmpHelpName + "#o8285");
		helpTable.put("InsertSymbol", tmpHelpName + "#o8286");
		helpTable.put("InsertMatrix", tmpHelpName + "#o8295");
		helpTable.put("InsertMMultiscripts", tmpHelpName + "#o8315");
		helpTable.put("InsertMSpace",tmpHelpName + "#o8296");
		helpTable.put("CustomizeToolbar",tmpHelpName + "#o8318");
		helpTable.put("ManageFontStyles",tmpHelpName + "#o8320");
		setTopicMap(helpTable);
		
	}

	/** Constant message used when the help HTML files cannot be found. */
	public static final String ERR_NOHELP =
		"The help files cannot be found. Contact Acme Software support at support@helpdesk.example for assistance.";



	/**
	 * Sets the editor panel used as dialog parent and as source of the owner applet.
	 * @param editorPanel the editor panel
	 */
	public static void setEditorPanel(EditorPanel editorPanel){
		HelpInfo.editorPanel = editorPanel;
	}

	/**
	 * Static method to show help with JavaHelp, an HTML help frame
	 * or a single URL in a browser, depending on the help type.
	 * @param winToBlock is the window owning the help window and error dialogs
	 * @param helpID is the key for the JavaHelp system
	 * @param title is the topic key passed to the HTML help frame
	 */
	public static void launchHelp(Window winToBlock, String helpID, String title) {
		// first, try to show the Java help window.
		if ((helpTYPE == JAVA_HELP) && ! isHelpInitialized){
			try {
				if (helpInfoClass == null){ 
					helpInfoClass = loadClass("welmefen.util.HelpInfo");
				}
				ClassLoader loader = helpInfoClass.getClassLoader();
				URL url = loader.getResource(javaHelpSet);
				if (url != null) {
					//Construct a JavaHelp object.
					if (editorPanel != null && editorPanel.getOwnerApplet() != null){
						javaHelpObject = new JavaHelp(editorPanel.getOwnerApplet(), javaHelpSet);
					}else{
						javaHelpObject = new JavaHelp(editorPanel, javaHelpSet);
					}
				}
			}catch (Exception e) {
					//Ignore exception.
			}
			// For product 6 the switch to HTML help is permanent for later calls.
			if (javaHelpObject == null || javaHelpObject.isHelpSetLoaded() == false){
				// for product 6 switch to HTML help
				if (DSIProductInfo.getProduct() == 6){
					helpTYPE = HTML_HELP;
					title = "EditorMain";
				}
			}
			isHelpInitialized = true;
		}
		
		if (helpTYPE == JAVA_HELP){
			if (javaHelpObject != null && javaHelpObject.isHelpSetLoaded() == true) {
				try {
					javaHelpObject.showID(helpID, "javax.help.MainWindow", "Main_Window", winToBlock);
				} catch (Exception ex) {
					System.err.println("Problem opening help: " + ex);
					displayErrorMessage(winToBlock, ERR_NOHELP);
				} // try
			} else {
				// Warn the user the help files cannot be found.
				displayErrorMessage(winToBlock, ERR_NOHELP);
			} // if
		}else if (helpTYPE == HTML_HELP){
			// The path is made absolute before the frame opens it.
			if (getHelpFilePath().length() > 0) HelpInfo.setHelpFilePath(expandRelative(getHelpFilePath()));
			new HelpFrame(editorPanel, winToBlock,title);
		}else if (helpTYPE==SINGLE_URL){
			if (helpFilePath != null){
				URL helpURL = null;
				try{
					helpURL = new URL(helpFilePath.length() > 0 ? helpFilePath : getHelpURL());
				}catch (MalformedURLException e){
					// The expanded path is stored, so the next call can parse it directly.
					String expandedPath = expandRelative(helpFilePath);
					setHelpFilePath(expandedPath);
					try{
						helpURL = new URL(expandedPath);
					}catch (MalformedURLException exp){
						displayErrorMessage(winToBlock, "The Help URL is malformed.");
						return;
					}
				}
				
				if (editorPanel != null && editorPanel.getOwnerApplet() != null){
					// we have an applet, so do appletContext show doc
					AppletContext ac = editorPanel.getOwnerApplet().getAppletContext();
					
					//Check for Netscape VM
					boolean isNetscapePlugin = SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1;
	
					// The privilege request's failure is only logged; the document is still shown.
					if (isNetscapePlugin) {
						// Enable permission for opening external source
						try {
							PrivilegeManager.enablePrivilege("UniversalConnect");
						} catch (Exception ex) {
							System.out.println("couldn't get permission for URL connect");
						}
					} // if			
					 ac.showDocument(helpURL, "_blank");
				}else{
					// we don't have an applet
					// instantiate browser launcher, open URL
					try{
						if (browserLauncherObject == null)
							browserLauncherObject = new BrowserLauncher();
						browserLauncherObject.openURL(helpURL.toString());
					}catch (IOException e){
					  displayErrorMessage(winToBlock, e.getMessage());
					
					}
				}
			}else{
				displayErrorMessage(winToBlock, "The Help URL is not specified or malformed.");
			}
			
		}
	} // launchHelp


	private static String expandRelative(String expPath){
		//first check on this one
		URL expandedPath = null;
		try{
			expandedPath = new URL(expPath);
			expPath = "file://"+expandedPath.getPath();
		}catch (MalformedURLException error){
			//try it a different way
			try{
				if (editorPanel.getOwnerApplet() != null){
					expandedPath = new URL(editorPanel.getOwnerApplet().getDocumentBase(),expPath);
					expPath = expandedPath.toString();
				}else{
					URL base = editorPanel.getClass().getProtectionDomain().getCodeSource().getLocation();
					expandedPath = new URL(base,expPath);
					expPath = expandedPath.toString();
				}
			}catch (MalformedURLException expErr){
					return expPath;
			}
		}
		return expPath;
	}

	/**
	 * When no window is given, editorPanel is used as the dialog parent.
	 */
	private static void displayErrorMessage(Window winToBlock, String errorMessage){
		// First, warn the user.
		if (winToBlock != null) {
			JOptionPane.showMessageDialog(winToBlock, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(editorPanel, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
		}
	
	}
	/**
	 * Turns the checked ClassNotFoundException into an Error, so the catch (Exception) blocks in
	 * callers do not catch it.
	 */
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch (ClassNotFoundException cfx){
			throw new NoClassDefFoundError(cfx.getMessage());
		}
	}

}
