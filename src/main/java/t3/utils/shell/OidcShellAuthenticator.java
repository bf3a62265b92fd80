package t3.utils.shell;

import t3.utils.connman.Connection2;

/**
 * Authenticates a shell session with OIDC: the shell runs the identity provider's sign-in flow itself.
 */
class OidcShellAuthenticator
{
    private final AbstractShellSession session;

    OidcShellAuthenticator(AbstractShellSession session)
    {
        this.session = session;
    }

    /**
     * For OIDC the command names only the mechanism and no user or password, so the shell runs the
     * provider's sign-in flow itself.
     */
    ShellOutput authenticate(Connection2 connection)
    {
        return session.runScript(ShellAuthCommands.buildAuthCommand(connection));
    }
}
