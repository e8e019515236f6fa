/*
 * Checks MathFlow features out of and back into a license server through the licensing library,
 * keeping all state in static fields shared by one instance built when the class loads. The static
 * initializer reads the license source, and checkValidity builds a LicenseSource and one License
 * per recognized feature name; on failure the initializer sets a server-down or invalid-licenses
 * flag instead. checkOutLicense finds a feature's index in fl, may bind a per-feature port to
 * detect a second running copy, checks out one license and sets the matching has* flag;
 * checkInLicense and checkInLicenses undo this. reportStatus and getFeatureCounts query usage
 * counts for display.
 */
package welmefen.license;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FeatureUsage;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.FlexlmListException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.LicenseSource;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import welmefen.epic.MathFlowUtil;
import welmefen.util.ApplicationInfo;
import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorMessage;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * This class abstracts checkout/checkin of licenses used by MathFlow.
 */

public class MathFlowLicense {
    
    /**
     * Created as the last step of the static initializer, after the license source has been tried,
     * so it exists even when loading failed.
     */
    private static MathFlowLicense my_instance;
    
    /**
     * These names are not final and can be replaced through the setters, but fl is filtered
     * against the values present at class load, so later changes do not alter which features were
     * loaded.
     */
    public static String EDITOR_FEATURE = "Editor";
    public static String DRAFT_FEATURE = "DraftComposition";
    public static String EPS_FEATURE = "EPScomposition";
    public static String MP_FEATURE = "HTMLcomposition";
    public static String WORDEXCHANGE_FEATURE = "WordExchange";
    /**
     * Concatenated into invalidMsg once at class initialization, so setExpectedLicenseFile does
     * not change the text of that message.
     */
    protected static String EXPECTEDLICFILE = "telberen.lic";
    /**
     * Executable that setHostID runs when the preferences file holds no host id.
     */
    protected static String lmhostidcom = "resources/lmhostid.exe";
    /**
     * Linger applied to every checked-out feature except Editor, which always gets 0; setLinger
     * changes it for later checkouts.
     */
    private static int LINGER = 0;
    private static boolean debug = false;
        
    public static final String TITLE = "About MathFlow";
    public static final String COPYRIGHT = "Copyright © 2005 Example Vendor, Inc.  http://www.vendor.example\n";
    
    /**
     * Shown at most once per run, from either checkOutLicense or reportStatus, through the
     * warnExpiring and warnExpiringAlreadyShown pair.
     */
    private static final String expiringMsg =
        "Some features of your MathFlow license are about to expire\n" +
        "(check the \"About MathFlow\" window for details.)\n" +
        "Ask your system manager about getting a non-expiring one,\n" +
    	"or write to support@vendor.example for further assistance.";
    
    private static final String invalidMsg =
        "Your MathFlow license file seems to be missing or invalid.\n" +
        "It should be " + EXPECTEDLICFILE + "\n" +
    	"Ask your system manager about getting a MathFlow license,\n" +
    	"or write to support@vendor.example for further assistance.";

    private static final String noServerMsg =
        "MathFlow has encountered a problem getting your licenses.\n" +
        "It seems likely that the License Server is not running\n" +
    	"Consult with your System Administrator,\n" +
    	"or write to support@vendor.example for further assistance.";
    
    /**
     * Cache filled on the first successful getFeatureCounts call: row 0 holds feature names and
     * row 1 holds count strings. It is never refreshed afterwards.
     */
    public static String[][] featureCounts = null;
        
