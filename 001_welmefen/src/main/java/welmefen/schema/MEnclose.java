package welmefen.schema;

/**
 * Content drawn inside a notation such as a box or circle (MathML menclose).
 */
public class MEnclose extends Box {

  public MEnclose(Box parent) {
    super(parent);
  }
}
