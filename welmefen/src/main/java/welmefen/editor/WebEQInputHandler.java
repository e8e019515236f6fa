package welmefen.editor;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.parser.XMLReader;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MText;
import welmefen.schema.Normalizer;
import welmefen.util.BoxUtilities;

/**
 * Turns key presses and typed characters into edits of an equation. It listens to the keys of
 * the equation and hands them to the panel, which filters out its shortcuts and calls
 * processEvent with the rest. A typed letter becomes an mi, a digit or point an mn (joined with
 * the number beside it), anything else an mo; in an mtext the character goes into the text.
 */
public class WebEQInputHandler implements KeyListener {

  /** What the space bar does: nothing. */
  public static final int SPACE_IGNORE = 0;

  /** What the space bar does: insert a thin space. */
  public static final int SPACE_INSERT = 1;

  /** What the space bar does: move the cursor right. */
  public static final int SPACE_MOVE_RIGHT = 2;

  /** The function application operator put after a recognised function name. */
  public static final String APPLY_FUNCTION = "\u2061";

  /** Symbols that are identifiers, not operators. */
  static final String IDENTIFIERS = "\u221e\u2205\u210f\u2113\u2118\u211c\u2111\u2135";

  protected EditorPanel panel;

  protected EEquation eq;

  protected boolean autoStretchy = true;

  protected int spacebarBehavior = SPACE_IGNORE;

  protected boolean autoFunctions;

  /** Creates the handler and makes it the listener of the equation's keys. */
  public WebEQInputHandler(EditorPanel panel, EEquation eq) {
    this.panel = panel;
    this.eq = eq;
    if (eq != null) {
      eq.addKeyListener(this);
      // Tab moves between the slots, so it must reach the equation
      eq.setFocusTraversalKeysEnabled(false);
    }
  }

  /** Passes a key press to the panel; keys that type no character are consumed. */
  public void keyPressed(KeyEvent e) {
    if (panel == null) {
      return;
    }
    panel.processKeyPress(e.getKeyCode(), e.getKeyChar(), e.isShiftDown(), e.isAltDown(),
                          e.isControlDown(), e.isMetaDown());
    char c = e.getKeyChar();
    if (c == KeyEvent.CHAR_UNDEFINED || Character.getType(c) == Character.CONTROL
        || e.isControlDown() || e.isMetaDown()) {
      e.consume();
    }
  }

  /** Passes a typed character to the panel. */
  public void keyTyped(KeyEvent e) {
    if (panel == null) {
      return;
    }
    panel.processKeyType(e.getKeyChar(), e.isShiftDown(), e.isAltDown(), e.isControlDown(),
                         e.isMetaDown());
    e.consume();
  }

  /** Key releases are not used. */
  public void keyReleased(KeyEvent e) {
  }

