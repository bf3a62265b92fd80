package t3.utils.time;

import java.time.Instant;

/**
 * The current time, read in one place.
 */
public final class TimeSource {

    private TimeSource() {
    }

    public static Instant now() {
        return Instant.now();
    }
}