    //ports used to detect another running instance, one per feature index
    private final static int[] port = { 5783, 5784, 5785, 5786, 5787 };
    /**
     * Each slot holds the socket bound while the feature with the same index in fl is checked out.
     * There are five slots, while fl can hold up to seven names.
     */
    private static ServerSocket[] ssocket = new ServerSocket[port.length];
    /**
     * Value that every has* getter stores in cookie.
     */
    private static int OUT_COOKIE = 870249;
    /**
     * Stays null when no license source is configured; checkOutLicense then shows invalidMsg and
     * reportStatus returns it.
     */
    private static String licFile = null;
    /**
     * Filled lazily by setHostID, from the preferences file or from the output of lmhostidcom.
     */
    protected static String LMHOSTID = null;
    /**
     * Set by the static initializer only. Once this flag or invalidLicenses is true,
     * checkOutLicense returns at once for every feature.
     */
    private static boolean serverDown = false;
    private static boolean invalidLicenses = false;
    /**
     * Raised by checkExpiration when a feature expires within a week, and cleared again when the
     * warning is shown.
     */
    private static boolean warnExpiring = false;
    protected static boolean warnExpiringAlreadyShown = false;
    
    
    /**
     * ls, fl, licenses and fs are filled together by checkValidity. Index i in fl, fs and licenses
     * refers to the same feature, and the same index selects the port and socket.
     */
    private static LicenseSource ls;
    private static String[] fl;
    private static License[] licenses;
    private static FeatureSpecifier[] fs;
    
    /**
     * Never changed anywhere in the class, so hasImage() always reports true.
     */
    private static boolean hasImage = true;
    private static boolean hasEditor = false;
    private static boolean hasDraft = false;
    private static boolean hasEPS = false;
    private static boolean hasMP = false;
    private static boolean hasImport = false;
    /**
     * Written by the has* getters and read and cleared by getCookie.
     */
    private static int cookie;
    
    /**
     * try to load a valid licensefile. Do not check out features yet.
     */
    static {
          
        // When this returns null, all loading is skipped and only the instance is created.
        licFile = DSIProductInfo.getLicenseSource();
        if (debug) System.out.println("license file = "+licFile);
        if (licFile != null) {
            try { 
                telberenInfo di = new telberenInfo();
                // on Windows, try to use the native host ids
                if (SystemInfo.OS_NAME.startsWith("window")) {
                    try { 
                        // A failure here is printed, and loading continues without native host
                        // ids.
                        di.useNativeHostIds(true, null); 
                    } catch (FlexlmException e) {
                        System.out.println("When trying to use native HOSTIDs: "+e);
                        // -521 is tolerated here
                        if (e.getMajor() == -521) {
                        } 
                    }
                }
                
               
                try {
                    checkValidity(di);
                } catch (FlexlmListException e) {
                	// Only the major code of the first listed exception decides. With a second
                	// source configured and a code of -15, -16 or -17, licFile is switched and
                	// checkValidity runs again; any failure of that second attempt goes to the
                	// outer handlers below.
                	int excT = e.getExceptionList()[0].getMajor();
                	if ((DSIProductInfo.getSecondLicenseSource() != null)
                			&& (excT == -15 || excT == -16 || excT == -17)) {
                		licFile = DSIProductInfo.getSecondLicenseSource();
                		if (debug) {
                			System.out.println("Primary license server failed; will try from "+licFile);
                		}
                		checkValidity(di);
                	} else {
                		throw e;
                	}
                }
            } catch (FlexlmException fame) {  	
                // Licensing exceptions mark the licenses invalid; any other exception is treated
                // as a license server that cannot be reached.
                System.out.println("When init: "+fame.toString()+"\n");
                invalidLicenses = true;      
                ErrorMessage.doErrMessage(invalidMsg); 
            } catch (Exception e) {
                System.out.println("When init gral: "+e.toString());
                System.out.println("License server down ? ");
                serverDown = true;
                ErrorMessage.doErrMessage(noServerMsg);
            }
         
            // For product 3 on Windows, the source actually used, which may be the second one
            // after a fallback, is saved in the registry. Exceptions and Errors are only printed.
            if (DSIProductInfo.getProduct() == 3 
                && SystemInfo.OS_NAME.startsWith("window")) 
            {
                try {
                    MathFlowUtil.setMFRegKey("LicenseFile", licFile);
                } catch (Exception e){ 
                    System.out.println("When writing to Registry: Exception: "+e);
                } catch (Error e){ 
                    System.out.println("When writing to Registry: Error: "+e);
                }
            }   
        } 
        my_instance = new MathFlowLicense();
    }
    
    
    private static void checkValidity(telberenInfo di) throws FlexlmException{
        // Replaces ls on each call, so a fallback attempt overwrites the first source.
        ls = LicenseSource.createLicenseSource(licFile, di, null);
        if (debug) System.out.println("LicenseSource ls="+ls);
       try {  
            // The result is discarded. An exception is only printed, so a server that cannot be
            // queried does not stop loading here.
            ls.getServerInfo();
        } catch (Exception e) {
            // print the error if the server cannot be queried
            System.out.println(e);
        }
        
        Vector tv = new Vector();
        // Keeps only the seven recognized names, in the server's order. For example, a list of
        // Editor, Foo, HTMLcomposition gives fl = [Editor, HTMLcomposition], so HTML gets index 1
        // and port 5784.
        String[] lfl = ls.getFeatureList();
        for (int j=0; j<lfl.length; j++) 
        {
            if (lfl[j].equals(EDITOR_FEATURE) 
         	|| lfl[j].equals(EPS_FEATURE) 
         	|| lfl[j].equals(DRAFT_FEATURE) 
            || lfl[j].equals(MP_FEATURE) 
         	|| lfl[j].equals(WORDEXCHANGE_FEATURE)
         	|| lfl[j].equals("XMETAL_Editor")
         	|| lfl[j].equals("XPP_Editor"))
         	tv.addElement(lfl[j]);
        }
        fl = new String[tv.size()];
        tv.copyInto(fl);
        
        licenses = new License[fl.length];
        fs = new FeatureSpecifier[fl.length];
        for (int i=0; i<fl.length; i++) {
            // Each specifier requests the feature at the application's own version from
            // VersionInfo.
            fs[i] = new FeatureSpecifier(fl[i], VersionInfo.getVersion());				
            licenses[i] = new License(fs[i], ls);							
            if (debug) {
                System.out.println("Feature List["+i+"] = "+fl[i]);
                System.out.println("FeatureSpecifier["+i+"] = "+fs[i]);
                System.out.println("License["+i+"] = "+licenses[i]);
            }
        }
    }

