package welmefen.license;

import com.macrovision.flexlm.FlexlmException;

/**
 * The vendor information handed to the licence-server client with each licence source: the
 * vendor's name and whether the host ids of the operating system are used.
 */
public class telberenInfo {

    public static final String VENDOR_NAME = "telberen";

    private boolean nativeHostIds = false;

    /**
     * Asks for the operating system's own host ids (used on Windows). The second argument is
     * reserved for the client library's options.
     */
    public void useNativeHostIds(boolean use, Object options) throws FlexlmException {
        nativeHostIds = use;
    }

    public String toString() {
        return VENDOR_NAME + (nativeHostIds ? " (native host ids)" : "");
    }
}
