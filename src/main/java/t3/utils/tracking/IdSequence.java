/*
 * Process-wide id source backed by one atomic counter; the first call returns 1.
 */
package t3.utils.tracking;

import java.util.concurrent.atomic.AtomicLong;

enum IdSequence {
    INSTANCE;

    public long next() {
        return counter.incrementAndGet();
    }

    private final AtomicLong counter = new AtomicLong();
}