  /**
   * Handles one key. A keyCode of 0 means keyChar was typed; otherwise the key code names an
   * action key: the arrows, Home and End move the cursor (selecting with shift), Tab goes to the
   * next slot (the previous one with shift), Backspace and Delete delete.
   */
  public void processEvent(int keyCode, char keyChar, boolean shiftDown) {
    if (eq == null || eq.getECursor() == null || eq.getECursor().getBox() == null) {
      return;
    }
    Cursor cursor = eq.getECursor();
    if (keyCode == 0) {
      if (keyChar == ' ' && !inText(cursor)) {
        if (spacebarBehavior == SPACE_MOVE_RIGHT) {
          cursor.moveRight(false);
        } else if (spacebarBehavior == SPACE_INSERT) {
          eq.storeUndoInfo();
          deleteSelection(eq);
          eq.splitBox();
          Box space = Box.createBox("mspace", cursor.getParent());
          space.setAttribute("width", "thinmathspace");
          eq.insertBox(space);
          eq.setTainted(true);
        } else {
          return;
        }
      } else {
        eq.storeUndoInfo();
        insertChar(eq, panel, keyChar, autoStretchy, autoFunctions);
        eq.setTainted(true);
      }
      panel.repaintAll();
      return;
    }
    if (keyCode != KeyEvent.VK_BACK_SPACE && keyCode != KeyEvent.VK_DELETE
        && cursor.getBox() instanceof MText) {
      // moving ends the typing of a text: its ends are outside it from now on
      ((MText) cursor.getBox()).setTextMode(false);
    }
    switch (keyCode) {
    case KeyEvent.VK_LEFT:
    case KeyEvent.VK_KP_LEFT:
      cursor.moveLeft(shiftDown);
      break;
    case KeyEvent.VK_RIGHT:
    case KeyEvent.VK_KP_RIGHT:
      cursor.moveRight(shiftDown);
      break;
    case KeyEvent.VK_UP:
    case KeyEvent.VK_KP_UP:
      cursor.moveUp(shiftDown);
      break;
    case KeyEvent.VK_DOWN:
    case KeyEvent.VK_KP_DOWN:
      cursor.moveDown(shiftDown);
      break;
    case KeyEvent.VK_HOME:
      cursor.moveHome(shiftDown);
      break;
    case KeyEvent.VK_END:
      cursor.moveEnd(shiftDown);
      break;
    case KeyEvent.VK_TAB:
      if (!cursor.nextTemplate(shiftDown)) {
        Toolkit.getDefaultToolkit().beep();
      }
      break;
    case KeyEvent.VK_BACK_SPACE:
    case KeyEvent.VK_DELETE:
      eq.storeUndoInfo();
      if (keyCode == KeyEvent.VK_BACK_SPACE ? cursor.backSpace() : cursor.deleteForward()) {
        eq.setTainted(true);
      } else {
        Toolkit.getDefaultToolkit().beep();
      }
      break;
    default:
      return;
    }
    panel.repaintAll();
  }

  /** Whether typed fences stretch (the MathML default); when off they get stretchy="false". */
  public void setAutoStretchy(boolean b) {
    autoStretchy = b;
  }

  /** 0 the space bar does nothing, 1 it inserts a thin space, 2 it moves the cursor right. */
  public void setSpacebarBehavior(int behavior) {
    spacebarBehavior = behavior;
  }

  /** Whether letters typed that spell a function name become that function name. */
  public void setAutoFunctions(boolean b) {
    autoFunctions = b;
  }

  /**
   * True when the cursor stands in text: in an empty mtext, inside an mtext, or at the end of
   * one that is being typed (in text mode, which ends when the cursor is moved).
   */
  static boolean inText(Cursor cursor) {
    Box b = cursor.getBox();
    if (!(b instanceof MText)) {
      return false;
    }
    int pos = cursor.getPositionInBox(), n = b.getDataLength();
    return n == 0 || pos > 0 && pos < n || pos >= n && ((MText) b).isTextMode();
  }

  /** Deletes the selection, if there is one, leaving the cursor where it was. */
  static void deleteSelection(EEquation eq) {
    if (eq.haveSelection) {
      eq.getECursor().backSpace();
    }
  }

  /**
   * Inserts one character at the cursor as typing it does, without storing undo information or
   * repainting. A selection is replaced.
   */
  static void insertChar(EEquation eq, EditorPanel panel, char ch, boolean autoStretchy,
                         boolean autoFunctions) {
    Cursor cursor = eq.getECursor();
    deleteSelection(eq);
    Box cb = cursor.getBox();
    int pos = cursor.getPositionInBox();
    boolean number = Character.isDigit(ch) || ch == '.';
    if (inText(cursor) || number && cb instanceof MN) {
      pos = Math.min(pos, cb.getDataLength());
      // a space in text is a no-break space, which markup keeps (white space is collapsed)
      cb.insertData(String.valueOf(ch == ' ' ? '\u00a0' : ch), pos);
      cursor.setPositionInBox(pos + 1);
      return;
    }
    if (BoxUtilities.isCombining(ch) && panel != null) {
      panel.insertCombining(String.valueOf(ch), false);
      return;
    }
    eq.splitBox();
    Box parent = cursor.getParent();
    Box b;
    if (number) {
      b = Box.createBox("mn", parent);
      b.addData(String.valueOf(ch));
    } else if (Character.isLetter(ch) || IDENTIFIERS.indexOf(ch) >= 0) {
      b = Box.createBox("mi", parent);
      b.addData(String.valueOf(ch));
      if (ch >= '\u0391' && ch <= '\u03a9' && (panel == null || panel.getUpperGreekNormal())) {
        // a one-letter mi is italic, capital Greek is upright
        b.setAttribute("mathvariant", "normal");
      }
    } else {
      b = Box.createBox("mo", parent);
      b.addData(ch == '-' ? "\u2212" : String.valueOf(ch));
      if (!autoStretchy && MO.FENCES.indexOf(ch) >= 0) {
        b.setAttribute("stretchy", "false");
      }
    }
    eq.insertBox(b);
    if (b instanceof MN) {
      eq.mergeBoxes();
    } else if (b instanceof MI && autoFunctions) {
      recognizeFunction(cursor, b);
    }
  }

