package t3.utils.connman.readpref;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import t3.utils.connman.Connection2;
import t3.utils.connman.ReadPrefMode;

/**
 * The read preference a shell applies for a replica set connection. A connection keeps only read preference tag
 * sets; tag sets need a mode other than primary, so a connection with tag sets reads from the nearest member.
 */
public final class ReadPrefResolver
{
    private ReadPrefResolver()
    {
    }

    /**
     * @return the mode to set, or empty to keep the shell's default (primary)
     */
    public static Optional<ReadPrefMode> resolve(Connection2 connection)
    {
        // Null or blank tag sets give no mode. Any other text selects NEAREST, whatever it holds.
        return StringUtils.isBlank(connection.getReadPrefTagSets()) ? Optional.empty() : Optional.of(ReadPrefMode.NEAREST);
    }
}
