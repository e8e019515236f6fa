package welmefen.schema;

/**
 * A base with subscript and/or superscript (MathML msub/msup/msubsup).
 */
public class MSubsup extends Box {

  public MSubsup(Box parent) {
    super(parent);
  }
}
