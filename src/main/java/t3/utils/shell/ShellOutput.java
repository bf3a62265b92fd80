package t3.utils.shell;

import java.time.Duration;

/**
 * This class encapsulates the raw text output returned from the shell.
 */
public class ShellOutput
{

    private final String text;

    private final Duration duration;

    private final ShellStatus shellStatus;

    private final ShellQueryInfo shellQueryInfo;

    /**
     * Creates a new ShellOutput with the given text and shell status.
     * @param text the text output from the shell
     * @param shellStatus the shell status
     */
    public ShellOutput(String text, ShellStatus shellStatus)
    {
        // Duration.ZERO marks output that was not timed, such as messages built locally rather
        // than read from the shell.
        this(text, Duration.ZERO, shellStatus);
    }

    /**
     * Creates a new ShellOutput with the given text and duration.
     * @param text the text output from the shell
     * @param duration the duration of time the shell was busy servicing this command
     * @param shellStatus the shell status
     */
    public ShellOutput(String text, Duration duration, ShellStatus shellStatus)
    {
        // Query info is null unless a caller supplies it through the four-argument constructor.
        this(text, duration, shellStatus, null);
    }

    /**
     * Creates a new ShellOutput with the given text and duration.
     * @param text the text output from the shell
     * @param duration the duration of time the shell was busy servicing this command
     * @param shellStatus the shell status
     * @param shellQueryInfo the shell query info, if any
     */
    public ShellOutput(String text,
                       Duration duration,
                       ShellStatus shellStatus,
                       ShellQueryInfo shellQueryInfo)
    {
        this.text = text;
        this.duration = duration;
        this.shellStatus = shellStatus;
        this.shellQueryInfo = shellQueryInfo;
    }

    /**
     * Gets the text in the shell output.
     */
    public String getText()
    {
        return text;
    }

    /**
     * Gets the time that the shell was busy servicing this command.
     */
    public Duration getDuration()
    {
        return duration;
    }

    /**
     * Gets the shell status.
     */
    public ShellStatus getShellStatus()
    {
        return shellStatus;
    }

    /**
     * Gets the shell query info.
     */
    public ShellQueryInfo getShellQueryInfo()
    {
        return shellQueryInfo;
    }

    @Override
    public String toString()
    {
        return "ShellOutput{" +
                "text='" + text + '\'' +
                ", duration=" + duration +
                ", shellStatus=" + shellStatus +
                ", shellQueryInfo=" + shellQueryInfo +
                '}';
    }

}
