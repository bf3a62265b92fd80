package t3.utils.retrieval;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.CollectionStats;
import app.utils.document.Document2;

public final class RetrieverUtils {

    /**
     * Private constructor to prevent instantiation
     */
    private RetrieverUtils(){
    }

    /**
     * Estimate the bandwidth based on latency, with a minimum of 100.
     *
     * @param latency in ms
     * @return int KB/sec
     */
    public static int estimateBandwidth(final long latency){
        // Clamped to at least 1 ms so log10 is defined and not negative.
        final long safeLatency = Math.max(latency, 1L);
        final double coefficient = 102400d;
        final double shape = 1.1d;
        // The estimate is 102400 / latency^(1/1.1) KB/s. 1 ms gives 102400 and 100 ms gives about
        // 1556. From about 2050 ms on, the floor of 100 applies.
        final long bandwidth = Math.max(100L, Math.round(coefficient * Math.pow(10, -Math.log10(safeLatency) / shape)));

        Logger.debug(String.format("given latency of %d ms, bandwidth estimate is %d KB/sec",safeLatency, bandwidth));

        return (int)bandwidth;
    }
    
    /**
     * Converts a Pair&lt;Document2, Integer&gt; to a CollectionStats
     * instance. The document is expected to have a count field with a positive
     * number and an avgObjSize field. The integer is expected to be latency.
     *
     * @param stats Pair&lt;Document2, Integer&gt;
     * @return CollectionStats or &lt;null&gt; if the pair does not
     * contain expected information.
     */
    public static CollectionStats toCollectionStats(final Pair stats){
        // Each check below returns null instead of throwing, so callers can fall back to a
        // default.
        if(stats == null) {
            return null;
        }else{
            final Document2 doc = (Document2)stats.getFirst();
            if (doc == null) {
                return null;
            }
            
            // Accepts any Number type and reads it as a long.
            if(doc.getField("count") == null || !(doc.getField("count").getValue() instanceof Number)) {
                return null;
            }
            
            final long docCount = ((Number)doc.getField("count").getValue()).longValue();
            if(docCount <= 0) {
                return null;
            }
            
            if(doc.getField("avgObjSize") == null || !(doc.getField("avgObjSize").getValue() instanceof Number)) {
                return null;
            }
            
            final long avgDocSize = ((Number)doc.getField("avgObjSize").getValue()).longValue();
            // Sizes up to 16 MiB pass, so the int cast below cannot lose bits.
            if(avgDocSize <= 0 || avgDocSize > 16*1024*1024) { // avg doc size cannot be 0 or > 16 MiB
                return null;
            }
            
            // The second value must be an Integer. A null value throws NullPointerException on
            // unboxing.
            final int latency = (int) stats.getSecond();
            if(latency < 0) {
                return null;
            }
            
            return new CollectionStats(docCount, (int) avgDocSize, latency);
        }
    }
}
