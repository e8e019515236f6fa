package welmefen.epic;

import java.io.IOException;

import welmefen.util.SystemInfo;

/**
 * Helpers for the host products. setMFRegKey records a value under the product's Windows
 * registry key; elsewhere there is no registry and it does nothing.
 */
public class MathFlowUtil {

    private static final String REG_KEY = "HKCU\\Software\\Telberen";

    public static void setMFRegKey(String name, String value) throws IOException {
        if (!SystemInfo.OS_NAME.startsWith("windows") || value == null)
            return;
        String[] cmd = { "reg", "add", REG_KEY, "/v", name, "/d", value, "/f" };
        try {
            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
