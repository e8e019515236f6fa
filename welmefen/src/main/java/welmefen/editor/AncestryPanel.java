/*
 * Panel holding a single AncestorLabel that stretches across its width in a GridBagLayout and
 * shares the panel's background color. Callers reach the label through getAncestry.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import welmefen.app.StyleEditorPanel;

public class AncestryPanel extends JPanel {
    private AncestorLabel ltree;
    private StyleEditorPanel editorPanel;

    public AncestryPanel(StyleEditorPanel editorPanel, Color color) {
	this.editorPanel = editorPanel;
	setBackground(color);
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	setLayout(layout);

	ltree = new AncestorLabel(this.editorPanel);
	ltree.setForeground(Color.black);
	ltree.setBackground(color);
	// Leaves 6 px between the label's right edge and the panel.
	c.insets = new Insets(0, 0, 0, 6);
	c.anchor = GridBagConstraints.WEST; 
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridx = GridBagConstraints.RELATIVE;
	c.weightx = 1.0;
	layout.setConstraints(ltree, c);
	add(ltree);
    }

    public Dimension getPreferredSize() {
	// Width follows the parent's current width, so this needs the panel to already be added to a
	// container; the 30 px height matches the label's.
	return new Dimension(getParent().getSize().width, 30);
    }
  
    public AncestorLabel getAncestry() {
	return ltree;
    }
}
