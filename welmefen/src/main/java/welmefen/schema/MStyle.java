package welmefen.schema;

/**
 * A style wrapper that changes attributes of its content (MathML mstyle). The framework applies
 * the common attributes; scriptlevel ("+1", "-1" or an absolute level) is applied here.
 */
public class MStyle extends Box {

  public MStyle(Box parent) {
    super(parent);
    tag = "mstyle";
  }

  protected void layoutContent(Style s) {
    String v = getAttribute("scriptlevel");
    if (v != null) {
      v = v.trim();
      boolean relative = v.startsWith("+") || v.startsWith("-");
      try {
        int n = Integer.parseInt(v.startsWith("+") ? v.substring(1) : v);
        int d = relative ? n : n - s.scriptLevel;
        s.scriptLevel += d;
        float f = (float) Math.pow(Style.SCRIPT_FACTOR, d);
        s.size = d > 0 ? Math.max(Style.MIN_SIZE, Math.min(s.size, s.size * f)) : s.size * f;
      } catch (NumberFormatException e) {
        // ignore a malformed level
      }
    }
    layoutRow(s);
  }
}
