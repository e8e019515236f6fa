package welmefen.constants;

/**
 * Marks the classes that send or run editor commands. The code writes the command IDs as literals
 * (1 to 14 the templates, 65 the symbol palette, 112 to 119 the edit commands, 140 about, 212
 * select all), so it declares nothing.
 */
public interface CommandIDConstants {
}
