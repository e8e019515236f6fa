package welmefen.util;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import welmefen.app.EditorPanel;

/**
 * A window that shows the HTML help page for a topic of the editor, for HelpInfo's HTML help
 * mode. The page comes from HelpInfo: the topic's page when HelpInfo maps the topic key,
 * otherwise HelpInfo's help file. When HelpInfo names no page at all (as after the fallback
 * from a missing help set), the page shipped on the class path under help/html/ is shown.
 * Links are followed inside the frame. Only one help frame is open at a time.
 */
public class HelpFrame extends JFrame {

    /** The folder of the help pages shipped on the class path. */
    public static final String SHIPPED_PAGES = "help/html/";

    private static HelpFrame current;

    private EditorPanel editorPanel;
    private Window owner;
    private String topicKey;
    private JEditorPane pane = new JEditorPane();

    /**
     * Shows the help for topicKey (such as "EditorMain" or "InsertMatrix"),
     * beside owner, and closes the help frame opened before.
     */
    public HelpFrame(EditorPanel editorPanel, Window owner, String topicKey) {
        super("Help");
        this.editorPanel = editorPanel;
        this.owner = owner;
        this.topicKey = topicKey;
        pane.setEditable(false);
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
                    return;
                if (e instanceof HTMLFrameHyperlinkEvent)
                    ((HTMLDocument) pane.getDocument())
                        .processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
                else
                    showPage(e.getURL());
            }
        });
        // the window takes the title of the page it shows
        pane.addPropertyChangeListener("page", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                Object t = pane.getDocument().getProperty(Document.TitleProperty);
                setTitle(t == null ? "Help" : "Help: " + t);
            }
        });
        getContentPane().add(new JScrollPane(pane));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // the help stays usable when it is asked for from a modal dialog
        if (Toolkit.getDefaultToolkit().isModalExclusionTypeSupported(
                Dialog.ModalExclusionType.APPLICATION_EXCLUDE))
            setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setSize(600, 480);
        Point p = besideOwner(owner, getSize());
        if (p != null)
            setLocation(p);
        else
            setLocationRelativeTo(owner);

        showPage(findPage(topicKey));
        if (current != null)
            current.dispose();
        current = this;
        setVisible(true);
    }

    /**
     * The page of the topic key from HelpInfo's state: HelpInfo.getAbsoluteTopicURL(key) when
     * the topic map holds the key, else HelpInfo.getAbsoluteTopicURL() (the help file). When
     * that names no page (empty, or a folder ending in "/"), the shipped page help/html/key.htm,
     * or else help/html/EditorMain.htm; null when there is none.
     */
    public static URL findPage(String key) {
        String page = HelpInfo.getRelativeTopicURL(key).length() > 0
            ? HelpInfo.getAbsoluteTopicURL(key) : HelpInfo.getAbsoluteTopicURL();
        if (page != null && page.length() > 0 && !page.endsWith("/")) {
            try {
                return new URL(page);
            } catch (MalformedURLException e) {
                return null;
            }
        }
        ClassLoader loader = HelpFrame.class.getClassLoader();
        URL url = loader.getResource(SHIPPED_PAGES + key + ".htm");
        return url != null ? url : loader.getResource(SHIPPED_PAGES + "EditorMain.htm");
    }

    /** Shows url in the frame, or a message when it cannot be read; false in that case. */
    private boolean showPage(URL url) {
        try {
            if (url == null)
                throw new IOException("no help page is set");
            pane.setPage(url);
            return true;
        } catch (IOException e) {
            pane.setContentType("text/html");
            pane.setText("<html><body><p>" + HelpInfo.ERR_NOHELP + "</p><p>("
                         + (url == null ? e.getMessage() : url.toString()) + ")</p></body></html>");
            return false;
        }
    }

    /**
     * Where a window of the given size goes beside owner: to its right, or to its left when
     * there is no room on the right, kept on the screen. Null when owner is not on the screen.
     */
    public static Point besideOwner(Window owner, Dimension size) {
        if (owner == null || !owner.isShowing())
            return null;
        Rectangle o = owner.getBounds();
        Rectangle s = owner.getGraphicsConfiguration().getBounds();
        int x = o.x + o.width;
        if (x + size.width > s.x + s.width)
            x = o.x - size.width;
        if (x < s.x)
            x = Math.max(s.x, s.x + s.width - size.width);
        int y = Math.max(s.y, Math.min(o.y, s.y + s.height - size.height));
        return new Point(x, y);
    }
}
