/*
 * Keeps the five most recent latency samples and reports their trimmed mean.
 */
package t3.utils.tracking;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class LatencyWindow {

    /**
     * The oldest samples are dropped from the front until five remain.
     */
    void addSample(int latency) {
        samples.add(latency);
        while (samples.size() > 5) {
            samples.remove(0);
        }
    }

    /**
     * Returns -1 with no samples and the plain mean with one or two. Otherwise it drops one
     * minimum and one maximum: 10, 20, 30, 40, 100 gives (200 - 10 - 100) / 3 = 30.
     */
    int averageSample() {
        if (samples.isEmpty())
            return -1;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        long sum = 0;
        synchronized (samples) {
            for (Integer i : samples) {
                sum += i;
                if (i < min) {
                    min = i;
                }
                if (i > max) {
                    max = i;
                }
            }
        }
        int amount = samples.size();
        assert amount > 0;
        if (amount < 3) {
            return (int) (sum / amount);
        }
        return (int) ((sum - min - max) / (amount - 2));
    }

    private final List<Integer> samples = Collections.synchronizedList(new LinkedList<>());
}
