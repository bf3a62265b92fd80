package t3.utils.shell;

/**
 * Receives what a shell session prints while it starts and connects.
 */
public interface ShellOutputHandler
{
    void handleText(String text, ShellStatus status);

    /**
     * Implementations need only handleText; an output is split into its text and its status.
     */
    default void handleOutput(ShellOutput output)
    {
        handleText(output.getText(), output.getShellStatus());
    }
}
