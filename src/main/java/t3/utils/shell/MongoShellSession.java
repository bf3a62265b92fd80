package t3.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.mongo.MongoShellTool;
import app.utils.NameValidator;
import app.utils.NameValueOption;
import t3.utils.connman.AuthMechanism;
import t3.utils.connman.Connection2;
import t3.utils.connman.ReadPrefMode;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ShellOutputListener;
import t3.utils.connman.readpref.ReadPrefResolver;
import t3.utils.proxy.ProxyType;
import app.utils.document.Document2;
import t3.utils.text.escape.StringEscaper;
import t3.utils.ssh.ProxyTunnel;
import t3.utils.ssh.ShellException;
import t3.utils.ssh.SshTunnel;

/**
 * Handles a mongosh shell session connected to a server.
 */
public class MongoShellSession extends AbstractShellSession
{

    /**
     * Opened in connect when SSH is enabled and released in cleanup; it stays null for sessions
     * without SSH.
     */
    private SshTunnel sshTunnel;

    /**
     * Passed to both acquire and release, so this session's hold on the tunnel is identified by
     * the same object.
     */
    private final Object tunnelLock = new Object();

    /**
     * Obtained from sshTunnel.acquire; its local port becomes proxyPort in the connection string,
     * so it must be set before buildConnectionParams runs on an SSH connection.
     */
    private ProxyTunnel proxyTunnel;

    /**
     * Matches a line starting with three or more dots and a whitespace character, such as "... x";
     * the trailing ".*" lets matches() accept the whole line.
     */
    private static final Pattern continuationPattern = Pattern.compile("^(\\.{3,}\\s).*");

    /**
     * No-op defaults let readUntilPrompt call the callbacks without null checks. The output
     * callback fires on each idle poll with no line ready; the finish callback fires once after
     * the read loop ends.
     */
    private Consumer<Void> outputCallback = (Void v) -> {
    };
    private Consumer<Void> finishCallback = (Void v) -> {
    };


    public MongoShellSession(ServerConnection serverConnection,
                             String dbName,
                             Runnable prefCallback,
                             MongoShellTool originationTool,
                             Supplier onContextChanged)
    {
        super(serverConnection, dbName, prefCallback, originationTool, onContextChanged);
    }

    @Override
    protected String getShellName()
    {
        return "mongosh";
    }

    @Override
    protected String getScriptFileName()
    {
        return "mega_mongosh_utils.min.js";
    }

    /**
     * Releases this session's hold on the SSH tunnel, if one was opened, before the base cleanup
     * runs.
     */
    @Override
    protected void cleanup()
    {
        if (sshTunnel != null) {
            sshTunnel.release(tunnelLock);
        }

        super.cleanup();
    }

    @Override
    protected void runInitScripts()
    {
        // Lift mongosh's depth, array length and string length limits so that full objects are returned.
        runScript("(function(){\n" +
                "  util.inspect.defaultOptions.depth = Infinity;\n" +
                "  util.inspect.defaultOptions.maxArrayLength = Infinity;\n" +
                "  util.inspect.defaultOptions.maxStringLength = Infinity;\n" +
                "  config.set('inspectDepth', Infinity);\n" +
                "})()\n");

        // Disable telemetry
        runScript("(function(){\n" +
                "  config.set('enableTelemetry', false);\n" +
                "})()\n");
    }