    /**
     * check out licenses, and warn if some expire soon
     */
    public void checkOutLicense( String featureName){
        if (debug) {System.out.println("Checking out: "+featureName);}
        // Unknown names return silently. This includes XMETAL_Editor and XPP_Editor, which can be
        // in fl but are not accepted here.
        if (!isValidFeature(featureName)) return;
        if (serverDown || invalidLicenses) return;
        if (licFile == null) {
            ErrorMessage.doErrMessage(invalidMsg);
            return;
        }
        
        // Stays -1 when the feature is not in fl. Then no checkout happens, no error is shown and
        // the flags keep their values, though a pending expiry warning can still appear below.
        int featureIdx = -1;	//featureIdx will get the index of given feature in feature list
        for (int j=0; j<fl.length; j++) {
            if (fl[j].equals(featureName)) { featureIdx = j; break; }
        }
        if (debug) System.out.println("featureIdx: " + featureIdx);
        
        String errMsg = "";
        if (featureIdx != -1) {
            // The single-instance check runs only for product 3 on systems other than Windows.
            if (DSIProductInfo.getProduct() == 3) {
                
                if (! SystemInfo.OS_NAME.startsWith("window") )
                {
                    try {
                        // Binding succeeds for the first copy, and the socket stays open until
                        // checkin; for example, index 0 binds port 5783. If the bind fails, a
                        // usage query returning major code -3 is reported as another running
                        // instance and stops the checkout, while any other outcome falls through
                        // to checkout. Indexes 5 and 6 have no port, and the index exception this
                        // raises is swallowed.
                        ssocket[featureIdx] = new ServerSocket( port[featureIdx] );
                    } catch(IOException ioe) {
                        // port already taken: another instance may be running
                        try {
                            ls.getFeatureUsage(fs[featureIdx]);
                        } catch(FlexlmException e){
                            if (e.getMajor() == -3) {
                                String msg = "Another instance of MathFlow is already running on your system,\n";
                    	        msg += "while your license has a limit of one instance per machine.\n";
                                ErrorMessage.doErrMessage(msg+"(featureID = "+featureIdx+" Port "+port[featureIdx]+")"); 
                                return;
                            }
                        } catch(Exception e) {}
                    } catch(ArrayIndexOutOfBoundsException e) {}
                }
            }
            try {
                // WordExchange is never checked out from the server; its flag is simply set true.
                if (! featureName.equals(WORDEXCHANGE_FEATURE)) {
                    if (featureName.equals(EDITOR_FEATURE)) licenses[featureIdx].setLinger(0);
                    else licenses[featureIdx].setLinger(LINGER);
                    															
                    // A false result clears the has* flag through setLicensedFeature rather than
                    // raising an error.
                    boolean success = licenses[featureIdx].checkout(1); //check out one license
                    
                    if (debug) System.out.println("After trying to checkout: "+featureName+" -> "+success);
                    
                    setLicensedFeature(featureName, success); //has feature or not
                    // May set warnExpiring, which is then acted on after the error message.
                    checkExpiration(featureName, featureIdx);  // sets the expiration warning flag if needed
                } else {
                    //no checkout for this feature
                    setLicensedFeature(featureName, true);
                }
            } catch (FlexlmException e) {
                // Exit with error message to the user
                try {
                    // Known major codes are mapped to readable messages. On any exception the has*
                    // flag keeps its earlier value, and the text is shown once at the end.
                    if (e.getMajor() == -5)
                        errMsg += "The feature " + featureName + " has no valid license\n";
                    else { 
                        if (e.getMajor() == -4)
                            errMsg += "The feature " + featureName + " has all licenses in use.\n";
                        else { 
                        	if (e.getMajor() == -39) 
                        		errMsg += "User/host not on INCLUDE list for feature " + featureName + ". Not checked out.\n";
                        	else
                        		errMsg += "Could not check out " + featureName + ": " + e.getMessage()+"\n";
                        }
                    }
                } catch (Exception fe) {
                    errMsg += "Could not check out " + featureName + ", moreover: " + fe.getMessage()+"\n";
                }
            }
        }
        if (errMsg.length() > 0) ErrorMessage.doErrMessage(errMsg);
        // This shows the expiry warning only the first time it is raised in a run.
        if (warnExpiring && (! warnExpiringAlreadyShown)) {
            ErrorMessage.doErrMessage(expiringMsg);
            warnExpiring = false;
            warnExpiringAlreadyShown = true;
        }
        return;
    }
    
