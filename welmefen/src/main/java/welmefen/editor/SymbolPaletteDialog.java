package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;

/**
 * A dialog offering symbols to insert into the equation of an editor panel: a grid of buttons
 * in groups (Greek letters, operators, relations, arrows, other symbols). A click inserts the
 * symbol at the cursor and gives the focus back to the equation.
 */
public class SymbolPaletteDialog extends JDialog {

  /** The group names and, for each, its symbols. */
  public static final String[][] GROUPS = {
    { "Greek",
      "\u03b1\u03b2\u03b3\u03b4\u03b5\u03b6\u03b7\u03b8\u03b9\u03ba\u03bb\u03bc"
      + "\u03bd\u03be\u03c0\u03c1\u03c3\u03c4\u03c5\u03c6\u03c7\u03c8\u03c9"
      + "\u03d1\u03d5\u03f5\u0393\u0394\u0398\u039b\u039e\u03a0\u03a3\u03a5\u03a6\u03a8\u03a9" },
    { "Operators",
      "\u00b1\u2213\u00d7\u00f7\u22c5\u2218\u2217\u2295\u2297\u2211\u220f\u222b\u222e\u221a" },
    { "Relations",
      "\u2264\u2265\u2260\u2248\u2261\u223c\u2243\u221d\u226a\u226b\u2282\u2283\u2286\u2287"
      + "\u2208\u2209\u220b\u22a5\u2225" },
    { "Arrows",
      "\u2192\u2190\u2194\u2191\u2193\u21d2\u21d0\u21d4\u21a6" },
    { "Symbols",
      "\u221e\u2202\u2207\u2200\u2203\u00ac\u2227\u2228\u2229\u222a\u2205\u2135\u210f\u2113"
      + "\u2032\u2026\u22ef\u00b0" },
  };

  /** Symbols per row of a group. */
  protected static final int COLUMNS = 12;

  protected EditorPanel editorPanel;

  /** Creates the palette of the panel, owned by a frame. */
  public SymbolPaletteDialog(EditorPanel editorPanel, Frame owner) {
    super(owner, "Symbols");
    this.editorPanel = editorPanel;
    init();
  }

  /** Creates the palette of the panel, owned by a dialog. */
  public SymbolPaletteDialog(EditorPanel editorPanel, Dialog owner) {
    super(owner, "Symbols");
    this.editorPanel = editorPanel;
    init();
  }

  /** Builds the groups of buttons. */
  protected void init() {
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    JPanel all = new JPanel();
    all.setLayout(new javax.swing.BoxLayout(all, javax.swing.BoxLayout.Y_AXIS));
    all.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    for (int g = 0; g < GROUPS.length; g++) {
      JPanel group = new JPanel(new BorderLayout());
      group.add(new JLabel(GROUPS[g][0]), BorderLayout.NORTH);
      JPanel grid = new JPanel(new GridLayout(0, COLUMNS, 1, 1));
      String symbols = GROUPS[g][1];
      for (int i = 0; i < symbols.length(); i++) {
        grid.add(makeButton(symbols.substring(i, i + 1)));
      }
      group.add(grid, BorderLayout.CENTER);
      all.add(group);
    }
    getContentPane().add(all, BorderLayout.CENTER);
  }

  /** A button that inserts the symbol. */
  protected JButton makeButton(final String symbol) {
    JButton b = new JButton(symbol);
    b.setFont(new Font("Serif", Font.PLAIN, 16));
    b.setMargin(new Insets(1, 1, 1, 1));
    b.setFocusable(false);
    b.setToolTipText("U+" + Integer.toHexString(symbol.charAt(0)).toUpperCase());
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        insert(symbol);
      }
    });
    return b;
  }

  /** Inserts the symbol at the cursor of the panel's equation and gives the focus back. */
  public void insert(String symbol) {
    if (editorPanel != null) {
      editorPanel.processCommandID(CommandIDConstants.INSERT_CHARACTER, symbol);
      editorPanel.renewFocus();
    }
  }
}
