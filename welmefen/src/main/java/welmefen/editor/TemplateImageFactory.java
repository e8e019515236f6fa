package welmefen.editor;

/**
 * The images of empty template slots: this engine draws its slots itself instead (see Template),
 * the same whether or not the ACS features are enabled.
 */
public class TemplateImageFactory {

  /** Called when the ACS features are switched; there is no image to rebuild. */
  public static void resetCuesForACS() {
  }
}