    /**
     * Check in each of the constructed licenses
     *
     */
    public void checkInLicenses(){
        // All flags are cleared first, even when licenses was never built.
        hasEditor = hasDraft = hasEPS = hasMP = hasImport = false;
        
        if (licenses == null) return;
        
        // Sockets are closed so that a later checkout can bind the same ports again.
        for (int i=0; i<ssocket.length; i++) {
            if (ssocket[i] != null) {
                try {
                    ssocket[i].close();
                } catch(IOException iooe) {
                    //ignored
                } catch(Exception e){
                    System.out.println("Unexpected exception when closing socket: "+e);
                }
            }
        }
        
        // A failed checkin is printed, and the loop goes on with the rest.
        for (int i=0; i<licenses.length; i++) {
            try {
                licenses[i].checkin();
            } catch (FlexlmException fme) {
                System.out.println("Unexpected FlexLMException when checkin in: "+fme);
            } catch (Exception ge) {
                System.out.println("Unexpected exception when checkin in: "+ge);
            }
        }
    }
    
    /**
     * Checkin an individual license.
     *
     */
    public void checkInLicense( String featureName){
        if (debug)  {System.out.println("Checking in: "+featureName);}
        if (!isValidFeature(featureName)) { 
            if (debug)  {System.out.println("Not Checking in invalid feature: "+featureName);} 
            return; 
        }
        if (licenses == null) return;
       
        int featureIdx = 0;
        for (int j=0; j<fl.length; j++) {
            if (fl[j].equals(featureName)) { featureIdx = j; break; }
        }
        if (debug)  {System.out.println("Feature index found: "+featureIdx);}
        
        // The bounds check is needed because ssocket has five slots while the index can reach six.
        if ((featureIdx < ssocket.length) && (ssocket[featureIdx] != null)) 
        {
            try {
                ssocket[featureIdx].close();
            } catch(IOException iooe) {
                System.out.println("Unexpected ioexception when closing socket: "+iooe);  
            } catch(Exception e){
                System.out.println("Unexpected exception when closing socket: "+e);
            }
        }
        try {
            licenses[featureIdx].checkin();
            // Only the flag of the named feature is cleared, and only after the checkin succeeds.
            if (featureName.equals(EDITOR_FEATURE)) hasEditor = false;
        	else if (featureName.equals(EPS_FEATURE)) hasEPS = false;
        	else if (featureName.equals(DRAFT_FEATURE)) hasDraft = false;
            else if (featureName.equals(MP_FEATURE)) hasMP = false;
        	else if (featureName.equals(WORDEXCHANGE_FEATURE)) hasImport = false; 
            if (debug)  {System.out.println("Feature "+featureName+" successfully checked in.");}
        } catch (FlexlmException fme) {
            System.out.println("Unexpected FlexLMException when checkin in: "+fme);
        } catch (Exception ge) {
            System.out.println("Unexpected exception when checkin in: "+ge);
        }
    }
    
