package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import welmefen.schema.Normalizer;
import welmefen.util.ApplicationInfo;
import welmefen.util.OptionsInfo;

/**
 * The list of function names (sin, log, ...) the editor recognizes and sets upright. The engine
 * keeps the list (Normalizer.getFunctionNameList); the static methods keep it in the file
 * Functions.opt in the preference directory, one name a line. The dialog lets the user add and
 * remove names; OK hands the edited list to the engine.
 */
public class FunctionsRecognizedDialog extends JDialog implements ActionListener {

    /** The name of the functions file in the preference directory. */
    public static final String FILE_NAME = "Functions.opt";

    private DefaultListModel model = new DefaultListModel();
    private JList list = new JList(model);
    private JTextField nameField = new JTextField(12);
    private JButton addButton = new JButton("Add"), removeButton = new JButton("Remove"),
        okButton = new JButton("OK"), cancelButton = new JButton("Cancel");

    /**
     * A modal dialog over owner (which may be null) holding the current list of names.
     */
    public FunctionsRecognizedDialog(Frame owner) {
        super(owner, "Functions Recognized", true);
        String[] names = Normalizer.getFunctionNameList();
        for (int i = 0; i < names.length; i++)
            model.addElement(names[i]);
        JPanel edit = new JPanel(new BorderLayout(4, 4));
        edit.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        edit.add(nameField, BorderLayout.NORTH);
        edit.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel side = new JPanel(new GridLayout(0, 1, 4, 4));
        side.add(addButton);
        side.add(removeButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(side, BorderLayout.NORTH);
        edit.add(east, BorderLayout.EAST);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(edit, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        JButton[] all = { addButton, removeButton, okButton, cancelButton };
        for (int i = 0; i < all.length; i++)
            all[i].addActionListener(this);
        nameField.addActionListener(this);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Handles the buttons: Add (or Enter in the name field), Remove, OK and Cancel. */
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src == addButton || src == nameField) {
            String name = nameField.getText().trim();
            if (name.length() > 0 && !model.contains(name))
                model.addElement(name);
            nameField.setText("");
        } else if (src == removeButton) {
            Object[] selected = list.getSelectedValues();
            for (int i = 0; i < selected.length; i++)
                model.removeElement(selected[i]);
        } else {
            if (src == okButton) {
                String[] names = new String[model.size()];
                model.copyInto(names);
                Normalizer.setFunctionNameList(names);
            }
            setVisible(false);
            dispose();
        }
    }

    /** Returns the names shown in the dialog, in order. */
    public String[] getNames() {
        String[] names = new String[model.size()];
        model.copyInto(names);
        return names;
    }

    /**
     * Loads the list from the functions file and hands it to the engine; without a file the
     * current list stays. Blank lines and lines starting with '#' are skipped.
     */
    public static void readFunctionsFromFile() {
        Vector lines = OptionsInfo.readLines(getFunctionsFilePath());
        if (lines == null)
            return;
        Vector names = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            if (line.length() > 0 && !line.startsWith("#") && !names.contains(line))
                names.addElement(line);
        }
        String[] list = new String[names.size()];
        names.copyInto(list);
        Normalizer.setFunctionNameList(list);
    }

    /**
     * Saves the engine's list to the functions file. Returns false when it
     * cannot be written (the caller, whose window parent is, tells the user).
     */
    public static boolean writeFunctions(Component parent) {
        String[] names = Normalizer.getFunctionNameList();
        Vector lines = new Vector();
        for (int i = 0; names != null && i < names.length; i++)
            lines.addElement(names[i]);
        return OptionsInfo.writeLines(getFunctionsFilePath(), lines);
    }

    /** Returns the path of the functions file: the preference directory and Functions.opt. */
    public static String getFunctionsFilePath() {
        return ApplicationInfo.getPrefDir() + FILE_NAME;
    }
}
