package welmefen.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base class of the about boxes: a small dialog over the editor window that names the product
 * and its version, one line under the other, with an OK button that hides it. It is not modal,
 * and it is sized when built, so a caller can centre it with getBounds before showing it.
 */
public class JAboutBox extends JDialog {

    /** An about box over owner showing lines; the first line names the product. */
    public JAboutBox(Frame owner, String[] lines) {
        super(owner, false);
        init(lines);
    }

    /** An about box over owner showing lines; the first line names the product. */
    public JAboutBox(Dialog owner, String[] lines) {
        super(owner, false);
        init(lines);
    }

    private void init(String[] lines) {
        setTitle("About " + lines[0]);
        JPanel text = new JPanel();
        text.setLayout(new BoxLayout(text, BoxLayout.Y_AXIS));
        text.setBorder(BorderFactory.createEmptyBorder(16, 32, 8, 32));
        for (int i = 0; i < lines.length; i++) {
            JLabel label = new JLabel(lines[i]);
            if (i == 0)
                label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 2));
            label.setAlignmentX(Component.CENTER_ALIGNMENT);
            text.add(label);
            text.add(Box.createVerticalStrut(4));
        }
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(ok);
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setResizable(false);
        pack();
    }
}
