package welmefen.util;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * A window that shows text, such as MathML output the editor could not put on the clipboard.
 */
public class OutputHandler extends JFrame {

    private JTextArea text = new JTextArea();

    public OutputHandler(Color color, String title) {
        super(title);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setBackground(color);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    }

    public void print(String s) {
        text.append(s);
    }

    /**
     * Returns text with each line end (\r\n, \r or \n) replaced by newline.
     */
    public static String convertNewline(String text, String newline) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                if (i + 1 < text.length() && text.charAt(i + 1) == '\n')
                    i++;
                sb.append(newline);
            } else if (c == '\n') {
                sb.append(newline);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
