package welmefen.util;

import java.awt.Color;
import java.awt.GraphicsEnvironment;

/**
 * Collects error messages and shows them in an output window in the editor's colour (on standard
 * error when there is no display).
 */
public class ErrorHandler implements ErrorHandlerInterface {

    private Color color;
    private StringBuffer messages = new StringBuffer();

    public ErrorHandler(Color color) {
        this.color = color;
    }

    public void print(String message) {
        messages.append(message).append('\n');
    }

    public void show() {
        if (messages.length() == 0)
            return;
        if (GraphicsEnvironment.isHeadless()) {
            System.err.print(messages);
        } else {
            OutputHandler output = new OutputHandler(color, "Errors");
            output.print(messages.toString());
            output.setSize(400, 200);
            output.setVisible(true);
        }
        messages.setLength(0);
    }
}
