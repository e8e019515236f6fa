package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.schema.Box;

/**
 * Runs the equation-level part of toolbar and menu commands: it inserts the template structures
 * (a selection goes into the new structure), characters and MathML. The panel runs the rest (the
 * palette, the edit commands, help and about), so those IDs are left alone here.
 */
public class ProcessCommand implements CommandIDConstants {

  /**
   * Performs command id with its modifier on the equation of the panel. The templates are 1 msub,
   * 2 msup, 3 msubsup, 4 munder, 5 mover, 6 munderover, 7 mfrac, 8 msqrt, 9 mroot, 10 mrow, 12
   * mtext, 14 parentheses, 91 presuperscript, 92 presubscript, 93 both prescripts and 222 a 2x2
   * table; INSERT_CHARACTER and INSERT_MATHML insert the modifier. Other IDs do nothing here.
   */
  public static void process(int id, String modifier, EEquation eq, EditorPanel panel) {
    if (eq == null || panel == null || eq.getECursor() == null
        || eq.getECursor().getBox() == null) {
      return;
    }
    if (id == INSERT_CHARACTER) {
      if (WebEQInputHandler.insertText(eq, panel, modifier)) {
        panel.repaintAll();
        panel.renewFocus();
      }
      return;
    }
    if (id == INSERT_MATHML) {
      if (modifier != null && modifier.trim().length() > 0) {
        panel.insertMathMLAtCursor(modifier, true);
      }
      return;
    }
    Box p = eq.getECursor().getParent();
    Box b;
    switch (id) {
    case 1:
      b = Template.makeMSub(p, eq);
      break;
    case 2:
      b = Template.makeMSup(p, eq);
      break;
    case 3:
      b = Template.makeMSubsup(p, eq);
      break;
    case 4:
      b = Template.makeMUnder(p, eq);
      break;
    case 5:
      b = Template.makeMOver(p, eq);
      break;
    case 6:
      b = Template.makeMUnderover(p, eq);
      break;
    case 7:
      b = Template.makeMFrac(p, eq);
      break;
    case 8:
      b = Template.makeMSqrt(p, eq);
      break;
    case 9:
      b = Template.makeMRoot(p, eq);
      break;
    case 10:
      b = Template.makeMRow(p, eq);
      break;
    case 12:
      b = Template.makeMText(p);
      break;
    case 14:
      b = Template.makeParen(p, eq);
      break;
    case 91:
      b = Template.makeMPrescripts(p, eq, false, true);
      break;
    case 92:
      b = Template.makeMPrescripts(p, eq, true, false);
      break;
    case 93:
      b = Template.makeMPrescripts(p, eq, true, true);
      break;
    case 222:
      b = Template.makeMTable(p, eq, 2, 2);
      break;
    default:
      return;
    }
    panel.insertBoxFromToolbar(b, true);
  }
}
