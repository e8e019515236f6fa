/*
 * Tests the help support: loading the shipped JavaHelp set and showing a topic, the single-URL
 * choice naming its address in a dialog, and the HTML help frame loading a page from a temporary
 * file. HelpInfo keeps the help type as static state, so the tests that change it reset it to
 * JAVA_HELP in finally blocks.
 */
package welmefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;

import javax.help.HelpSet;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.Test;

import welmefen.app.EditorFixture;

/**
 * The shipped help set, and the HTML help window on a page of its own.
 */
public class HelpTest {

  @Test
  public void theHelpSetIsFoundWithBothTopics() throws Exception {
    JFrame owner = new JFrame();
    try {
      JavaHelp help = new JavaHelp(owner, HelpInfo.DEFAULT_JAVAHELP);
      assertTrue(help.isHelpSetLoaded());
      HelpSet set = help.getHelpBroker().getHelpSet();
      // Both topic IDs must be valid in the combined map of the loaded set.
      assertTrue(set.getCombinedMap().isValidID("O606", set));
      assertTrue(set.getCombinedMap().isValidID("O382", set));
      help.showID("O382", "javax.help.MainWindow", "Main_Window", owner);
      assertEquals("O382", help.getHelpBroker().getCurrentID().getIDString());
      assertTrue(help.getHelpBroker().getWindowPresentation().isDisplayed());
      // The help window is hidden again so it does not stay open after the test.
      help.getHelpBroker().getWindowPresentation().setDisplayed(false);
    } finally {
      owner.dispose();
    }
  }

  @Test
  public void singleURLHelpAsksForTheAddressGivenLast() throws Exception {
    final EditorFixture fixture = new EditorFixture(null);
    File page = File.createTempFile("topic", ".htm");
    try {
      // HTML help is set first and the single URL last, and the dialog must name the later
      // address.
      fixture.panel.getSimpleConfigInfo().setHelp(HelpInfo.HTML_HELP, page.getPath());
      fixture.panel.getSimpleConfigInfo().setHelp(HelpInfo.SINGLE_URL, "http://localhost/sdk.htm");
      // The command runs on another thread so this one can poll, up to 50 times at 100 ms (about
      // five seconds), for a visible JDialog.
      new Thread(new Runnable() {
        public void run() {
          fixture.panel.processCommandID(119);
        }
      }).start();
      JDialog error = null;
      for (int i = 0; i < 50 && error == null; i++) {
        Thread.sleep(100);
        Window[] all = Window.getWindows();
        for (int k = 0; k < all.length; k++) {
          if (all[k] instanceof JDialog && all[k].isVisible()) {
            error = (JDialog) all[k];
          }
        }
      }
      // The option pane is the first child of the dialog's content pane; its message must end with
      // a space and the address.
      JOptionPane pane = (JOptionPane) error.getContentPane().getComponent(0);
      assertTrue(String.valueOf(pane.getMessage()).endsWith(" http://localhost/sdk.htm"));
      error.dispose();
    } finally {
      HelpInfo.setHelpType(HelpInfo.JAVA_HELP);
      fixture.dispose();
      page.delete();
    }
  }

  @Test
  public void theHelpFrameShowsTheTopicPage() throws Exception {
    File page = File.createTempFile("topic", ".htm");
    FileWriter w = new FileWriter(page);
    w.write("<html><head><title>Own topic</title></head><body>Fractions</body></html>");
    w.close();
    HelpInfo.setEditorType(HelpInfo.SIMPLE);
    HelpInfo.setHelpType(HelpInfo.HTML_HELP, page.getPath());
    HelpFrame frame = new HelpFrame(null, null, "EditorMain");
    try {
      JEditorPane pane = (JEditorPane) EditorFixture.find(frame.getContentPane(),
                                                          JEditorPane.class, null);
      assertEquals(page.toURI().toURL().toString(), pane.getPage().toString());
      // The page's text may arrive after getPage reports the URL, so this waits up to about five
      // seconds for the body word.
      for (int i = 0; i < 50 && pane.getText().indexOf("Fractions") < 0; i++) {
        Thread.sleep(100);
      }
      assertTrue(pane.getText().indexOf("Fractions") >= 0);
    } finally {
      frame.dispose();
      HelpInfo.setHelpType(HelpInfo.JAVA_HELP);
      page.delete();
    }
  }
}
