/*
 * Builds user-facing texts for a connection that cannot be found or opened. Each method takes a
 * mode word and splices it into the sentence, once or twice.
 */
package t3.utils.export.dialogs;

public class ConnectionMessages
{
    public static String connectionNotFound(String mode)
    {
        return "Failed to find " + mode + " connection";
    }

    /**
     * Detail text for a connection that is no longer saved in the connection manager. It says that
     * features stay limited until a working connection is given.
     */
    public static String connectionNoLongerSaved(String mode)
    {
        return "The " + mode + " connection that was used when configuring this import is no longer saved" +
                " in the connection manager.\nThe functionality will be limited until you provide a working " +
                mode + " connection.";
    }

    public static String connectionOpenFailed(String mode)
    {
        return "Failed to open " + mode + " connection";
    }

    /**
     * Detail text for a connection that cannot be reopened, naming likely causes such as an
     * unreachable server or outdated connection details.
     */
    public static String connectionReopenFailed(String mode)
    {
        return "The " + mode + " connection that was used when configuring this import cannot be reopened." +
                " This could be because the server is down or otherwise unreachable, or the connection details " +
                "are no longer valid.\nThe functionality will be limited until you provide a working " +
                mode + " connection.";
    }
}
