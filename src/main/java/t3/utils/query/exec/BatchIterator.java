package t3.utils.query.exec;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Supplier;

/**
 * Utility class that pulls lists of values from a supplier. This class iterates through the lists and
 * fills the buffer one batch at a time to be pulled as a stream by the consumer.
 */
class BatchIterator {

    private final Supplier source;
    private final Queue buffer = new LinkedList<>();
    // current lazy value
    private Object current;
    // has the iterator been initiated
    private boolean primed = false;


    public BatchIterator(Supplier source) {
        this.source = source;
    }

    /**
     * The first call pulls from the source lazily. Later calls return the same item until next.
     */
    Object peek() {
        if (!primed) {
            this.current = fill();
            primed = true;
        }

        return this.current;
    }

    /**
     * This prefetches the following item, so the source may be called one item before the consumer
     * needs it.
     */
    Object next() {
        Object c = peek();
        current = fill();
        return c;
    }

    private Object fill() {
        // Empty lists are skipped. A null list means the source is exhausted.
        while(buffer.isEmpty()) {
            var list = (List) this.source.get();
            if (list == null) break;
            buffer.addAll(list);
        }

        // Null doubles as the end marker, so a null element inside a list looks the same as the
        // end.
        if (buffer.isEmpty())
            return null;
        return buffer.remove();
    }
}
