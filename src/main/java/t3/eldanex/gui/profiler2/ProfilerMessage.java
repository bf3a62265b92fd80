/*
 * Holds the fixed texts the query profiler shows for its states, permission problems and errors.
 * Some entries carry only a detail message, and others also carry a short headline. The getters
 * return each part as plain text, and getStyledFullMessage joins them into an SWT StyledString
 * with the headline in bold.
 */
package t3.eldanex.gui.profiler2;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import t3.utils.widgets.StyleRangeApplier;

public enum ProfilerMessage {
    SHARDED_NOT_SUPPORTED (
            "Query Profiler isn't supported on sharded clusters."
    ),
    UNSUPPORTED(
            "The MongoDB Database Profiler is not supported for the selected database."
    ),
    NO_PERMISSION_TO_TURN_OFF(
            "No permission.",
            "You don't have the required permissions to switch off the MongoDB Database Profiler. Ask your administrator to set up the permissions."
    ),
    NO_PERMISSION_TO_TURN_ON(
            "No permission.",
            "You don't have the required permissions to switch on the MongoDB Database Profiler. Ask your administrator to set up the permissions."
    ),
    PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW(
            "No permission.",
            "You can switch the MongoDB Database Profiler on and off but you don\u2019t have the required permissions to view profiling data. Ask your administrator to set up the permissions."
    ),
    NO_PERMISSION(
            "No permission.",
            "You don't have the required permissions to view profiling data. Ask your administrator to set up your permissions for the MongoDB Database Profiler."
    ),
    OFF(
            "Profiler is OFF. Switch it on to start collecting data about slow queries."
    ),
    UNABLE_TO_SET_PROFILING_STATUS(
            "Unable to set the profiling status."
    ),
    UNABLE_TO_GET_PROFILING_STATUS(
            "Unable to get the profiling status."
    ),
    /**
     * Both %s placeholders stay in the text, because none of this enum's methods format it, so
     * getMessage returns them unformatted.
     */
    ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME(
            "No slow queries for the last %s.",
            "Try selecting a broader timeframe."
    ),
    ERROR_CONNECTING_REPLICA_MEMBER(
            "Error connecting to replica member %s : reason %s"
    ),
    QUERY_PROFILER_INFO_MESSAGE(
            "Query Profiler uses the MongoDB Database Profiler to collect data about find and aggregation queries. " +
                    "Use the Profiler switch to start or stop collecting data. \n\n" +
                    "<a href=\"https://vendor.example/knowledge-base/articles/mongodb-query-performance/\">Learn more about the Query Profiler in the Knowledge Base article.</a>"
    ),
    ;

    private String message;
    /**
     * Stays null for every entry built with the one-argument constructor, and getStyledFullMessage
     * checks for that to choose its layout.
     */
    private String shortMessage;

    ProfilerMessage(String message) {
        this.message = message;
    }

    ProfilerMessage(String shortMessage, String message) {
        this.shortMessage = shortMessage;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    /**
     * Joins the headline and the detail with one space, for example "No permission. You don't have
     * the required permissions...".
     */
    public String getFullMessage() {
        return shortMessage + " " + message;
    }

    /**
     * Bolds exactly the headline's characters. For "No permission." the range starts at 0 and has
     * a length of 14, so the space and the detail stay plain. An entry with no headline gets its
     * detail appended unstyled.
     */
    public StyledString getStyledFullMessage() {
        StyledString string = new StyledString();
        if (null != shortMessage) {
            string.append(shortMessage).append(" ").append(message);
            StyleRange range = new StyleRange();
            range.start = 0;
            range.length = shortMessage.length();
            range.fontStyle = SWT.BOLD;
            StyleRangeApplier.apply(string, range);
        } else {
            string.append(message);
        }
        return string;
    }
}
