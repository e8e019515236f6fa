/*
 * Draws a one-line trail of tags for a box and up to four of its ancestors, with the node at the
 * right and its ancestors running leftward. The user can hover, click or double-click a tag to act
 * on that box. setAncestry fills the parallel slot arrays, and paintComponent turns them into
 * pixel ranges that the mouse handlers hit-test, so clicks only find labels after a paint has run.
 * Clicking the leading dots moves the window one level up and pushes the dropped node onto
 * rightEnd; clicking the trailing dots pops it back.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;

import welmefen.app.StyleEditorPanel;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.schema.TextNode;
import welmefen.util.SystemInfo;

public class AncestorLabel extends JComponent
    implements MouseListener, MouseMotionListener {

    private StyleEditorPanel editorPanel;
    private FontMetrics fm;
    /**
     * Size of every per-slot array; slot 0 holds the node itself and higher slots hold its
     * ancestors.
     */
    private final int max_ancestors = 5;
    /**
     * Null-terminated: loops stop at the first empty slot.
     */
    private Box[] ancestor;
    private String[] label;
    /**
     * Pixel x-range of each label, written by paintComponent and read by the mouse handlers.
     */
    private int[] start;
    private int[] end;
    /**
     * Non-null only while the marker is drawn, which also tells mouseClicked whether to hit-test
     * it.
     */
    private String leftDots;
    private String rightDots;
    /**
     * Stack of nodes dropped off the right end by clicks on the leading dots.
     */
    private Vector rightEnd;
    private Color[] color;
    private Color hilight;
    private static Color invisibleCharColor = new Color(57, 97, 223);
    private static String[] invisibleCharMsg = {
	    "Apply Function",
	    "Invisible Times",
	    "Negative Thin Space",
	    "Thin Space"
    };

    // Keep track of single/double clicks -- single click should
    // select the node.  On Linux, two clicks within 400ms are
    // treated as a double click.
    //
    private long lastClickTime;
    /**
     * Set from the OS name; enables the manual double-click timing in mouseClicked.
     */
    private boolean isLinux;

    public AncestorLabel(StyleEditorPanel editorPanel) {
	ancestor = new Box[max_ancestors];
	label = new String[max_ancestors];
	start = new int[max_ancestors];
	end = new int[max_ancestors];
	leftDots = null;
	rightDots = null;
	rightEnd = new Vector();
	color = new Color[max_ancestors];
	hilight = Color.red; // default color
	lastClickTime = 0;
	isLinux = false;

	this.editorPanel = editorPanel;
	if (SystemInfo.OS_NAME.startsWith("linux")) {
	    isLinux = true;
	}
	addMouseListener(this);
	addMouseMotionListener(this);
    } 
 
    public void setHighlight(Color hilight) {
	this.hilight = hilight;
    }

    public void setAncestry(Box node) {
	int i = 0;
	// The node must be non-null, since its parent is read before the loop checks for null.
	Box parent = node.getParent();

	// Clears any earlier message; if several slots hold invisible characters, the last one's
	// message stays.
	editorPanel.showStatusline("");
	while ((i < max_ancestors) && (node != null)) {
	    ancestor[i] = node;
	    label[i] = "<" + node.makeTag() + ">";
	    int idx = invisibleCharIndex(node);
	    if (idx >= 0) {
		// highlight invisible char
		color[i] = invisibleCharColor;
		// display message about invisible char
		editorPanel.showStatusline(
			"Cursor on invisible character: " + invisibleCharMsg[idx]);
	    } else {
		color[i] = getForeground();
	    }
	    i++;
	    node = parent;
	    if (node != null) {
		parent = node.getParent();
	    }
	}
	// Only the ancestor slots are cleared; stale labels and colors beyond the first null are never
	// read.
	if (i < max_ancestors) {
	    // clear away unused labels
	    for (int j = i; j < max_ancestors; j++) {
		ancestor[j] = null;
	    }
	}
	repaint();
    }
    
    private int invisibleCharIndex(Box node) {
	// Returns the position in invisibleCharMsg for a box of type 2 whose data is exactly one of
	// the four listed characters, otherwise -1.
	if (node.type == 2 && node.getDataLength() == 1) {
	    char c = node.getUData().charAt(0);
	    switch (c) {
		case '\u2061':
		    return 0;
		case '\u2062':
		    return 1;
		case '\uef22':
		    return 2;
		case '\u2009':
		    return 3;
	    }
	}
	return -1;
    }

    public Dimension getMinimumSize() {
	return new Dimension(200, 30);
    }

    public Dimension getPreferredSize() { 
	return new Dimension(200, 30);
    }

    protected void paintComponent(Graphics g) {
	// Drawing on a copy keeps font and color changes away from the caller's Graphics; the copy is
	// disposed at the end.
	Graphics g2 = g.create();
	g2.setFont(getFont());
	if (fm == null) {
	    fm = getFontMetrics(getFont());
	}

	int ypadding = 2;

	String keywords = "MathML ancestry";

	if (SystemInfo.OS_NAME.startsWith("sun") ||
		SystemInfo.OS_NAME.startsWith("mac")) {
	    ypadding = 6;
	}

	// Labels begin after the keyword plus a 12 px gap.
	int x = 5;
	x += fm.stringWidth(keywords) + 12;
	int y = fm.getHeight();
	int dl = fm.stringWidth(" : ");
	int len = x;

	int i = 0;
	// calculate string points
	while ((i < max_ancestors) && (ancestor[i] != null)) {
	    // Slot 4 is the last possible slot, so it reserves room for "... " instead of a separator.
	    // Example: keyword width 100 gives x 117; labels of width 30 and 40 with dl 10 give len
	    // 207, so end[0] 207, start[0] 177, end[1] 167, start[1] 127.
	    if (i ==  4) {
		len += fm.stringWidth(label[i]) + fm.stringWidth("... ");
	    } else {
		len += fm.stringWidth(label[i]) + dl;
	    }
	    i++;
	}
	i = 0;
	while ((i < max_ancestors) && (ancestor[i] != null)) {
	    end[i] = len;
	    start[i] = len - fm.stringWidth(label[i]);
	    len = start[i] - dl;
	    i++;
	}

	g2.setColor(getBackground());
	g2.fillRect(0, 0,
		getBounds().width,
		getBounds().height);

	// paint ancestry keyword "MathML ancestry"
	g2.setColor(Color.black);
	g2.drawString(keywords, 5, y+ypadding);

	// paint ancestor labels
	i = 0;
	while ((i < max_ancestors) && (ancestor[i] != null)) {
	    g2.setColor(color[i]);
	    g2.drawString(label[i], start[i], y+ypadding);
	    g2.setColor(getForeground());
	    if (i < max_ancestors - 1 && ancestor[i+1] != null) {
		// The separator sits at the end of the next label to the left, filling the gap before this
		// label's start.
		g2.drawString(" : ", end[i+1], y+ypadding);
	    }
	    i++;
	}
	// is there an ancestor to the left?
	if (i == max_ancestors && ancestor[max_ancestors-1].getParent() != null) {
	    leftDots = "... ";
	    g2.setColor(getForeground());
	    g2.drawString(leftDots, start[max_ancestors-1] - fm.stringWidth(leftDots), y+ypadding);
	} else {
	    leftDots = null;
	}
	// is there a right dot to the right of the first ancestor?
	if (rightEnd.size() != 0) {
	    rightDots = " ...";
	    g2.setColor(getForeground());
	    g2.drawString(rightDots, end[0], y+ypadding);
	} else {
	    rightDots = null;
	}

	g2.dispose();
    }

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void mouseEntered(MouseEvent e) {
	editorPanel.setPromptString(
		"MathML Ancestry: click to highlight parts of equation.");
    }

    public void mouseExited(MouseEvent e) {
	// Resets all slot colors, including invisible-character colors, to the foreground.
	for (int i = 0; i < max_ancestors; i++) {
	    color[i] = getForeground();
	}
	editorPanel.setPromptString("");
	repaint();
    }

    public void mouseClicked(MouseEvent e) {
	// leftDots and rightDots are only non-null after a paint, so fm is already set when these
	// tests read it.
	if (leftDots != null && 
		e.getX() > start[max_ancestors-1] - fm.stringWidth(leftDots) &&
		e.getX() < start[max_ancestors-1]) {
	    // save end node of ancestry tree to scroll back later
	    rightEnd.addElement(ancestor[0]);
	    // The window shifts one level up: the old node is saved and the next ancestor becomes slot
	    // 0.
	    setAncestry(ancestor[1]);
	} else if (rightDots != null &&
		e.getX() > end[0] && e.getX() < end[0] + fm.stringWidth(rightDots)) {
	    // removed from saved list and paint at the rightmost part of tree
	    Box node = (Box) rightEnd.lastElement();
	    rightEnd.removeElementAt(rightEnd.size()-1);
	    setAncestry(node);
	} else {
	    // highlight ancestry
	    boolean linuxDoubleClick = false;
	    for (int i = 0; (i < max_ancestors) && (ancestor[i] != null); i++) {
		if (e.getX() > start[i] && e.getX() < end[i]) {
		    // detect double clicks on linux
		    if (isLinux) {
			// A first click records its time, and a click within 400 ms counts as a double. The
			// second click does not update the time, so clicks at 0, 300 and 600 ms give single,
			// double, single.
			if (e.getWhen() - lastClickTime > 400) { // 400 ms
			    lastClickTime = e.getWhen();
			} else { // second click of a double click
			    linuxDoubleClick = true;
			}
		    }
		    editorPanel.returnToNormalMode();
		    if (e.getClickCount() > 1 || linuxDoubleClick) {
			if(editorPanel.isEquationSelectable()) {
			    editorPanel.highlight(ancestor[i]);
			    editorPanel.repaintEquation();
			    editorPanel.updateProperties();
			    editorPanel.updateStyleToolbar();
			}
			// run the command matching the node type
			Box node = ancestor[i];
			// Picks a command ID from the node's class; checks run in order, TextNode gets none,
			// and any other unlisted class gets 162.
			if ((node instanceof MI) || (node instanceof MN)) {
			    editorPanel.processCommandID(152);
			} else if (node instanceof MEnclose) {
			    editorPanel.processCommandID(164); 
			} else if (node instanceof MO) {
			    editorPanel.processCommandID(153); 
			} else if (node instanceof MAction) {
			    editorPanel.processCommandID(156); 
			} else if (node instanceof MTable || node instanceof MTr
				|| node instanceof MTd) {
			    editorPanel.processCommandID(154); 
			} else if (node instanceof MUnderover || node instanceof MFrac
				|| node instanceof MStyle|| node instanceof MSubsup
				|| node instanceof MRoot) {
			    editorPanel.processCommandID(155); 
			} else if (node instanceof MSpace) {
			    editorPanel.processCommandID(161);
			} else if (!(node instanceof TextNode)) {
			    editorPanel.processCommandID(162); 
			}
		    } else {
			if(editorPanel.isEquationSelectable()) {
			    editorPanel.highlight(ancestor[i]);
			    editorPanel.repaintEquation();
			    editorPanel.updateProperties();
			    editorPanel.updateMenu(); 
			    editorPanel.updateStyleToolbar(); 
			}
		    }  
		    // Only the first label whose range contains the click is acted on.
		    break;
		}
	    }
	}
    }

    public void mouseDragged(MouseEvent e) {}

    public void mouseMoved(MouseEvent e) {
	// Colors a label with the highlight while the pointer is inside it and resets the others. This
	// also replaces an invisible-character color with the foreground, and repaint runs only if a
	// color changed.
	boolean modified = false;
	Color c = getForeground();
	int i = 0;
	while ((i < max_ancestors) && (ancestor[i] != null)) {
	    if (e.getX() > start[i] && e.getX() < end[i]) {
		if (color[i] != hilight) {
		    color[i] = hilight; // highlight color
		    modified = true;
		}
	    } else if (color[i] != c) {
		color[i] = c;
		modified = true;
	    }
	    i++;
	}
	if (modified) {
	    repaint();
	}
    }

    public void highlightAncestor(Box node) {
	for (int i = 0; i < max_ancestors; i++) {
	    // Matches by identity, so only the exact same box object is highlighted.
	    if (ancestor[i] == node) {
		color[i] = hilight;
	    } else {
		color[i] = getForeground();
	    }
	}
	repaint();
    }

    public void clearRightDots() {
	// The trailing dots disappear on the next paint once the stack is empty.
	rightEnd.removeAllElements();
    }
}
