/*
 * Keeps process-wide static settings for whichever product the program runs as, and pushes them
 * into the shared ApplicationInfo, HelpInfo, VersionInfo and ForeignAttributes state.
 * setVersionInfo takes a product code and runs that product's version setup, preference-directory
 * setup and help setup; the other static setters record install paths, license files, version
 * numbers and feature flags for other code to read. All state is static and unsynchronized, so
 * what callers see depends on call order. For example, epicCustomPath and xmetalVersion are read
 * while setVersionInfo runs, so they must be set before it is called for codes 3 and 4.
 */
package welmefen.util;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import welmefen.constants.InfoConstants;
import welmefen.editor.TemplateImageFactory;

public class DSIProductInfo
   implements InfoConstants
{
    /**
     * Cached Class object whose class loader setWebEQHelpInfo uses to find the HTML help resource;
     * filled lazily through classForName.
     */
    static Class dsiProductInfoClass;
    /**
     * Holds the code last passed to setVersionInfo; stays -1 until the first call.
     */
    private static int product = -1;
    public static String epicCustomPath = "";
    public static String charMapFile = "";
    /**
     * Starts at 0.0f; setEpicVersion also derives the Epic preference file name from it.
     */
    private static float epicVersion;
    private static boolean useJavaRendering = false;
    public static String xmetalCustomPath = "";
    /**
     * Appended to both XMetaL preference file names, so the default gives ".mfxmetalrc4.5" and
     * ".mfxmhostrc4.5".
     */
    private static float xmetalVersion = 4.5f;
    public static String xppInstallPath = "";
    public static final String MATHFLOW_EPIC_PREFFILE = ".mfeditorrc";
    public static final String MATHFLOW_XMETAL_PREFFILE = ".mfxmetalrc";
    public static final String MATHFLOW_XMETAL_HOST_PREFFILE = ".mfxmhostrc";
    public static final String MATHFLOW_XPP_PREFFILE = ".mfxpprc";
    public static final String WEBEQ_EDITOR_PREFFILE = ".editorrc";
    public static final String WEBEQ_PUBLISHER_PREFFILE = ".wizardrc";

    private static String licenseSource;
    private static String secondLicenseSource;
    private static boolean acsFeaturesEnabled = false;

    /**
     * Image attribute name, "altimg" by default; enabling ACS features switches it to "other".
     */
    private static String img_attr = "altimg";

    /**
     * Codes 1 and 2 run the same WebEQ setup and differ only in the preference file name. Codes 3
     * to 5 also turn on lax foreign-attribute parsing and use the JavaHelp set. Code 6 sets only
     * the version and uses the user home as preference directory. Any other code prints an error
     * and configures nothing else. VersionInfo is set first in each case because
     * setWebEQApplicationInfo reads VersionInfo.getVersion().
     */
    public static void setVersionInfo(int type, int with_without_AWT)
    {
        // Assigned before the switch, so getProduct returns the code as passed even when the
        // default branch runs.
        product = type;
        switch (type)
        {
            case 1 :
                VersionInfo.setWebEQVersionInfo(with_without_AWT);
                setWebEQApplicationInfo(with_without_AWT);
                HelpInfo.setHelpType(HelpInfo.HTML_HELP);
                setWebEQHelpInfo(with_without_AWT);
                ApplicationInfo.setPrefFileName(WEBEQ_EDITOR_PREFFILE);
                break;
            case 2 :
                VersionInfo.setWebEQVersionInfo(with_without_AWT);
                setWebEQApplicationInfo(with_without_AWT);
                HelpInfo.setHelpType(HelpInfo.HTML_HELP);
                setWebEQHelpInfo(with_without_AWT);
                ApplicationInfo.setPrefFileName(WEBEQ_PUBLISHER_PREFFILE);
                break;
            case 3 :
                VersionInfo.setMFEpicVersionInfo(with_without_AWT);

                // Builds the char map path from epicCustomPath, so that field must hold the Epic
                // directory before code 3 is applied.
                setMFEpicApplicationInfo(with_without_AWT);
                ForeignAttributes.setLaxAttributeParsing(true);
                HelpInfo.setHelpType(HelpInfo.JAVA_HELP);
                HelpInfo.setJavaHelpSet("MathFlow/MathFlow.hs");
                break;
            case 4 :
                VersionInfo.setMFXMetaLVersionInfo(with_without_AWT);
                setMFXMetaLApplicationInfo(with_without_AWT);
                ForeignAttributes.setLaxAttributeParsing(true);
                HelpInfo.setHelpType(HelpInfo.JAVA_HELP);
                HelpInfo.setJavaHelpSet("MathFlow/MathFlow.hs");
                break;
            case 5 :
                VersionInfo.setMFXppVersionInfo(with_without_AWT);
                setMFXppApplicationInfo(with_without_AWT);
                ForeignAttributes.setLaxAttributeParsing(true);
                HelpInfo.setHelpType(HelpInfo.JAVA_HELP);
                HelpInfo.setJavaHelpSet("MathFlow/MathFlow.hs");
                break;
            case 6 :
                VersionInfo.setMFSDKVersionInfo(with_without_AWT);
                // SDK preferences go straight into the user home, with no existence check or error
                // dialog.
                ApplicationInfo.setPrefDir(ApplicationInfo.USER_HOME);
                break;
            default :
                System.out.println("Error: No product name specified");
                type = -1;
        }
    }

    /**
     * Uses the user home as preference directory, or "" when it is null. A missing directory only
     * raises an error dialog; the path is set anyway. The preference file name is not set here;
     * setEpicVersion sets it. The char map path is the Epic directory plus a fixed suffix, e.g.
     * "/opt/epic" gives "/opt/epic/lib/mathflow/auxiliary/charmap.txt".
     */
    private static void setMFEpicApplicationInfo(int with_without_AWT)
    {
        String systemMFEpicPrefDir =
            ApplicationInfo.USER_HOME != null ? ApplicationInfo.USER_HOME : "";


        try
        {
            File dir = new File(systemMFEpicPrefDir);

            if (!dir.exists())
            {
                ErrorHandler e1 = new ErrorHandler(Color.lightGray);
                e1.print("Can't write to directory: " + systemMFEpicPrefDir);
                e1.show();
            }
            ApplicationInfo.setPrefDir(systemMFEpicPrefDir);
        }
        catch (Exception e)
        {
            // Any exception while checking the directory leaves an empty preference directory
            // instead of a partial setting.
            ApplicationInfo.setPrefDir("");
        }

        setCharMapFile(getEpicCustomDir() + "/lib/mathflow/auxiliary/charmap.txt");
    }

    /**
     * Same directory handling as the Epic setup, but it also names both preference files from the
     * current xmetalVersion. A later setXMVersion call does not rename them unless this runs
     * again.
     */
    private static void setMFXMetaLApplicationInfo(int with_without_AWT)
    {
        String systemMFXMetaLPrefDir =
            ApplicationInfo.USER_HOME != null ? ApplicationInfo.USER_HOME : "";

        try
        {
            File dir = new File(systemMFXMetaLPrefDir);

            if (!dir.exists())
            {
                ErrorHandler e1 = new ErrorHandler(Color.lightGray);
                e1.print("Can't write to directory: " + systemMFXMetaLPrefDir);
                e1.show();
            }
            ApplicationInfo.setPrefDir(systemMFXMetaLPrefDir);
            ApplicationInfo.setPrefFileName(MATHFLOW_XMETAL_PREFFILE + xmetalVersion);
            ApplicationInfo.setHostPrefFileName(MATHFLOW_XMETAL_HOST_PREFFILE + xmetalVersion);
        }
        catch (Exception e)
        {
            ApplicationInfo.setPrefDir("");
        }
    }

    /**
     * Same directory handling as the other MathFlow hosts, with the fixed ".mfxpprc" preference
     * file and no version suffix.
     */
    private static void setMFXppApplicationInfo(int with_without_AWT)
    {
        String systemMFXppPrefDir =
            ApplicationInfo.USER_HOME != null ? ApplicationInfo.USER_HOME : "";

        try
        {
            File dir = new File(systemMFXppPrefDir);

            if (!dir.exists())
            {
                ErrorHandler e1 = new ErrorHandler(Color.lightGray);
                e1.print("Can't write to directory: " + systemMFXppPrefDir);
                e1.show();
            }
            ApplicationInfo.setPrefDir(systemMFXppPrefDir);
            ApplicationInfo.setPrefFileName(MATHFLOW_XPP_PREFFILE);
        }
        catch (Exception e)
        {
            ApplicationInfo.setPrefDir("");
        }
    }

    // MathFlow Epic/XMetaL specific accessor methods...
    public static void setEpicCustomDir(String dir)
    {
        // Re-running the Epic setup right after storing the path rebuilds the char map path from
        // the new directory. It also sets the product to 3 and resets the version, preference and
        // help settings.
        epicCustomPath = dir;
        setVersionInfo(3, 0);
    }

    public static String getEpicCustomDir()
    {
        return epicCustomPath;
    }

    /**
     * Returns the requested directory with a trailing separator when a temporary file can be
     * created in it; otherwise returns SystemInfo.getTempDirectory(). An empty argument skips the
     * probe and returns the default. For example, "/work/tmp" comes back as "/work/tmp/" when
     * writable, and a message is printed before the default is used otherwise.
     */
    public static String getEpicTempDir(String temp_dir)
    {
        if (!temp_dir.equals(""))
        {

            // The separator is added before probing, so a successful result always ends with it;
            // the fallback value is returned as SystemInfo gives it.
            if (!temp_dir.endsWith(File.separator))
                temp_dir += File.separator;

            try
            {
                // createTempFile throws IOException when the directory is missing or not writable.
                // That is the signal to fall back; the probe file is deleted right away.
                File temp = File.createTempFile("test", "tmp", new File(temp_dir));
                temp.delete();
            }
            catch (IOException e)
            {
                System.out.print("The directory " + temp_dir + " cannot be" + " used for temporary files.\nWill revert to the default ");
                temp_dir = SystemInfo.getTempDirectory();
                System.out.println(temp_dir);
            }
        }
        else
        {
            temp_dir = SystemInfo.getTempDirectory();
        }
        return temp_dir;
    }

    public static void setXMetaLCustomDir(String dir)
    {
        xmetalCustomPath = dir;
    }

    public static String getXMetaLCustomDir()
    {
        
        return xmetalCustomPath;
    }

    public static void setXppInstallDir(String dir)
    {
        xppInstallPath = dir;
    }

    public static String getXppInstallDir()
    {
        return xppInstallPath;
    }

    /**
     * Derives a failover source only when none has been set, so calling setSecondLicenseSource
     * first keeps the explicit value. Later calls here change only the primary source.
     */
    public static void setLicenseSource(String source)
    {
        licenseSource = source;
        if (secondLicenseSource == null)
        {
            // "-failover" goes in front of the last dot, so "license.dat" gives
            // "license-failover.dat". With no dot, lastIndexOf returns -1 and substring(0, -1)
            // throws StringIndexOutOfBoundsException.
            int start = licenseSource.lastIndexOf('.');
            secondLicenseSource =
                licenseSource.substring(0, start) + "-failover" + licenseSource.substring(start);

        }
    }

    public static String getLicenseSource()
    {
        return licenseSource;
    }

    public static void setSecondLicenseSource(String source)
    {
        secondLicenseSource = source;
    }

    public static String getSecondLicenseSource()
    {
        return secondLicenseSource;
    }

    // Product checks...
    public static int getProduct()
    {

        return product;
    }

    public static boolean isMathFlowProduct()
    {
        // True only for codes 3, 4 and 5, the three MathFlow host products; WebEQ (1, 2) and SDK
        // (6) are excluded.
        return (
            product == 3
                || product == 4
                || product == 5);
    }

    public static void setCharMapFile(String fileName)
    {
        charMapFile = fileName;
    }

    public static String getCharMapFile()
    {
        return charMapFile;
    }

    //Mathflow epic specific
    public static void setEpicVersion(float version)
    {
        epicVersion = version;
        // The float is appended in Java's string form, so version 6 gives ".mfeditorrc6.0".
        ApplicationInfo.setPrefFileName(MATHFLOW_EPIC_PREFFILE + epicVersion);
    }

    public static float getEpicVersion()
    {
        return epicVersion;
    }

    public static void setJavaRendering(boolean value)
    {
        useJavaRendering = value;
    }

    public static boolean isJavaRendering()
    {
        return useJavaRendering;
    }

    public static void setXMVersion(String version)
    {
        // Text that does not parse is ignored and the previous value stays, 4.5 by default. A null
        // argument makes parseFloat throw NullPointerException, which this catch does not handle.
        try
        {
            xmetalVersion = Float.parseFloat(version);
        }
        catch (java.lang.NumberFormatException nfe)
        {
        }
    }

    public static float getXMVersion()
    {
        return xmetalVersion;
    }

    public static void setACSFeaturesEnabled(boolean b)
    {
        acsFeaturesEnabled = b;
        // Only enabling has side effects: the image attribute becomes "other" and template cues
        // are reset. Disabling clears the flag but leaves the attribute and cues as they were.
        if (acsFeaturesEnabled)
        {
   
            setImageFileAttr("other");
            TemplateImageFactory.resetCuesForACS();
        }
    }

    public static boolean isACSFeaturesEnabled()
    {

        return acsFeaturesEnabled;
    }

    public static void setImageFileAttr(String str)
    {
        img_attr = str;
    }

    public static String getImageFileAttr()
    {
        return img_attr;
    }

    // WebEQ specific
    private static void setWebEQApplicationInfo(int with_without_AWT)
    {
        // Without JAVA_HOME the root stays "" and becomes just the separator, so preferences land
        // in "/preferences/<user>".
        String systemWebEQPrefDir = "";
        String javaHome = ApplicationInfo.JAVA_HOME;

        if (javaHome != null)
        {
            // Marker "<version><separator>jre" is looked for in the lowercased JAVA_HOME, so a
            // version string with capitals never matches. For version "v" and JAVA_HOME
            // "/opt/v/jre", offset is 5 and the root becomes "/opt/v"; with no match, the user
            // home is used.
            String affix =
                VersionInfo.getVersion()
                    + ApplicationInfo.FILE_SEPARATOR
                    + "jre";
            int offset = javaHome.toLowerCase().indexOf(affix);

            if (offset > -1)
                systemWebEQPrefDir =
                    (new StringBuffer())
                        .append(javaHome.substring(0, offset))
                        .append(VersionInfo.getVersion())
                        .toString();
            else
                systemWebEQPrefDir = ApplicationInfo.USER_HOME;
        }

        // Guarantees a trailing separator so the "preferences" segment appended below joins as a
        // separate path component.
        if (!systemWebEQPrefDir.endsWith(ApplicationInfo.FILE_SEPARATOR))
            systemWebEQPrefDir =
                (new StringBuffer())
                    .append(systemWebEQPrefDir)
                    .append(ApplicationInfo.FILE_SEPARATOR)
                    .toString();

        try
        {
            File dir =
                new File(
                    systemWebEQPrefDir
                        + "preferences"
                        + ApplicationInfo.FILE_SEPARATOR
                        + ApplicationInfo.USER_NAME);

            // mkdirs also creates missing parent folders. If creation fails, only a dialog is
            // shown, and the preference directory is still set to that path.
            if (!dir.exists() && !dir.mkdirs())
            {
                ErrorHandler e1 = new ErrorHandler(Color.lightGray);
                e1.print("Can't create directory: " + dir.getAbsolutePath());
                e1.show();
            }
            ApplicationInfo.setPrefDir(
                systemWebEQPrefDir
                    + "preferences"
                    + ApplicationInfo.FILE_SEPARATOR
                    + ApplicationInfo.USER_NAME);
        }
        catch (Exception e)
        {
            ApplicationInfo.setPrefDir("");
        }
    }

    /**
     * Installs the Epic topic map, which maps help keys to pages with anchors, and then looks for
     * docs next to the Java install. The path before the first "bin" found anywhere in JAVA_HOME
     * gets "custom/lib/mathflow/docs" added; e.g. "/epic/bin/java" gives
     * "/epic/custom/lib/mathflow/docs". It becomes the help URL only if it exists.
     */
    private static void setMFEpicHelpInfo(int with_without_AWT)
    {
        Hashtable topicMap = new Hashtable(20);

        topicMap.put("Welcome", "welcome.html");
        topicMap.put("EditorMain", "programs/Editor/main.html");
        topicMap.put("CommonProp", "programs/Editor/properties.html#PropertiesCommon");
        topicMap.put("ActionProp", "programs/Editor/properties.html#PropertiesAction");
        topicMap.put("FontProp", "programs/Editor/properties.html#PropertiesFont");
        topicMap.put("OpProp", "programs/Editor/properties.html#PropertiesOp");
        topicMap.put("LayoutProp", "programs/Editor/properties.html#PropertiesLayout");
        topicMap.put("MatrixProp", "programs/Editor/properties.html#PropertiesTable");
        topicMap.put("MSpaceProp", "programs/Editor/properties.html#PropertiesMspace");
        topicMap.put("GeneralPreference", "programs/Editor/preferences.html");
        topicMap.put("InsertSymbol", "programs/Editor/insert.html#InsertSymbol");
        topicMap.put("InsertMatrix", "programs/Editor/insert.html#InsertTable");
        topicMap.put("InsertMMultiscripts", "programs/Editor/insert.html#InsertMultiscripts");
        topicMap.put("InsertMSpace", "programs/Editor/insert.html#InsertMspace");
        topicMap.put("InsertMPhantom", "programs/Editor/insert.html#InsertMphantom");
        topicMap.put("CustomizeToolbar", "programs/Editor/toolbar.html#CustomizeToolbar");
        topicMap.put("ManageFontStyles", "programs/Editor/fontstyles.html");

        HelpInfo.setTopicMap(topicMap);
        HelpInfo.setInstallDirOffset("");
        HelpInfo.setInstallDirPrompt("docs");

        if (ApplicationInfo.JAVA_HOME != "")
        {
            String path = ApplicationInfo.JAVA_HOME;
            int offset = path.toLowerCase().indexOf("bin");

            if (offset > -1)
            {
                String docsPath =
                    path.substring(0, offset) + "custom/lib/mathflow/docs";
                File bdir = new File(docsPath);

                if (bdir != null && bdir.exists())
                    HelpInfo.setHelpURL(docsPath);
            }
        }
    }

    /**
     * Same topic map as Epic, minus "ManageFontStyles". A help URL that is already set is kept;
     * otherwise "<XMetaL custom dir>/MathFlow/docs" is used if it exists. This relies on
     * setXMetaLCustomDir having been called first.
     */
    private static void setMFXMetaLHelpInfo(int with_without_AWT)
    {
        Hashtable topicMap = new Hashtable(20);
        topicMap.put("Welcome", "welcome.html");
        topicMap.put("EditorMain", "programs/Editor/main.html");
        topicMap.put("CommonProp", "programs/Editor/properties.html#PropertiesCommon");
        topicMap.put("ActionProp", "programs/Editor/properties.html#PropertiesAction");
        topicMap.put("FontProp", "programs/Editor/properties.html#PropertiesFont");
        topicMap.put("OpProp", "programs/Editor/properties.html#PropertiesOp");
        topicMap.put("LayoutProp", "programs/Editor/properties.html#PropertiesLayout");
        topicMap.put("MatrixProp", "programs/Editor/properties.html#PropertiesTable");
        topicMap.put("MSpaceProp", "programs/Editor/properties.html#PropertiesMspace");
        topicMap.put("GeneralPreference", "programs/Editor/preferences.html");
        topicMap.put("InsertSymbol", "programs/Editor/insert.html#InsertSymbol");
        topicMap.put("InsertMatrix", "programs/Editor/insert.html#InsertTable");
        topicMap.put("InsertMMultiscripts", "programs/Editor/insert.html#InsertMultiscripts");
        topicMap.put("InsertMSpace", "programs/Editor/insert.html#InsertMspace");
        topicMap.put("InsertMPhantom", "programs/Editor/insert.html#InsertMphantom");
        topicMap.put("CustomizeToolbar", "programs/Editor/toolbar.html#CustomizeToolbar");

        HelpInfo.setTopicMap(topicMap);

        if (HelpInfo.getHelpURL() == null || HelpInfo.getHelpURL().equals(""))
        {
 
            String docsPath = getXMetaLCustomDir() + "/MathFlow/docs";
            File bdir = new File(docsPath);

            if (bdir != null && bdir.exists())
                HelpInfo.setHelpURL(docsPath);
        }
    }

    /**
     * Same topic map as XMetaL. When no help URL is set yet, it falls back to "<Xpp install
     * dir>/docs" if that exists. An empty install path gives the relative path "/docs".
     */
    private static void setMFXppHelpInfo(int with_without_AWT)
    {
        Hashtable topicMap = new Hashtable(20);

        topicMap.put("Welcome", "welcome.html");
        topicMap.put("EditorMain", "programs/Editor/main.html");
        topicMap.put("CommonProp", "programs/Editor/properties.html#PropertiesCommon");
        topicMap.put("ActionProp", "programs/Editor/properties.html#PropertiesAction");
        topicMap.put("FontProp", "programs/Editor/properties.html#PropertiesFont");
        topicMap.put("OpProp", "programs/Editor/properties.html#PropertiesOp");
        topicMap.put("LayoutProp", "programs/Editor/properties.html#PropertiesLayout");
        topicMap.put("MatrixProp", "programs/Editor/properties.html#PropertiesTable");
        topicMap.put("MSpaceProp", "programs/Editor/properties.html#PropertiesMspace");
        topicMap.put("GeneralPreference", "programs/Editor/preferences.html");
        topicMap.put("InsertSymbol", "programs/Editor/insert.html#InsertSymbol");
        topicMap.put("InsertMatrix", "programs/Editor/insert.html#InsertTable");
        topicMap.put("InsertMMultiscripts", "programs/Editor/insert.html#InsertMultiscripts");
        topicMap.put("InsertMSpace", "programs/Editor/insert.html#InsertMspace");
        topicMap.put("InsertMPhantom", "programs/Editor/insert.html#InsertMphantom");
        topicMap.put("CustomizeToolbar", "programs/Editor/toolbar.html#CustomizeToolbar");

        HelpInfo.setTopicMap(topicMap);

        if (HelpInfo.getHelpURL() == null || HelpInfo.getHelpURL().equals(""))
        {
            String docsPath = getXppInstallDir() + "/docs";
            File bdir = new File(docsPath);

            if (bdir != null && bdir.exists())
                HelpInfo.setHelpURL(docsPath);
        }
    }

    /**
     * WebEQ topics point to plain .htm pages split into Editor and Publisher groups, plus one
     * shared toolbar page. The help URL comes from a class-loader resource rather than a file path
     * built here.
     */
    private static void setWebEQHelpInfo(int with_without_AWT)
    {
        Hashtable topicMap = new Hashtable(20);

        // Editor help topics...
        topicMap.put("EditorMain", "Editor/index.htm");

        topicMap.put("CommonProp", "Editor/index-cp.htm");
        topicMap.put("ActionProp", "Editor/index-ap.htm");
        topicMap.put("FontProp", "Editor/index-fp.htm");
        topicMap.put("OpProp", "Editor/index-op.htm");
        topicMap.put("LayoutProp", "Editor/index-lp.htm");
        topicMap.put("MatrixProp", "Editor/index-mp.htm");
        topicMap.put("AppletOption", "Editor/index-aep.htm");
        topicMap.put("GeneralPreference", "Editor/index-tp.htm");
        topicMap.put("ImageOption", "Editor/index-iep.htm");
        topicMap.put("ImageTagOption", "Editor/index-itep.htm");

        topicMap.put("InsertSymbol", "Editor/index-insertS.htm");
        topicMap.put("InsertMatrix", "Editor/index-insertT.htm");
        topicMap.put("InsertMMultiscripts", "Editor/index-insertMulti.htm");
        topicMap.put("InsertMSpace", "Editor/index-insertMSpace.htm");
        topicMap.put("MSpaceProp", "Editor/index-msprops.htm");

        topicMap.put("MathMLExportOption", "Editor/index-mep.htm");

        // Publisher help topics...
        topicMap.put("PublisherMain", "Publisher/index.htm");
        topicMap.put("PublisherAppletOptions", "Publisher/index-mvo.htm");
        topicMap.put("PublisherGeneralOptions", "Publisher/index-ao.htm");
        topicMap.put("PublisherImageOptions", "Publisher/index-io.htm");
        topicMap.put("PublisherTranslationOptions", "Publisher/index-to.htm");

        topicMap.put("CustomizeToolbar", "programs/Editor/toolbar.html#CustomizeToolbar");

        HelpInfo.setTopicMap(topicMap);
        // Path of the help pages below the install root: "<version>/classes/welmefen/html" with
        // platform separators.
        HelpInfo.setInstallDirOffset(
            VersionInfo.getVersion()
                + ApplicationInfo.FILE_SEPARATOR
                + "classes"
                + ApplicationInfo.FILE_SEPARATOR
                + "welmefen"
                + ApplicationInfo.FILE_SEPARATOR
                + "html");
        HelpInfo.setInstallDirPrompt("installation");

        // Built with the platform separator, which is joined into the resource name passed to
        // getResource.
        String helpFilePath =
            "welmefen" + ApplicationInfo.FILE_SEPARATOR + "html";
        // Loaded on first use only; later calls reuse the cached Class.
        if (dsiProductInfoClass == null)
            dsiProductInfoClass =
                classForName("welmefen.util.DSIProductInfo");
        URL helpFile =
            dsiProductInfoClass.getClassLoader().getResource(helpFilePath);
        // When the resource is missing, the help URL is left as it was.
        if (helpFile != null)
            HelpInfo.setHelpURL(helpFile.getPath());

    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, keeping
     * the message, so the field initialisation above needs no try block.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