  /** True for an mi of one letter without attributes. */
  static boolean isLetter(Box b) {
    return b instanceof MI && b.getDataLength() == 1 && b.getNumAttributes() == 0
        && Character.isLetter(b.getData(0));
  }

  /**
   * When the one-letter identifiers that end with mi spell a function name, replaces them by one
   * mi with the name and the function application operator, and puts the cursor after it. A
   * function name just before (such as sin) is extended (to sinh); the longest name wins.
   */
  static void recognizeFunction(Cursor cursor, Box mi) {
    Box row = mi.getParent();
    int end = mi.getBoxID();
    if (row == null || end < 0) {
      return;
    }
    int first = end;
    while (first > 0 && isLetter(row.getChild(first - 1))) {
      first--;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = first; i <= end; i++) {
      sb.append(row.getChild(i).getUData());
    }
    String letters = sb.toString();
    int from = -1;
    String name = null;
    if (first >= 2 && row.getChild(first - 1) instanceof MO
        && APPLY_FUNCTION.equals(row.getChild(first - 1).getUData())
        && row.getChild(first - 2) instanceof MI
        && Normalizer.isFunctionName(row.getChild(first - 2).getUData())
        && Normalizer.isFunctionName(row.getChild(first - 2).getUData() + letters)) {
      from = first - 2;
      name = row.getChild(from).getUData() + letters;
    }
    for (int s = 0; name == null && s < letters.length(); s++) {
      if (Normalizer.isFunctionName(letters.substring(s))) {
        from = first + s;
        name = letters.substring(s);
      }
    }
    if (name == null) {
      return;
    }
    for (int i = end; i >= from; i--) {
      row.removeChildAt(i);
    }
    Box f = Box.createBox("mi", row);
    f.addData(name);
    Box apply = Box.createBox("mo", row);
    apply.addData(APPLY_FUNCTION);
    row.insertChildAt(f, from);
    row.insertChildAt(apply, from + 1);
    cursor.setBox(apply);
  }

  /**
   * Inserts text sent by a palette or toolbar as typing it would: each character in turn, with
   * entity references (&amp;alpha; &amp;#x221E; &amp;#8734;) resolved; one combining character
   * goes onto the character before the cursor. Returns false when there was nothing to insert.
   */
  public static boolean insertText(EEquation eq, EditorPanel panel, String text) {
    if (eq == null || eq.getECursor() == null || eq.getECursor().getBox() == null) {
      return false;
    }
    String s = resolveEntities(text);
    if (s == null || s.length() == 0) {
      return false;
    }
    if (s.length() == 1 && BoxUtilities.isCombining(s.charAt(0))
        && panel != null) {
      return panel.insertCombining(s);
    }
    boolean stretchy = panel == null || panel.getAutoStretchy();
    boolean functions = panel != null && panel.getAutoFunctions();
    eq.storeUndoInfo();
    for (int i = 0; i < s.length(); i++) {
      insertChar(eq, panel, s.charAt(i), stretchy, functions);
    }
    eq.setTainted(true);
    return true;
  }

  /**
   * The text with entity and character references replaced (read as markup text by XMLReader),
   * or null when one is unknown or the text holds markup.
   */
  static String resolveEntities(String text) {
    if (text == null) {
      return null;
    }
    try {
      XMLReader.Node root = new XMLReader(text, mathml.getEntities()).read();
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < root.children.size(); i++) {
        XMLReader.Node n = root.getChild(i);
        if (n.isElement() || n.pi) {
          return null;
        }
        sb.append(n.text);
      }
      return sb.toString();
    } catch (ParseException e) {
      return null;
    }
  }
}