    /**
     * Returns whether or not user has a license for feature
     */
    public int LicenseStatus(String featureName){
        // Returns 1 or 0. Draft also counts as licensed when EPS is held, matching hasDraft().
        if (featureName.equals(EDITOR_FEATURE)) return (hasEditor) ? 1 : 0;
        if (featureName.equals(DRAFT_FEATURE)) return (hasDraft || hasEPS) ? 1 : 0;
        if (featureName.equals(EPS_FEATURE)) return (hasEPS) ? 1 : 0;
        if (featureName.equals(MP_FEATURE)) return (hasMP) ? 1 : 0;
        if (featureName.equals(WORDEXCHANGE_FEATURE)) return (hasImport) ? 1 : 0;
        return 0;
    }
    
    public boolean hasImage(){
        // Each getter stores OUT_COOKIE, so a following getCookie call returns that value once.
        cookie = OUT_COOKIE;
        return hasImage;
    }
    
    public boolean hasEditor(){
        cookie = OUT_COOKIE;
        return hasEditor;
    }
    
    public boolean hasDraft(){
        cookie = OUT_COOKIE;
        return (hasDraft || hasEPS);
    }

    public boolean hasEPS(){
        cookie = OUT_COOKIE;
        return hasEPS;
    }
    
    public boolean hasMP(){
        cookie = OUT_COOKIE;
        return hasMP;
    }
    
    public boolean hasImport(){
        cookie = OUT_COOKIE;
        // Import is reported as available whenever the WordExchange name is in fl, even without a
        // checkout. The flag then stays true until a checkin clears it.
        if (!hasImport && fl != null) {
            for (int i=0; i<fl.length; i++) {
                if (fl[i].equals(WORDEXCHANGE_FEATURE)) { hasImport = true; break; }
            }
        }
        return hasImport;
    }

    /**
     * Reads and clears the cookie: a second call returns 0 until another has* getter runs.
     */
    public int getCookie(){
        int v = cookie;
        cookie = 0;
        return v;
    }

