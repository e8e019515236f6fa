package welmefen.schema;

/**
 * A radical, square root or n-th root (MathML msqrt/mroot).
 */
public class MRoot extends Box {

  public MRoot(Box parent) {
    super(parent);
  }
}
