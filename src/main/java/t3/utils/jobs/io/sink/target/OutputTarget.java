package t3.utils.jobs.io.sink.target;

import java.io.IOException;
import java.io.Writer;

/**
 * Where an export writes its text.
 */
public interface OutputTarget {

    void open() throws IOException;

    /**
     * Call open() first; a file target gives null before that.
     */
    Writer getWriter();

    void close() throws IOException;
}
