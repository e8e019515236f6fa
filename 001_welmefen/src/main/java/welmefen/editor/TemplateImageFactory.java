package welmefen.editor;

import welmefen.util.DSIProductInfo;

/**
 * Holds the form of the cues drawn in empty template slots. There are two forms: the
 * ordinary one, and the one used when a host has enabled the ACS features through
 * DSIProductInfo.setACSFeaturesEnabled(true). Painting code reads isACSCues() to choose.
 */
public class TemplateImageFactory {

  private static boolean acsCues = false;

  /**
   * Rebuilds the slot cues after the ACS features have been switched: from then on
   * isACSCues() tells whether DSIProductInfo has the ACS features enabled.
   */
  public static void resetCuesForACS() {
    acsCues = DSIProductInfo.isACSFeaturesEnabled();
  }

  /** True when the slot cues are in their ACS form (see resetCuesForACS). */
  public static boolean isACSCues() {
    return acsCues;
  }
}
