/*
 * Wraps a ProfilerMessage in an unchecked exception, so a handler can get the enum entry back and
 * not only its text.
 */
package t3.eldanex.gui.profiler2;

public class ProfilerMessageException extends IllegalArgumentException {

    private ProfilerMessage profilerMessage;

    public ProfilerMessageException(ProfilerMessage profilerMessage) {
        // The exception text is only the detail message, never the headline.
        super(profilerMessage.getMessage());
        this.profilerMessage = profilerMessage;
    }

    public ProfilerMessage getProfilerMessage() {
        return profilerMessage;
    }
}