    /**
     * Steps run in a fixed order: connect the shell, then set read preference and write concern on
     * the new connection, then authenticate, then finishConnection. Any failure (bad connect or
     * failed auth) still calls finishConnection before the shell is told to exit.
     */
    @Override
    protected void connect(ServerConnection serverConnection,
                           String dbName,
                           List<ServerAddress> configServerList,
                           ShellOutputHandler shellOutputHandler,
                           ShellOutputListener shellOutputListener) throws ShellException
    {
        String msg = "Connecting shell to \"" + serverConnection.getName() + "\"";
        // Paired with the taskFinished call below, which reports whether the connect succeeded.
        shellOutputListener.taskStarted(msg);

        Connection2 avc = serverConnection.getConnection();

        // If using an SSH Tunnel, establish the tunnel
        if (avc.isSshEnabled()) {
            // Calling cleanup first releases a tunnel held from an earlier connect before a new
            // one is opened; it also runs the base class cleanup.
            cleanup();
            sshTunnel = SshTunnel.open(avc);
            proxyTunnel = sshTunnel.acquire(tunnelLock);
        }

        // If no database name just set to "test"
        String dn = "test";
        // nullToEmpty plus trim means null, empty and whitespace-only names all fall back to
        // "test".
        if (!Strings.nullToEmpty(dbName).trim().isEmpty()) {
            dn = dbName;
        }

        // The replicaSet option is only added when there is more than one server in the list.
        List connectionParams = buildConnectionParams(avc, configServerList.size() > 1);

        // Build the connection string.
        var command = new StringBuilder();
        command.append("db = new Mongo(\"mongodb://");
        command.append(configServerList.stream()
                .map(ServerAddressFormatter::formatHostPort)
                .collect(Collectors.joining(",")));
        command.append(buildQueryString(connectionParams));
        command.append("\").getDB(\"").append(StringEscaper.escape(dn)).append("\")");

        var shellOutput = execute(new ShellCommand(command.toString(), true));
        var text = shellOutput.getText();
        // Success is judged by the shell output ending with the database name and a newline, e.g.
        // "sales\n", which is what a successful getDB prints last.
        var connectedOk = text.endsWith(dn + "\n");
        if (connectedOk) {
            // On success only the text is passed on with the output's status; on failure the whole
            // ShellOutput goes to handleOutput.
            shellOutputHandler.handleText(text, shellOutput.getShellStatus());
        }
        else {
            shellOutputHandler.handleOutput(shellOutput);
        }
        shellOutputListener.taskFinished(msg, connectedOk, false);

        // if connection successful, issue commands to set read pref and write concern.
        if (connectedOk) {
            // Read preference is set only when more than one server is listed; if the resolver
            // yields nothing, no command is sent.
            if (configServerList.size() > 1) {
                ReadPrefResolver.resolve(avc)
                        .ifPresent(readPreference -> {
                            var builder = new StringBuilder();
                            builder.append("db.getMongo().setReadPref(\"");
                            builder.append(readPreference.toUriString());
                            builder.append("\"");
                            // Modes other than primary add the tag sets as a second argument,
                            // written exactly as getReadPrefTagSets returns them.
                            if (ReadPrefMode.PRIMARY != readPreference) {
                                builder.append(", ");
                                builder.append(avc.getReadPrefTagSets());
                            }
                            builder.append(")");
                            shellOutputHandler.handleOutput(execute(new ShellCommand(builder.toString(), false)));
                        });
            }
            // The null check must come first because hasWriteConcern dereferences getWriteConcern
            // without checking.
            if (avc.getWriteConcern() != null && hasWriteConcern(avc)) {
                applyWriteConcern(shellOutputHandler, avc);
            }

            if (avc.isAuthenticationEnabled()) {
                // If the authentication database differs from the target database, switch to it to authenticate,
                // then switch back to the target database.
                msg = "Authenticating shell";
                shellOutputListener.taskStarted(msg);
                // Example: auth database "admin" and target "sales" switch to admin, authenticate,
                // then switch back to sales. A null auth database, or one equal to the target,
                // authenticates in place.
                boolean usingAdminAuth = avc.getAuthDatabase() != null && !avc.getAuthDatabase().equals(dn);
                if (usingAdminAuth) {
                    switchDatabase(avc.getAuthDatabase(), false);
                    ShellOutput authOut = null;
                    if (avc.getAuthMechanism() == AuthMechanism.OIDC) {
                        authOut = new OidcShellAuthenticator(this).authenticate(avc);
                    }
                    else {
                        authOut = runScript(ShellAuthCommands.buildAuthCommand(avc));
                    }
                    // The result is judged by the ok field of the JSON the auth call prints, not
                    // by the raw text.
                    final boolean isAuthenticated = isOkResponse(authOut);
                    shellOutputListener.taskFinished(msg, isAuthenticated, false);
                    if (isAuthenticated) {
                        // Uses the session's current shellStatus field, whereas the other branch
                        // takes the status from the auth output.
                        shellOutputHandler.handleOutput(new ShellOutput("authenticated\n", shellStatus));
                        switchDatabase(dn, false);
                        finishConnection(shellOutputHandler, shellOutputListener);
                    }
                    else {
                        var error = ShellAuthCommands.buildAuthErrorMessage(avc, Strings.nullToEmpty(authOut.getText()).strip());
                        shellOutputHandler.handleOutput(new ShellOutput(error, shellStatus));
                        finishConnection(shellOutputHandler, shellOutputListener);
                        // Exit is sent only after finishConnection has run, so the failure message
                        // is handled before the shell closes.
                        runScript("exit");
                    }
                }
                else {
                    ShellOutput authOut = runScript(ShellAuthCommands.buildAuthCommand(avc));
                    final boolean isAuthenticated = isOkResponse(authOut);
                    shellOutputListener.taskFinished(msg, isAuthenticated, false);
                    final ShellStatus currentStatus = authOut.getShellStatus();
                    if (isAuthenticated) {
                        shellOutputHandler.handleOutput(new ShellOutput("authenticated\n", currentStatus));
                        finishConnection(shellOutputHandler, shellOutputListener);
                    }
                    else {
                        shellOutputHandler.handleOutput(new ShellOutput(
                                "authentication failed, please review connection settings.\n", currentStatus));
                        finishConnection(shellOutputHandler, shellOutputListener);
                        runScript("exit");
                    }
                }
            }
            else {
                finishConnection(shellOutputHandler, shellOutputListener);
            }
        }
        else {
            finishConnection(shellOutputHandler, shellOutputListener);
            runScript("exit");
        }
    }