    /**
     * Only the five configurable names pass; XMETAL_Editor and XPP_Editor do not.
     */
    private static boolean isValidFeature(String featureName){
        if (featureName.equals(EDITOR_FEATURE) || featureName.equals(EPS_FEATURE) 
		|| featureName.equals(MP_FEATURE) || featureName.equals(DRAFT_FEATURE)  
		|| featureName.equals(WORDEXCHANGE_FEATURE)) return true;
        return false;
    }
    
    private static void setLicensedFeature(String featureName, boolean canHas){
        if (debug) {System.out.println("Feature "+featureName+" is "+canHas);}
        if (featureName.equals(EDITOR_FEATURE)) hasEditor = canHas;
        else if (featureName.equals(DRAFT_FEATURE)) hasDraft = canHas;
    	else if (featureName.equals(EPS_FEATURE)) hasEPS = canHas;
        else if (featureName.equals(MP_FEATURE)) hasMP = canHas;
    	else if (featureName.equals(WORDEXCHANGE_FEATURE)) hasImport = canHas;
    }
    
    /**
     * The checks run in order: no source, then server down, then invalid licenses. Only when all
     * pass is the server queried for details.
     */
    public String reportStatus(){
        String ret;
        String hostId = "";
        if (LMHOSTID != null) hostId = "HOSTID:    "+LMHOSTID+"\n";
        if (licFile == null) {
            ret = hostId + invalidMsg;
        } else if (serverDown) {
            ret = hostId + noServerMsg;
        } else if (invalidLicenses) {
            ret = hostId + invalidMsg;
        } else {
            ret = reportStatus(licFile);
        }
        return ret;
    }
    
    private static String reportStatus(String licenseSource){
        String hostId = "";
        // Loads the host id lazily, the first time a report is built.
        if (LMHOSTID == null || LMHOSTID.length() <= 0) setHostID();
        if (LMHOSTID != null) hostId = "HOSTID:    "+LMHOSTID+"\n";
        String filePath = "License file :\n" + "   "+licenseSource+"\n";
    	String txt = "Available Features : \n", txtComp="";
        String ln = "";
        License lm = null;
        boolean isComp = false;
        String lexp = "";
        // fl is null when loading failed before checkValidity filtered the feature list.
        if (fl == null) {
            txt += "None\n";
        } else {
            for (int j=0; j<fl.length; j++) {
                try {
                    // Run first so its expiry text is ready for every branch below. It can also
                    // raise warnExpiring.
                    lexp = checkExpiration(fl[j], j);
                    ln = "   ";
                    if (fl[j].equals(EDITOR_FEATURE)) {
                        ln += "Editor";
                    } else if (fl[j].equals(DRAFT_FEATURE)) {
                        // Composition features go to txtComp and appear after the others under a
                        // Composition heading. For example, fl = [HTMLcomposition, Editor] lists
                        // Editor first and then HTML.
                        isComp = true;
                        ln +=  "   Draft quality PDF";
                    } else if (fl[j].equals(EPS_FEATURE)) {
                        isComp = true;
                        ln +=  "   High quality PDF";
                    } else if (fl[j].equals(MP_FEATURE)) {
                        isComp = true;
                        ln +=  "   HTML";
                    } else if (fl[j].equals(WORDEXCHANGE_FEATURE)) {
                        ln += "Word Exchange";
                    } else {
                        ln += "Unknown Feature ("+fl[j]+")";
                    }
                    // The line ends with total and in-use counts, e.g. "10 licenses (3 in use)",
                    // followed by any expiry text.
                    FeatureUsage usage = ls.getFeatureUsage(fs[j]);
                    int total = usage.getCount();
                    int used = usage.getCountInUse();
                    ln += ":\t\t " + total + " licenses (" + used + " in use)\n"+lexp; 
                } catch(FlexlmException fme) {
                    // Any major code other than -3 abandons the whole report and returns only that
                    // message. With -3, the line shows just the expiry text, or a newline if there
                    // is none.
                    if (fme.getMajor() != -3) {
                        return fme.getMessage();
                    } else {
                        ln += "\t\t "+lexp;
                        if (lexp.length() == 0) ln += "\n";
                    }
                } catch(Exception pe) {
                    if (debug) System.out.println("feature "+ fl[j] + " -> \n"+pe);
                    // Any other exception marks the feature as invalid or expired in the report.
                    ln += ":\t\t invalid or expired feature\n";
                }
                if (isComp) {
                    txtComp += ln;
                    isComp = false;
                }
                else txt += ln;
            }
        }
        if (!txtComp.equals("")) {
            txt += "   Composition:\n";
            txt += txtComp;
        }
        
        // Uses the same once-per-run rule as checkOutLicense.
        if (warnExpiring && (! warnExpiringAlreadyShown)) {
            ErrorMessage.doErrMessage(expiringMsg);
            warnExpiring = false;
            warnExpiringAlreadyShown = true;
        }
        return hostId + filePath + txt;
    }
    
