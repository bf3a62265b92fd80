package app.utils.document;

import java.util.Date;

/**
 * A document that remembers when it was made, such as statistics fetched from the server.
 */
public class TimestampedDocument extends Document2 {
    /**
     * Fixed at construction, so it records when the document was made, not when it last changed.
     */
    private final Date timestamp = new Date();

    public Date getTimestamp() {
        return timestamp;
    }
}
