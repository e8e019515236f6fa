package welmefen.schema;

import welmefen.app.EEquation;

/**
 * An element in another namespace than MathML's, such as an svg:circle. Its character data is
 * its markup as it was read, which is written back as it is. When the equation shows markup that
 * is not MathML (displayNonMML), the editor draws it as its tag, or with nonMMLDisplayTypes 1 as
 * its start tag with the attributes, or with 2 as its whole markup; otherwise, and in images, it
 * takes no room.
 */
public class ForeignElement extends Token {

  public ForeignElement(Box parent) {
    super(parent);
    type = 0;
  }

  protected String displayText() {
    EEquation eq = getEquation();
    String markup = getUData();
    return eq == null || !eq.displayNonMML || eq.generatingImage ? ""
        : eq.nonMMLDisplayTypes == 2 ? markup
        : eq.nonMMLDisplayTypes == 1 ? markup.substring(0, markup.indexOf('>') + 1)
        : "<" + tag + ">";
  }

  protected void layoutContent(Style s) {
    super.layoutContent(s);
    if (text.length() == 0) {
      width = ascent = descent = 0;
    }
  }
}