    public static String[][] getFeatureCounts() {
        // Returns the cached array when present. Note that row 0 is the fl array itself, not a
        // copy.
        if (featureCounts != null) return featureCounts;
        if (fl == null) return null;
        featureCounts = new String[2][fl.length];
        featureCounts[0] = fl;
        FeatureUsage usage;
        for (int j=0; j<fl.length; j++) {
            try {
                usage = ls.getFeatureUsage(fs[j]);
                // Stored as "total_inUse", e.g. 10 licenses with 3 in use gives "10_3". A -3 code
                // gives "uncounted", and any other licensing error gives "server_error".
                featureCounts[1][j] =  ""+usage.getCount() + "_" +usage.getCountInUse();   // may throw FlexlmException
            } catch (FlexlmException e) {
                if (e.getMajor() == -3)
                    featureCounts[1][j]= "uncounted";
                else 
                    featureCounts[1][j] = "server_error";
            }
        }
        return featureCounts;
    }

    private static void setHostID(){
        // First source: a line beginning "lmhostid=" in the preferences file. substring(9) drops
        // that nine-character prefix, and reading stops at the first match or at end of file.
        if (ApplicationInfo.getPrefDir().length() > 0) {
            if (debug) System.out.println("preferences dir:" +ApplicationInfo.getPrefDir());
            
            BufferedReader br = null;
            String line;
            try {
                br = new BufferedReader(new FileReader(ApplicationInfo.getPrefDir()+ApplicationInfo.getPrefFileName() ));
                    try {
                        do {
                            line = br.readLine();
                            if (line != null && line.startsWith("lmhostid=") ) {
                                LMHOSTID = line.substring(9);
                            }
                        } while (line != null && LMHOSTID == null);
                    } finally { 
                        br.close();
                    }
                } catch(FileNotFoundException fnfe) {
                    //do nothing
                } catch(Exception e){
                }
        }
        // Fallback: run the executable, wait for it to finish, and read the bytes it has buffered.
        if (LMHOSTID == null || LMHOSTID.length() <= 0) {
            //try out executable which should be placed in current (command) directory
            if (debug) System.out.println("lmhostid command="+lmhostidcom);
            try {
                Runtime rt = Runtime.getRuntime();
                String [] args = { lmhostidcom };
                Process p = rt.exec( args );
                p.waitFor();
                
                // read the output of lmhostid 
                InputStream is = p.getInputStream( );
                byte[] buf = null;
                try {
                    buf = new byte[is.available()];
                    is.read( buf );
                } finally {
                    is.close();
                }
                // extract hostid from output
                String hostIDline = new String(buf );
                // The output is split at double quotes, and the second token is taken. For
                // example, the output host ID is "abc123" gives abc123.
                StringTokenizer st = new StringTokenizer( hostIDline, "\"" );
                st.nextToken();
                LMHOSTID = st.nextToken();
                // save hostid for later
                FileWriter fw = new FileWriter(ApplicationInfo.getPrefDir()+ApplicationInfo.getPrefFileName(), true);
                // Appends the id to the preferences file so the next run finds it in the first
                // step. Any exception is printed, and LMHOSTID may stay null.
                fw.write("lmhostid="+LMHOSTID+"\n");
                fw.close();         
            } catch (Exception ex) {
                System.out.println("When getting hostid: "+ex);
            }
        }
    }
    
