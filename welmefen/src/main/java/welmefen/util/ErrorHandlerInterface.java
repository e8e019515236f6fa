package welmefen.util;

/**
 * Where a parser or a setup step reports its errors.
 */
public interface ErrorHandlerInterface {

    /**
     * Records one error message.
     */
    public void print(String message);

    /**
     * Shows the messages recorded so far to the user.
     */
    public void show();
}
