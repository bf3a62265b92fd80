package t3.utils.jobs.io;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * An I/O failure of an export sink, passed on unchecked.
 */
public class CustomColorListener extends UncheckedIOException {

    /**
     * The IOException becomes the cause and is returned by getCause().
     */
    public CustomColorListener(IOException cause) {
        super(cause);
    }
}
