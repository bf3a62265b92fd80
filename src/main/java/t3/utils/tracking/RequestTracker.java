/*
 * Tracks asynchronous requests by id so that callers can tell whether a finished request is still
 * the latest one. createRequest registers a SettableFuture and a start time. succeed or fail
 * completes that future, records the elapsed time in a LatencyWindow, prunes finished entries, and
 * returns whether the id was the newest in the map. Entries are kept in insertion order, so the
 * last key is the newest request.
 */
package t3.utils.tracking;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

public class RequestTracker {

    public long createRequest() {
        long id;
        SettableFuture future = SettableFuture.create();
        // Taking the id and inserting it under one lock keeps map order equal to id order, which
        // getMostRecentId relies on. Ids come from a sequence shared by every tracker, so one
        // tracker's ids may skip values.
        synchronized (pendingRequests) {
            id = IdSequence.INSTANCE.next();
            pendingRequests.put(id, future);
        }
        startTimes.put(id, Instant.now());
        Logger.debug("initiating request");
        return id;
    }

    public boolean succeed(long id, Object out) {
        return finish(id, out, null);
    }

    public boolean fail(long id, Throwable error) {
        return finish(id, null, error);
    }

    private boolean finish(long id, Object out, Throwable error) {
        Logger.debug("request is completed");
        SettableFuture future = (SettableFuture) pendingRequests.get(id);
        // Recency is checked before pruning, so a request counts as most recent only if no newer
        // request has been created since it.
        boolean mostRecent = isMostRecent(id);
        if (mostRecent)
            Logger.debug("request is the most recent");
        else
            Logger.debug("request has been superseded");
        recordLatency(id);
        if (error != null) {
            future.setException(error);
        } else {
            future.set(out);
        }
        pruneCompleted();
        return mostRecent;
    }

    /**
     * Walks ids newest first, keeps the newest completed request, and removes the completed
     * requests older than it; pending ones stay. For ids 1 to 5 with 2 and 4 done, 4 is kept, 2 is
     * removed, and 1, 3 and 5 remain.
     */
    private void pruneCompleted() {
        synchronized (pendingRequests) {
            List ids = new ArrayList<>(pendingRequests.keySet());
            Collections.reverse(ids);
            Iterator iterator = ids.iterator();
            while (iterator.hasNext()) {
                Long id = (Long) iterator.next();
                SettableFuture fut = (SettableFuture) pendingRequests.get(id);
                if (fut.isDone()) {
                    // newest completed request is kept; completed ones older than it are removed below
                    break;
                }
            }
            while (iterator.hasNext()) {
                Long id = (Long) iterator.next();
                SettableFuture fut = (SettableFuture) pendingRequests.get(id);
                if (fut.isDone()) {
                    pendingRequests.remove(id);
                }
            }
        }
    }

    public ListenableFuture getMostRecentFuture() {
        synchronized (pendingRequests) {
            if (pendingRequests.isEmpty()) {
                return null;
            }
            return (ListenableFuture) pendingRequests.get(getMostRecentId());
        }
    }

    /**
     * Copies the keys into a list to read the last, newest id; returns null when the map is empty.
     */
    private Long getMostRecentId() {
        synchronized (pendingRequests) {
            if (pendingRequests.isEmpty()) {
                return null;
            }
            return (Long) new LinkedList<>(pendingRequests.keySet()).getLast();
        }
    }

    private boolean isMostRecent(Long id) {
        assert !pendingRequests.isEmpty();
        Long mostRecentId = getMostRecentId();
        return mostRecentId != null && mostRecentId.equals(id);
    }

    /**
     * The start time is removed even when none was stored, and latency is recorded in whole
     * milliseconds.
     */
    private void recordLatency(long key) {
        Instant start = (Instant) startTimes.get(key);
        if (start != null) {
            Duration duration = Duration.between(start, Instant.now());
            latencyWindow.addSample((int) duration.toMillis());
        }
        startTimes.remove(key);
    }

    public int getAverageLatency() {
        return latencyWindow.averageSample();
    }

    private final Map pendingRequests = Collections.synchronizedMap(new LinkedHashMap());
    private final Map startTimes = new ConcurrentHashMap();
    private final LatencyWindow latencyWindow = new LatencyWindow();

}
