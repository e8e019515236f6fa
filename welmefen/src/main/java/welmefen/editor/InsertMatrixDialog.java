/*
 * Shows a modal dialog that asks for a row count and a column count, both starting at 2, and
 * inserts a table of that size into the equation being edited. OK parses the two fields, builds
 * the table with Template.makeMTable at the cursor's parent and passes it to the StyleEditorPanel.
 * Restore Defaults sets both fields back to 2, Help opens the help entry, and Cancel only hides
 * the dialog. Pressing Enter on any of the four buttons clicks it, and focus moves to the row
 * field whenever the window opens or is activated.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import welmefen.app.EEquation;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

//The Insert Table Dialog
public class InsertMatrixDialog extends JDialog
        implements ActionListener
{
    private JPanel mainPanel = new JPanel(), buttonPanel = new JPanel();
    private JLabel row_label = new JLabel("Number of rows:");
    private JTextField row_size = new JTextField(2);
    private JLabel col_label = new JLabel("Number of columns:");
    private JTextField col_size = new JTextField(2);
    private JButton ok = new FixedSizeButton("OK"),
            defaults = new FixedSizeButton("Restore Defaults"),
            help = new FixedSizeButton("Help"),
            cancel = new FixedSizeButton("Cancel");
    /**
     * Supplies the colors during setup and the document on OK.
     */
    private StyleEditorPanel editorPanel = null;

    /**
     * Receives focus on open, on activation and from renewFocus.
     */
    private JComponent firstFocusable = row_size;

    public InsertMatrixDialog(StyleEditorPanel sep, Frame parent)
    {
        super(parent, "Insert Table", true);
        // Assigned before initUI, which reads its colors.
        editorPanel = sep;
        initUI();
    }

    public InsertMatrixDialog(StyleEditorPanel sep, Dialog parent)
    {
        super(parent, "Insert Table", true);
        editorPanel = sep;
        initUI();
    }

    private void initUI()
    {
        this.setBackground(editorPanel.myColor);
        this.setFont(UIConstants.DIALOG_FONT);
        Container content = this.getContentPane();
        GridBagConstraints c;
        // lay out the content pane
        content.setLayout(new GridBagLayout());
        // create the main panel
        mainPanel.setBackground(editorPanel.myColor);
        mainPanel.setLayout(new GridBagLayout());

        // First set of settings on panel
        c = new GridBagConstraints();
        c.insets = new Insets(8, 8, 3, 0);
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        // RELATIVE on each label and REMAINDER on each field put every label and field pair on its
        // own row, with only the field widening.
        c.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(row_label, c);
        c.insets = new Insets(8, 0, 3, 8);
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(row_size, c);
        row_size.setText("2");

        c.insets = new Insets(3, 8, 3, 0);
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(col_label, c);
        c.insets = new Insets(3, 0, 3, 8);
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(col_size, c);
        col_size.setText("2");

        // buttons panel
        buttonPanel.setBackground(editorPanel.myColorDark);
        buttonPanel.setLayout(new GridBagLayout());
        // c still carries the HORIZONTAL fill from the column field row, because fill is not reset
        // here.
        c.insets = new Insets(3, 0, 0, 3);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(ok, c);
        c.insets = new Insets(3, 3, 0, 3);
        buttonPanel.add(cancel, c);
        buttonPanel.add(defaults, c);
        c.insets = new Insets(3, 3, 0, 0);
        // REMAINDER ends the row at Help, and the weight of 1 gives Help's cell all the spare
        // width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0; // now we want horizontal growing
        c.weighty = 1.0; // and some growing vertical too
        buttonPanel.add(help, c);

        // add main panel, growing in both directions
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1.0;
        c.weighty = 1.0;
        // set the fill mode
        c.fill = GridBagConstraints.HORIZONTAL;
        // gridwidth is still REMAINDER from the Help button, so the main panel and the button
        // panel each take a full row, one under the other.
        content.add(mainPanel, c);

        // add button panel
        c.insets = new Insets(3, 8, 6, 8);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        content.add(buttonPanel, c);
        // Packed before the size is locked, so the fixed size fits the laid-out contents.
        pack();
        this.setResizable(false);

        ok.addActionListener(this);
        cancel.addActionListener(this);
        defaults.addActionListener(this);
        help.addActionListener(this);
        // add keylistener to buttons
        ok.addKeyListener(
                new KeyAdapter()
                {
                    public void keyPressed(KeyEvent e)
                    {
                        switch (e.getKeyCode())
                        {
                            case KeyEvent.VK_ENTER:
                                // Enter triggers the same action event as a mouse click, so every
                                // button works from the keyboard.
                                ok.doClick();
                                break;
                        }
                    }
                });
        cancel.addKeyListener(
                new KeyAdapter()
                {
                    public void keyPressed(KeyEvent e)
                    {
                        switch (e.getKeyCode())
                        {
                            case KeyEvent.VK_ENTER:
                                cancel.doClick();
                                break;
                        }
                    }
                });
        defaults.addKeyListener(
                new KeyAdapter()
                {
                    public void keyPressed(KeyEvent e)
                    {
                        switch (e.getKeyCode())
                        {
                            case KeyEvent.VK_ENTER:
                                defaults.doClick();
                                break;
                        }
                    }
                });
        help.addKeyListener(
                new KeyAdapter()
                {
                    public void keyPressed(KeyEvent e)
                    {
                        switch (e.getKeyCode())
                        {
                            case KeyEvent.VK_ENTER:
                                help.doClick();
                                break;
                        }
                    }
                });
        this.addWindowListener(
                new WindowAdapter()
                {
                    public void windowOpened(WindowEvent e)
                    {
                        // Focuses the window first and then the row field, so typing goes straight
                        // into the row count.
                        e.getWindow().requestFocus();
                        firstFocusable.requestFocus();
                    }

                    public void windowActivated(WindowEvent e)
                    {
                        // Repeated on every activation, so focus returns to the row field rather
                        // than the control that last had it.
                        e.getWindow().requestFocus();
                        firstFocusable.requestFocus();
                    }
                });

        // takes care of the X (close) option on the frame, basically do nothing, no quit
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == ok)
        {
            okButtonClicked();
        }
        else if (evt.getSource() == cancel)
        {
            // Hiding keeps the dialog and its field text for the next time it is shown.
            this.hide();
        }
        else if (evt.getSource() == defaults)
        {
            defaultsButtonClicked();
        }
        else if (evt.getSource() == help)
        {
            helpButtonClicked();
        }
    }

    void okButtonClicked()
    {
        // The default of 2 stays for any field whose text does not parse. For example, rows "abc"
        // and columns "4" give a 2 by 4 table. Values that do parse, including zero or negative
        // ones, are passed on unchanged.
        int rowNum = 2, colNum = 2;
        try
        {
            rowNum = Integer.parseInt(row_size.getText());
        }
        catch (NumberFormatException nfe)
        {
        }
        try
        {
            colNum = Integer.parseInt(col_size.getText());
        }
        catch (NumberFormatException nfe)
        {
        }

        // The editor's document must be an EEquation, otherwise the cast throws. The table is
        // built under the parent of the equation's current cursor.
        EEquation eqnBox = (EEquation) editorPanel.getMathMLDocument();
        editorPanel.insertBoxFromToolbar(Template.makeMTable(eqnBox.getECursor().getParent(),
                eqnBox, rowNum, colNum));
        this.hide();
    }

    void defaultsButtonClicked()
    {
        // Only the text changes; nothing is inserted until OK is pressed.
        row_size.setText("2");
        col_size.setText("2");
    }

    /**
     * Opens the help topic for inserting a matrix, with this dialog as its owner.
     */
    void helpButtonClicked()
    {
        // display help for this item
        HelpInfo.launchHelp(this, "O382", "InsertMatrix");
    }

    void renewFocus()
    {
        // requestFocusInWindow moves focus to the row field without raising the window, unlike the
        // window listener, which focuses the window as well.
        firstFocusable.requestFocusInWindow();
    }
}
