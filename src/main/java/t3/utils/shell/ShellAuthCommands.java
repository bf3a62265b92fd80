/*
 * Builds the db.auth call sent to the shell as a JavaScript string, and the text shown when
 * authentication fails. User and password are written only for mechanisms other than X509 and
 * OIDC, and a mechanism key is written only when a mechanism name is known.
 */
package t3.utils.shell;

import t3.utils.connman.AuthMechanism;
import t3.utils.connman.Connection2;
import t3.utils.text.escape.StringEscaper;

/**
 * The shell commands that authenticate a session with a connection's credentials, and the message for a failure.
 */
final class ShellAuthCommands
{
    private ShellAuthCommands()
    {
    }

    /**
     * A command printing the result of {@code db.auth} as JSON (e.g. {@code {"ok":1}}).
     */
    static String buildAuthCommand(Connection2 connection)
    {
        StringBuilder command = new StringBuilder("JSON.stringify(db.auth({");
        // The name and the password pass through StringEscaper before they are put between double
        // quotes.
        if (connection.getAuthMechanism() != AuthMechanism.X509 && connection.getAuthMechanism() != AuthMechanism.OIDC) {
            command.append("user: \"").append(StringEscaper.escape(connection.getUserName())).append("\", ");
            command.append("pwd: \"").append(StringEscaper.escape(connection.getPassword().decrypt())).append("\"");
        }
        String mechanism = mechanismName(connection.getAuthMechanism());
        if (mechanism != null) {
            // The comma is written only after user and password, so for OIDC the result is
            // JSON.stringify(db.auth({mechanism: "MONGODB-OIDC"})).
            if (connection.getAuthMechanism() != AuthMechanism.X509 && connection.getAuthMechanism() != AuthMechanism.OIDC) {
                command.append(", ");
            }
            command.append("mechanism: \"").append(mechanism).append("\"");
        }
        return command.append("}))").toString();
    }

    static String buildAuthErrorMessage(Connection2 connection, String shellText)
    {
        return "Authentication of user \"" + connection.getUserName() + "\" on database \"" + connection.getAuthDatabase()
                + "\" failed: " + shellText + "\n";
    }

    private static String mechanismName(AuthMechanism mechanism)
    {
        if (mechanism == AuthMechanism.OIDC) {
            return "MONGODB-OIDC";
        }
        // No driver mechanism gives null, and then no mechanism key is written, which leaves only
        // user and pwd.
        return mechanism.getDriverMechanism() == null ? null : mechanism.getDriverMechanism().getMechanismName();
    }
}
