package t3.utils.shell;

/**
 * Thrown when a query reported by the shell has an argument of the wrong type.
 */
public class InvalidShellQueryException extends Exception
{

    public InvalidShellQueryException(String message)
    {
        // A checked exception carrying only a message, with no cause; callers must catch or
        // declare it.
        super(message);
    }
}
