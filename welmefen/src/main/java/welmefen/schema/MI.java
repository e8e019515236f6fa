package welmefen.schema;

/**
 * An identifier token (MathML mi): one letter is italic unless a mathvariant is in effect.
 */
public class MI extends Token {

  /** When false, one-letter identifiers are upright too. */
  public static boolean autoItalics = true;

  public MI(Box parent) {
    super(parent);
    tag = "mi";
  }

  public static void setAutoItalics(boolean b) {
    autoItalics = b;
  }

  protected String defaultVariant() {
    return autoItalics && getDataLength() == 1 ? "italic" : null;
  }
}
