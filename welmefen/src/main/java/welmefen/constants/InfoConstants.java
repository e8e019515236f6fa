package welmefen.constants;

/**
 * Marks the classes that hold product information. It declares nothing.
 */
public interface InfoConstants {
}
