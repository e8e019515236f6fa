package welmefen.constants;

/**
 * Marks the classes that work with attribute keys. The code writes the keys as literals (4 and 80
 * colour, 17 and 81 background, 21 displaystyle, 83 mathvariant), so it declares nothing.
 */
public interface AttributeConstants {
}
