package welmefen.constants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Colours and fonts shared by the editor's windows, menus and dialogs.
 */
public class UIConstants {

    public static Color MAIN_PANEL_BACKGROUND = new Color(0xd4, 0xd0, 0xc8);
    public static Color BUTTON_PANEL_BACKGROUND = new Color(0xbc, 0xb8, 0xb0);
    public static final Color DEFAULT_WINDOWSXP_BACKGROUND = new Color(0xec, 0xe9, 0xd8);
    public static final Color DEFAULT_WINDOWS2K_BACKGROUND = new Color(0xd4, 0xd0, 0xc8);

    public static Font MENU_FONT = new Font("Dialog", Font.PLAIN, 12);
    public static Font DIALOG_FONT = new Font("Dialog", Font.PLAIN, 12);
    public static Font EDITOR_FONT = new Font("Dialog", Font.PLAIN, 12);

    /**
     * Uses the look and feel's menu font for the menus (on Windows).
     */
    public static void initWindowsMenuFont() {
        Font font = UIManager.getFont("Menu.font");
        if (font != null)
            MENU_FONT = font;
    }

    /**
     * Uses the look and feel's menu colour for the panels (on Windows).
     */
    public static void initWindowsMenuColor() {
        Color color = UIManager.getColor("Menu.background");
        if (color != null)
            MAIN_PANEL_BACKGROUND = color;
    }
}
