/*
 * Holds menu-availability flags for the simple editor, which start false, and passes help settings
 * to the static HelpInfo. Constructing one also sets HelpInfo's editor type to SIMPLE, which is
 * global state shared beyond this object.
 */
package welmefen.app;

import welmefen.util.HelpInfo;

public class SimpleConfigurationInfo {
    private boolean haveMenu;
    private boolean haveInsertMenu;
    private boolean allowVersionCheck;

    public SimpleConfigurationInfo() {
	haveMenu = false;
	haveInsertMenu = false;
	allowVersionCheck = false;
	HelpInfo.setEditorType(HelpInfo.SIMPLE);
    }

    public boolean getMenuAvailable() {
	return haveMenu;
    }
    
    public void setMenuAvailable(boolean b) {
	haveMenu = b;
    }

    public boolean getInsertMenuAvailable() {
	return haveInsertMenu;
    }

    public void setInsertMenuAvailable(boolean b) {
	haveInsertMenu = b;
    }
    
    public void setHelp(int helpType) {
	HelpInfo.setHelpType(helpType);
    }

    public void setHelp(int helpType, String helpStr) {
	HelpInfo.setHelpType(helpType, helpStr);
    }
}