    private static String checkExpiration(String featureName, int featureIndex){
        String lexp = "";
        Feature features[] = null;
        try {
            // A failure leaves features null, which sends control to the probe checkout below.
            features = ls.getFeatureDetails(featureName);
        } catch (Exception e) {
            System.out.println("Problem getting license feature "+featureName+" details: "+e);
        }
        if (features != null && features.length > 0 ) {
        	// Only the first Feature entry is examined. Zero to seven days left raises the
        	// warning; for example, 3 days warns, while -1 does not.
        	int nDays = features[0].daysUntilExpiration();
        	if (nDays >= 0 && nDays < 8) { // warn when expiring within a week
        		warnExpiring = true;
        	}
        	String expDate = features[0].getExpirationDate();
        	// "permanent" is matched case-insensitively, and in that case no expiry text is
        	// produced.
        	if (! expDate.toLowerCase().equals("permanent") ) {
        		lexp = "      (expires on "+expDate+")\n";
        	}
        } else {
        	// no details: try a checkout to find out why
        	try {
                // A probe checkout, immediately checked back in on success, which then leaves the
                // text empty. Failure codes -10 and -9 get specific text, and any other code is
                // shown as not valid.
                if (licenses[featureIndex].checkout(1))  {
                    licenses[featureIndex].checkin();
                }
        	} catch(FlexlmException ee) {
        		if (ee.getMajor() == -10) {
        			lexp = "      (expired)\n";
        		} else if (ee.getMajor() == -9) {
        	  		lexp = "      (locked to a different host)\n";
        		} else {
        	  		lexp = "      (not valid)\n";
        		}
        	}
        }
        return lexp;
    }
    
    /**
     * Returns only the cached value, which is null until setHostID has found one.
     */
    public String getHostID() {
        return LMHOSTID;
    }
    
    /**
     * Replaces a class-wide name shared by every caller; fl, built at class load, is not affected.
     */
    public void setEditorFeature(String feat) {
        EDITOR_FEATURE = feat;
    }
    public void setEPSFeature(String feat) {
        EPS_FEATURE = feat;
    }
    public void setDraftFeature(String feat) {
        DRAFT_FEATURE = feat;
    }
    public void setMPFeature(String feat) {
        MP_FEATURE = feat;
    }
    public void setExchangeFeature(String feat) {
        WORDEXCHANGE_FEATURE = feat;
    }
    public void setExpectedLicenseFile(String efile) {
        EXPECTEDLICFILE = efile;
    }
    public void setLMHostIDExec(String exec) {
        lmhostidcom = exec;
    }
    public void setLinger(int linger) {
        LINGER = linger;
    }
    
    /**
     * Same object for every caller, created during class loading.
     */
    public static MathFlowLicense getInstance() {
        return my_instance;
    }
    
    public static void setDebug (boolean v) { debug = v;}
    
    /**
     * Returns whether debug output is enabled.
     */
    public static boolean getDebug(){ return debug;}
    
    //prints the license status, the system properties and the host name
    public static void main (String[] args) {
        // All state is static, so this extra instance reports the same data as getInstance().
        MathFlowLicense lic = new MathFlowLicense();
        System.out.println(lic.reportStatus());

        
        Properties p = System.getProperties();
    	// A TreeSet sorts the property names so they print in order.
    	Set keys = new TreeSet(p.keySet());

    	for (Iterator it=keys.iterator(); it.hasNext(); ) {
    	    String element = (String) it.next();
            System.out.println(element+"="+p.get(element) );
        }
        
        try {
            System.out.println(InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
