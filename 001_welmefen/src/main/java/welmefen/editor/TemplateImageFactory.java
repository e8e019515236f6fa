package welmefen.editor;

/**
 * Provides the images drawn in empty template slots.
 */
public class TemplateImageFactory {

  /** Rebuilds the slot cues after the ACS features have been enabled. */
  public static void resetCuesForACS() {
  }
}
