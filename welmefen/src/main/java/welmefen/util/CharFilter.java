package welmefen.util;

/**
 * Cleans incoming markup before it is parsed: each mglyph element that has an alt attribute is
 * replaced by the alt text, and characters that XML does not allow are dropped.
 */
public class CharFilter {

    /**
     * Returns the filtered text; null stays null.
     */
    public static String filterIn(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '<' && s.startsWith("<mglyph", i)) {
                int end = s.indexOf('>', i);
                String alt = end < 0 ? null : attributeValue(s.substring(i, end), "alt");
                if (alt != null) {
                    // an empty element, or one closed by </mglyph>
                    if (s.charAt(end - 1) != '/') {
                        int close = s.indexOf("</mglyph>", end);
                        end = close < 0 ? end : close + "</mglyph>".length() - 1;
                    }
                    sb.append(alt);
                    i = end + 1;
                    continue;
                }
            }
            if (c >= ' ' || c == '\t' || c == '\n' || c == '\r')
                sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static String attributeValue(String tag, String name) {
        int at = tag.indexOf(" " + name + "=");
        if (at < 0)
            return null;
        at += name.length() + 2;
        if (at >= tag.length())
            return null;
        char quote = tag.charAt(at);
        if (quote != '"' && quote != '\'')
            return null;
        int end = tag.indexOf(quote, at + 1);
        return end < 0 ? null : tag.substring(at + 1, end);
    }
}
