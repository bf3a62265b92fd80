/*
 * Lists the slow-query time windows a user can pick. Each window has a display label, a compact
 * duration key and a message text. getDurationDescriptions supplies the labels in declaration
 * order, and getDurationFilter maps a chosen label back to its constant.
 */
package t3.eldanex.gui.profiler2;

import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

public enum SlowQueryTimeframe {
    LAST_30_MINUTES("30 minutes", "last30minutes", "30 minutes"),
    LAST_60_MINUTES("60 minutes","last60minutes", "60 minutes"),
    LAST_8_HOURS("8 hours","last8Hours", "8 hours"),
    LAST_24_HOURS("24 hours","last24Hours", "24 hours"),
    LAST_3_DAYS("3 days","last3days", "3 days"),
    LAST_7_DAYS("7 days","last7days", "7 days"),
    LAST_30_DAYS("30 days","last30days", "30 days");

    private String durationDescription;
    private String duration;
    private String message;

    SlowQueryTimeframe(String durationDescription, String duration, String message) {
        this.durationDescription = durationDescription;
        this.duration = duration;
        this.message = message;
    }

    public String getDurationDescription() {
        return durationDescription;
    }

    public String getDuration() {
        return duration;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each slot index equals the constant's ordinal, so index 2 holds "8 hours" and the order
     * matches values().
     */
    public static String[] getDurationDescriptions() {
        String[] descriptions = new String[values().length];
        SlowQueryTimeframe[] timeframes = values();
        IntStream.range(0,timeframes.length).forEachOrdered(ordinal -> descriptions[ordinal] = timeframes[ordinal].getDurationDescription());
        return descriptions;
    }

    /**
     * Matches labels exactly and with case. A blank input, or an unknown label such as "8 Hours",
     * falls back to LAST_8_HOURS.
     */
    public static SlowQueryTimeframe getDurationFilter(String durationDescription) {
        if (StringUtils.isBlank(durationDescription)) {
            return LAST_8_HOURS;
        }
        for (SlowQueryTimeframe timeframe: SlowQueryTimeframe.values()) {
            if (durationDescription.equals(timeframe.durationDescription)) {
                return timeframe;
            }
        }
        return LAST_8_HOURS;
    }
}
