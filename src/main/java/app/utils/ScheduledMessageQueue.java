package app.utils;

import java.time.Instant;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.tuple.Triple;

/**
 * Task queue
 *
 */
public final class ScheduledMessageQueue {

    /**
     * Entries are (sequence, due time in epoch millis, message). They are ordered by due time, and
     * the sequence breaks ties, so messages due at the same millisecond come out in insertion
     * order.
     */
    private long sequence = 0;
    private final PriorityQueue<Triple<Long, Long, Object>> queue =
            new PriorityQueue<>(Comparator.comparing(Triple<Long, Long, Object>::getMiddle).thenComparing(Triple::getLeft));
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    /**
     * Adds a message to the queue to be returned at the given time. If the given time is in the past,
     * the message is available immediately.
     * @param msg object to be returned
     */
    public void enqueueAt(Instant when, Object msg) {
        lock.lock();
        try {
            queue.add(Triple.of(sequence++, when.toEpochMilli(), msg));
            // Wakes a waiting poll so it can check whether the new message is due sooner.
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds a message to the queue with milliseconds offset from 'now'.
     * @param ms offset in ms
     * @param msg object to be returned
     */
    public void enqueueAfter(long ms, Object msg) {
        enqueueAt(Instant.now().plusMillis(ms), msg);
    }

    /**
     * Reads the next message. The message is either returned immediately if its planned time is
     * in the past, or the call waits till a message is due before the given
     * timeout elapses. If no message can be returned before the timeout elapses, {@code null} is returned.
     * @param ms timeout in milliseconds
     * @return the next due message, or {@code null}
     */
    public Object poll(long ms) {

        long startTime = Instant.now().toEpochMilli();
        long deadline = startTime + ms;
        long now = startTime;

        while ( now <= deadline ) {
            lock.lock();
            try {
                Triple<Long, Long, Object> el = queue.peek();
                if (el == null) {
                    // ok to wait here, but only till timeout
                    try {
                        awaitMillis(deadline - now);
                    } catch (InterruptedException ignore) {
                        return null;
                    }
                } else {
                    Long executionTime = el.getMiddle();
                    if (executionTime <= now) {
                        // due now
                        if ( el == queue.poll() ) {
                            return el.getRight();
                        } else {
                            throw new IllegalStateException();
                        }
                    } else {
                        // wait till execution time or timeout
                        try {
                            // Sleeps until whichever comes first, the head's due time or the
                            // deadline. For example, a message due in 50 ms with a 20 ms timeout
                            // waits 20 ms.
                            awaitMillis(Math.min(executionTime, deadline) - now);
                        } catch (InterruptedException ignore) {
                            return null;
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
            // The time is read again after each wait, so the loop ends once the deadline has
            // passed.
            now = Instant.now().toEpochMilli();
        }

        return null; // timeout elapsed

    }


    private void awaitMillis(long ms) throws InterruptedException {
        notEmpty.await(ms, TimeUnit.MILLISECONDS );
    }

    /**
     * Empties the queue.
     */
    public void clear() {
        lock.lock();
        try {
            queue.clear();
        } finally {
            lock.unlock();
        }
    }

}
