package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.schema.Box;
import welmefen.schema.MSubsup;

/**
 * An empty placeholder slot in an equation. The static factories build new
 * structures whose slots are Templates, owned by the given parent.
 */
public class Template extends Box {

  public Template(Box parent) {
    super(parent);
  }

  public static Box makeMRow(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMText(Box parent) {
    return null;
  }

  public static Box makeMFrac(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMSqrt(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMRoot(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeParen(Box parent, EEquation eq) {
    return null;
  }

  public static MSubsup makeMSub(Box parent, EEquation eq) {
    return null;
  }

  public static MSubsup makeMSup(Box parent, EEquation eq) {
    return null;
  }

  public static MSubsup makeMSubsup(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMStyle(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeDefiniteIntegral(Box parent, EEquation eq) {
    return null;
  }

  public static Box makeMTable(Box parent, EEquation eq, int rows, int cols) {
    return null;
  }
}
