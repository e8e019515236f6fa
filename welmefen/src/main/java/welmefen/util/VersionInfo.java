package welmefen.util;

/**
 * The name and version of the product that is running. DSIProductInfo.setVersionInfo picks the
 * product through one of the set methods.
 */
public class VersionInfo {

    private static final String VERSION = "1.0";

    private static String product = "Equation";

    public static String getProduct() {
        return product;
    }

    public static String getVersion() {
        return VERSION;
    }

    /** The equation applet and publisher; awt is 1 for the AWT build, 0 for Swing. */
    public static void setWebEQVersionInfo(int awt) {
        setInfo("Equation", awt);
    }

    public static void setMFEpicVersionInfo(int awt) {
        setInfo("Structure Editor", awt);
    }

    public static void setMFXMetaLVersionInfo(int awt) {
        setInfo("Structure Editor", awt);
    }

    public static void setMFXppVersionInfo(int awt) {
        setInfo("Structure Editor", awt);
    }

    public static void setMFSDKVersionInfo(int awt) {
        setInfo("Equation SDK", awt);
    }

    private static void setInfo(String name, int awt) {
        product = awt == 1 ? name + " (AWT)" : name;
    }
}