    /**
     * Builds, for example, db.getMongo().setWriteConcern({w:"majority",wtimeout:5000,j:true}). w
     * is always written as a quoted string, so a numeric 1 becomes w:"1"; wtimeout is in
     * milliseconds, and when j is absent the literal ends with a trailing comma.
     */
    private void applyWriteConcern(ShellOutputHandler shellOutputHandler, Connection2 avc)
    {
        var builder = new StringBuilder();
        builder.append("db.getMongo().setWriteConcern({");
        // convert write concern
        if (avc.getWriteConcern().getWObject() != null) {
            builder.append("w:");
            builder.append("\"").append(avc.getWriteConcern().getWObject()).append("\"");
            builder.append(",");
        }
        if (avc.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) {
            builder.append("wtimeout:").append(avc.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS));
            builder.append(",");
        }
        if (avc.getWriteConcern().getJournal() != null) {
            builder.append("j:").append(avc.getWriteConcern().getJournal());
        }
        builder.append("})");
        shellOutputHandler.handleOutput(execute(new ShellCommand(builder.toString(), false)));
    }

    /**
     * True when any of w, wtimeout or journal is set; the caller has already checked that the
     * write concern itself is not null.
     */
    private static boolean hasWriteConcern(Connection2 avc)
    {
        return avc.getWriteConcern().getWObject() != null ||
                avc.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null ||
                avc.getWriteConcern().getJournal() != null;
    }

    /**
     * The first parameter is prefixed with "/?" and later ones with "&". Values are URL-encoded as
     * UTF-8 but names are not, e.g. [tls=true, appName=My App] gives "/?tls=true&appName=My+App".
     * An empty list gives "", leaving the URI with host list only.
     */
    private String buildQueryString(List connectionParams)
    {
        StringBuilder params = new StringBuilder();
        for (NameValueOption param : (List<NameValueOption>) connectionParams) {
            if (params.isEmpty()) {
                params.append("/?");
            }
            else {
                params.append('&');
            }
            params.append(param.getName());
            params.append('=');
            params.append(java.net.URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return params.toString();
    }

    /**
     * SSH takes precedence over a SOCKS proxy: with SSH the driver is sent to localhost on the
     * tunnel's local port, so proxyTunnel must already be acquired, which connect does before
     * calling this.
     */
    private List buildConnectionParams(Connection2 avc, boolean isReplicaSet)
    {
        List params = new LinkedList<NameValueOption>();

        if (avc.isSshEnabled()) {
            params.add(new NameValueOption("proxyHost", "localhost"));
            params.add(new NameValueOption("proxyPort", "" + proxyTunnel.getLocalPort()));
        }
        // If SOCKS proxy host/port specified, configure proxy
        else if (avc.getProxyType() == ProxyType.SOCKS) {
            // check that the proxy host and port are not empty/zero
            if (!avc.getProxyHost().isEmpty() && avc.getProxyPort() != 0) {
                params.add(new NameValueOption("proxyHost", avc.getProxyHost()));
                params.add(new NameValueOption("proxyPort", "" + avc.getProxyPort()));
            }
        }
        // replicaSet is added only when a name is configured and the caller reports more than one
        // server.
        boolean hasReplicaSet = !Strings.isNullOrEmpty(avc.getReplicaSetName());
        if (hasReplicaSet && isReplicaSet) {
            params.add(new NameValueOption("replicaSet", avc.getReplicaSetName()));
        }
        if (avc.isTlsEnabled()) {
            params.add(new NameValueOption("tls", "true"));
            // FROM_FILE uses the configured CA file and FROM_OS writes the OS certificate to a
            // file first; if that fails the error is logged and only tls=true remains. Any other
            // trust mode allows invalid certificates.
            switch (avc.getTlsTrustMode()) {
                case FROM_FILE:
                    params.add(new NameValueOption("tlsCAFile", avc.getTlsCaFile()));
                    break;
                case FROM_OS:
                    try {
                        String osCertPath = avc.extractOsCertificate();
                        Logger.debug("Using certificate extracted from OS store: {0}", osCertPath);
                        params.add(new NameValueOption("tlsCAFile", osCertPath));
                    }
                    catch (IOException ioex) {
                        Logger.error(ioex, "Failed to extract certificate into temporary file");
                    }
                    break;
                default:
                    params.add(new NameValueOption("tlsAllowInvalidCertificates", "true"));
            }
            if (avc.isTlsAllowInvalidHostnames()) {
                params.add(new NameValueOption("tlsAllowInvalidHostnames", "true"));
            }
            String keyFile = avc.getTlsKeyFile();
            if (!Strings.isNullOrEmpty(keyFile)) {
                params.add(new NameValueOption("tlsCertificateKeyFile", keyFile));
                // certificate key file passphrase is secure, decrypt then add
                if (avc.hasTlsKeyPassword()) {
                    // The stored password is decrypted here because the query string needs its
                    // plain value.
                    params.add(new NameValueOption("tlsCertificateKeyFilePassword", avc.getTlsKeyPassword().decrypt()));
                }
            }
        }
        if (ClusterConnectionMode.LOAD_BALANCED.equals(avc.getClusterConnectionMode())) {
            params.add(new NameValueOption("loadBalanced", "true"));
        }
        // Written only when disabled, since retryable writes are on by default in the connection
        // string.
        if (!avc.isRetryWrites()) {
            params.add(new NameValueOption("retryWrites", "false"));
        }
        if (avc.isLoadBalanced()) {
            params.add(new NameValueOption("loadBalanced", "true"));
        }
        if (!avc.getAppName().isEmpty()) {
            params.add(new NameValueOption("appName", avc.getAppName()));
        }
        return params;
    }

    /**
     * Null output counts as failure. The JSON extracted from the text must have a numeric ok field
     * whose int value is 1, e.g. {ok: 1} or ok: 1.0 pass, while ok: 0 or ok: "1" fail.
     */
    private boolean isOkResponse(ShellOutput output)
    {
        if (output == null) {
            return false;
        }
        Document2 doc = parseDocument(extractJson(output.getText()));
        return doc != null && doc.getField("ok") != null
                && doc.getField("ok").getValue() instanceof Number
                && ((Number) doc.getField("ok").getValue()).intValue() == 1;
    }

    @Override
    protected String getRedirectScript()
    {
        return "__t3_setRedirectFindQuery();\n";
    }

    /**
     * Replaces the no-op default; the consumer is called once, with null, when each
     * readUntilPrompt call ends.
     */
    public void setFinishCallback(Consumer finishCallback)
    {
        this.finishCallback = finishCallback;
    }

    /**
     * Replaces the no-op default; the consumer is called with null each time a poll finds no line
     * ready.
     */
    public void setOutputCallback(Consumer outputCallback)
    {
        this.outputCallback = outputCallback;
    }

    /**
     * Loops while the session is running until shouldStop returns true or a line ends with "> "
     * plus the expected prompt; that prompt line is not added to the output. Each other line loses
     * its prompt and continuation prefix, gains "\n", and is appended and passed to nextLine. The
     * duration covers the whole wait from entry.
     */
    @Override
    protected ShellOutput readUntilPrompt(String prompt,
                                                Consumer nextLine,
                                                BooleanSupplier shouldStop)
    {
        StringBuilder fullOutput = new StringBuilder();
        long start = System.currentTimeMillis();
        while (running) {
            String line = null;
            try {
                // Checking ready first keeps readLine from blocking, so running and shouldStop are
                // rechecked on every poll.
                if (shellReader.ready()) {
                    line = shellReader.readLine();
                }
                if ((shouldStop != null && shouldStop.getAsBoolean()) ||
                        (line != null && line.endsWith("> " + prompt))) {
                    break;
                }
                else if (line != null) {
                    // A boundary line that is not the expected prompt means output is out of step
                    // with the command, so reading stops with an exception.
                    if (line.startsWith(boundaryPrefix)) {
                        throw new IllegalStateException("Unexpected boundary: '" + line
                                + "', expected '" + prompt + "'");
                    }
                    else {
                        line = stripContinuation(stripPrompt(line));
                        line = line + "\n";
                        fullOutput.append(line);
                        if (nextLine != null) {
                            nextLine.accept(line);
                        }
                    }
                }
                else {
                    // No line was ready: notify the output callback and wait 10 ms before polling
                    // again.
                    outputCallback.accept(null);
                    sleep(10);
                }
            }
            catch (IOException e) {
                // A read error is logged and retried after 100 ms for as long as the session is
                // running.
                sleep(100);
                Logger.warn(e, "Encountered exception reading shell output.");
            }
        }
        if (nextLine != null) {
            // Null tells the line consumer that no more lines will come.
            nextLine.accept(null);
        }

        finishCallback.accept(null);

        long end = System.currentTimeMillis();
        var duration = Duration.ofMillis(end - start);
        return new ShellOutput(fullOutput.toString(), duration, shellStatus);
    }

    /**
     * Removes a recognized mongosh prompt from the start of the line; lines with no recognized
     * prompt come back unchanged.
     */
    private String stripPrompt(String line)
    {
        int endPromptIndex = findPromptLength(line);
        if (endPromptIndex > 0) {
            line = line.substring(endPromptIndex);
        }
        return line;
    }

    /**
     * Returns the length of the prompt plus "> ", or -1. Standalone example: "test> db.x" gives
     * prompt "test", which validates, so 6 is returned and the line becomes "db.x". With replica
     * set "rs0", "rs0 [primary] test> x" splits into three tokens and returns 20; "rs0 [direct:
     * secondary] test" splits into four.
     */
    private int findPromptLength(String line)
    {
        if (!line.contains("> ")) {
            return -1;
        }

        String prompt = line.substring(0, line.indexOf("> "));
        // Standalone
        if (StringUtils.isBlank(serverConnection.getConnection().getReplicaSetName())) {
            // An empty validation result means the prompt text is a valid name.
            if (NameValidator.validate(prompt).isEmpty()) {
                // "> " is 2 characters
                return prompt.length() + 2;
            }
        }
        else { // Replica Set
            String replicaSetName = serverConnection.getConnection().getReplicaSetName();
            String[] splitPrompt = prompt.split(" ");
            boolean startMatch = splitPrompt.length > 0
                    && replicaSetName.equals(splitPrompt[0])
                    && NameValidator.validate(splitPrompt[splitPrompt.length - 1]).isEmpty();

            if (startMatch && splitPrompt.length == 3 && "[primary]".equals(splitPrompt[1])) {
                // "> " is 2 characters
                return prompt.length() + 2;
            }

            if (startMatch && splitPrompt.length == 4 && "[direct:".equals(splitPrompt[1])
                    && ("primary]".equals(splitPrompt[2]) || "secondary]".equals(splitPrompt[2]))) {
                // "> " is 2 characters
                return prompt.length() + 2;
            }
        }

        return -1;
    }

    /**
     * Strips the placeholder prefixes ("... ") that mongosh puts in front of the continuation lines of
     * multi-line statements.
     *
     * @param line line returned by mongosh
     * @return line without placeholder chars
     */
    private String stripContinuation(String line)
    {
        // Strips one prefix per pass until none is left: "... ... x" becomes "... x", then "x".
        // For exactly "... " the index is not advanced past the space, so " " is returned.
        while (continuationPattern.matcher(line).matches()) {
            int nextSpace = line.indexOf(" ");
            if (line.length() > nextSpace + 1) {
                nextSpace++;
            }
            line = line.substring(nextSpace);
        }
        return line;
    }

}
