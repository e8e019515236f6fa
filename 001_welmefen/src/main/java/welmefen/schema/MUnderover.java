package welmefen.schema;

/**
 * A base with underscript and/or overscript (MathML munder/mover/munderover).
 */
public class MUnderover extends Box {

  public MUnderover(Box parent) {
    super(parent);
  }
}
