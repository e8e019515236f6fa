package welmefen.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.help.BadIDException;
import javax.help.HelpSet;

/**
 * Wraps a HelpSet and its broker; showID does nothing unless the help set loaded.
 */
public class JavaHelp  {
	private HelpSet hs;
	private boolean isHelpSetLoaded;

	static Window helpWindow;
	public static boolean helpShowing = false;

	private JavaHelpBroker hb;
    public JavaHelp () {
        this(null, HelpInfo.getJavaHelpSet());
    }

	public JavaHelp (Component parent) {
		this (parent, HelpInfo.getJavaHelpSet());
	}
	
	/**
	 * Climbs the parent chain to find an enclosing Applet. Inside an applet, the class loader is
	 * tried first, then the code base. Any exception leaves isHelpSetLoaded false and hb null.
	 */
	public JavaHelp (Component parent, String helpSet) {

		ClassLoader cl = this.getClass().getClassLoader();
		// first check if we have an applet, and if so, find the parent applet object.
		Component appletAncestor = parent;
		while (! (appletAncestor instanceof Applet) && (appletAncestor != null)){
			appletAncestor = appletAncestor.getParent();
		}
	
		//Find the HelpSet file and create the HelpSet object:
		if (appletAncestor != null){
			URL codeBase = null;
			try {
				codeBase = ((Applet)appletAncestor).getCodeBase();
				URL hsURL = HelpSet.findHelpSet(cl,helpSet); //check modules
				if (hsURL == null){
					// doesn't exist above, so check on the Code Base
					hsURL = new URL(codeBase, helpSet);
					try {
						hsURL.openStream().close();
					} catch (IOException e) {
						hsURL = null;
					}
				}
                if (hsURL == null) {
                        //try an internal jar
                        String jarpath = "jar:" + codeBase.toString() + HelpInfo.getHelpFileName() + "!/" + helpSet;
                        hsURL = new URL(jarpath);
                }
				hs = new HelpSet(cl, hsURL);
				isHelpSetLoaded = true;
		    } catch (Exception ee) {
				System.out.println("HelpSet " + ee.getMessage());
				System.out.println("HelpSet " + helpSet +" not found");
				isHelpSetLoaded = false;
			}
		
		}else{
			//parent is null, not an Applet
			//if running as application then use Classloader to try to get Help file
			try {
				URL hsURL = cl.getResource(helpSet);
				hs = new HelpSet(null, hsURL);
				isHelpSetLoaded = true;

	        } catch (Exception ee) {
				System.out.println("HelpSet " + helpSet +" not found");
				isHelpSetLoaded = false;
			}
		
		}

		// The broker is created only for a loaded set, with the "Main_Window" presentation.
		if (isHelpSetLoaded){
			//Create a HelpBroker object:
			hb = new JavaHelpBroker();
			hb.setHelpSet(hs);
			hb.setHelpSetPresentation(hs.getPresentation("Main_Window"));
		}
	}


	/**
	* Shows the given help ID without a window to block.
	*/
    public void showID(String id, String viewer, String screen) throws BadIDException {
         showID (id, viewer, screen, null);
    }
	  	
	public void showID(String id, String viewer, String screen, Window window) throws BadIDException {
		if (hb != null) {
			if (window != null) {
				// hide a help window that is already displayed
				if (hb.getWindowPresentation().isDisplayed()){
					hb.getWindowPresentation().setDisplayed(false);
				}
				// helpShowing stays true until the user closes the window. A listener is added
				// once to each help window.
				helpShowing = true;
				hb.showID(id, viewer, screen, window);
				if (helpWindow != hb.getWindowPresentation().getHelpWindow()) {
					helpWindow = hb.getWindowPresentation().getHelpWindow();
					helpWindow.addWindowListener(new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							helpShowing = false;
						}
					});
				}
			} else {
				hb.showID(id, viewer, screen);
    
			} // if
		} // if
	} // showID()

	/** for testing purposes
	 * Enter the HelpID as a command line parameter
	 */
	public static void main(String[] argv){
		String helpID = "";
		String helpSet = "";
		if (argv.length == 2){
			helpSet = argv[0];
			helpID = argv[1];
		}else{
			System.out.println("Please enter the HelpSet name " +
				"as the first parameter and the Help ID as the second parameter.");
			java.lang.System.exit(0);
		}
		
		JavaHelp  jh = new JavaHelp(null, helpSet);
		try {
			jh.showID(helpID, "javax.help.MainWindow", "Main_Window");
			jh.getHelpBroker().getWindowPresentation().getHelpWindow().addWindowListener( new WindowAdapter() {
				public void windowClosing(WindowEvent e) { System.exit(0); }} );
		} catch( Exception e ) {
			System.err.println("trouble with visiting id; " + e );
		}
	}

	/**
	 * Valid only after a help set has loaded; hb is null otherwise.
	 */
	public String getHelpID() {
		return hb.getCurrentID().getIDString();
	} // getHelpID()
	
	/**
	 * Accessor method to provide access to the HelpBroker object.
	 */
	public JavaHelpBroker getHelpBroker() {
		return hb;
	} //getHelpBroker()
	
	/**
	 * Accessor method to return if the help set was loaded.
	 */
	public boolean isHelpSetLoaded() {
		return isHelpSetLoaded;
	} // isHelpSetLoaded
} // class JavaHelp
