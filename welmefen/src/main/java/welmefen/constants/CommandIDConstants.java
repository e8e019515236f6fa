package welmefen.constants;

/**
 * Marks the classes that send or run editor commands. Most of the code writes the command IDs as
 * literals (1 to 14 and 91 to 93 the templates, 65 the symbol palette, 112 to 119 the edit
 * commands, 140 about, 212 select all, 222 a 2x2 table); the IDs below are the named ones.
 */
public interface CommandIDConstants {

  /**
   * Inserts the command's modifier at the cursor as typing it would: a character, or an entity
   * reference such as "&amp;alpha;" or "&amp;#x221E;", becomes a token of the right kind (mi,
   * mn or mo), or goes into the text when the cursor is in text.
   */
  int INSERT_CHARACTER = 60;

  /** Inserts the command's modifier, a MathML fragment, at the cursor in place of a selection. */
  int INSERT_MATHML = 61;
}
