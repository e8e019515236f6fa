package welmefen.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Decides whether the periodic check for a newer version is due. The set methods record what a
 * check would report (product, version, system, user time); versionCheck only compares dates and
 * sends nothing.
 */
public class VersionCheck {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String product;
    private static String productVersion;
    private static String os;
    private static String osVersion;
    private static String userTime;
    private static String lastSend;
    private static String sendInterval;

    public static void setDS_Product(String s) { product = s; }
    public static void setDS_ProdVer(String s) { productVersion = s; }
    public static void setDS_OS(String s) { os = s; }
    public static void setDS_OSVer(String s) { osVersion = s; }
    public static void setDS_UserTime(String s) { userTime = s; }
    public static void setLastSend(String s) { lastSend = s; }
    public static void setSendInterval(String s) { sendInterval = s; }

    /**
     * Returns today's date (yyyy-MM-dd), the new last-send date, when at least interval days have
     * passed since lastSend or lastSend is unset or unreadable; null when no check is due.
     */
    public static String versionCheck(String lastSend, String interval) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        if (lastSend != null) {
            try {
                long days = (now.getTime() - df.parse(lastSend).getTime()) / DAY;
                if (days < Integer.parseInt(interval.trim()))
                    return null;
            } catch (ParseException e) {
                // unreadable date: the check is due
            } catch (RuntimeException e) {
                // no or bad interval: the check is due
            }
        }
        return df.format(now);
    }
}
