package t3.utils.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.mongodb.ServerAddress;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.mongo.MongoShellTool;
import app.utils.document.Document2;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ShellOutputListener;
import t3.utils.mongo.DocumentConverter;
import t3.utils.ssh.ShellException;

/**
 * A shell process (mongosh) run with its standard input and output as pipes. Each command is written to the shell
 * followed by ".break" (which drops a statement the command left unfinished) and a unique boundary string literal; the
 * shell echoes the boundary after the command's output, which marks where the output ends.
 */
public abstract class AbstractShellSession
{
    /**
     * Shared by all sessions in the process, so each session gets a distinct id, starting at 1.
     */
    private static final AtomicInteger SHELL_IDS = new AtomicInteger();

    protected final ServerConnection serverConnection;
    protected final String dbName;
    /**
     * Joined with the session's command count, so the third command waits for "__t3_boundary_3".
     */
    protected final String boundaryPrefix = "__t3_boundary_";
    protected final int shellId = SHELL_IDS.incrementAndGet();
    protected volatile boolean running;
    protected BufferedReader shellReader;
    protected volatile ShellStatus shellStatus;

    private final Runnable prefCallback;
    private final MongoShellTool originationTool;
    /**
     * A raw Supplier; only get() is called, and its result is ignored.
     */
    private final Supplier onContextChanged;
    private Process process;
    private Writer shellWriter;
    private int boundaryCount;
    /**
     * cancel() writes this without the lock, so a cancel gets through while execute holds it;
     * volatile makes the write visible to the reading thread.
     */
    private volatile boolean cancelled;

    protected AbstractShellSession(ServerConnection serverConnection,
                                   String dbName,
                                   Runnable prefCallback,
                                   MongoShellTool originationTool,
                                   Supplier onContextChanged)
    {
        this.serverConnection = serverConnection;
        this.dbName = dbName;
        this.prefCallback = prefCallback;
        this.originationTool = originationTool;
        this.onContextChanged = onContextChanged;
        // The first status is not ok and carries only the id and database; refreshStatus replaces
        // it.
        this.shellStatus = new ShellStatus(shellId, false, null, dbName, null, null, null, null);
    }

    protected abstract String getShellName();

    /**
     * The helper script (a resource next to this class) run in every new session.
     */
    protected abstract String getScriptFileName();

    protected abstract void runInitScripts();

    protected abstract void connect(ServerConnection serverConnection,
                                    String dbName,
                                    List<ServerAddress> configServerList,
                                    ShellOutputHandler shellOutputHandler,
                                    ShellOutputListener shellOutputListener) throws ShellException;

    /**
     * The script that makes the next find of a command report its query instead of running it.
     */
    protected abstract String getRedirectScript();

    /**
     * Reads the shell's output up to the line that ends with the boundary {@code prompt}.
     */
    protected abstract ShellOutput readUntilPrompt(String prompt, Consumer nextLine, BooleanSupplier shouldStop);

    /**
     * Starts the shell process and connects it to the session's server and database.
     *
     * @throws ShellException when the shell cannot be started or connected
     */
    public void start(ShellOutputHandler shellOutputHandler, ShellOutputListener shellOutputListener) throws ShellException
    {
        // --nodb starts the shell without a connection, which connect() makes later; --norc keeps
        // a user's startup file out, and --quiet drops the banner, so neither mixes into output.
        ProcessBuilder builder = new ProcessBuilder(originationTool.getExecutable(), "--nodb", "--norc", "--quiet")
                .redirectErrorStream(true);
        try {
            process = builder.start();
        }
        catch (IOException e) {
            // Run only when the executable cannot be started, before the exception is thrown.
            prefCallback.run();
            throw new ShellException("Cannot start " + getShellName() + ": " + e.getMessage(), e);
        }
        shellReader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        shellWriter = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // Must be set before the scripts below run, because execute returns empty output while not
        // running.
        running = true;
        Logger.info("Started {} {} for {}", getShellName(), originationTool.getVersion(), serverConnection.getDisplayName());
        // Order: init scripts, then the helper script, then connect, so the helper's functions
        // exist before connecting.
        runInitScripts();
        runScript(readHelperScript());
        // Each host string is parsed by ServerAddress, for example "h:27017".
        List<ServerAddress> servers = serverConnection.getConnection().getHosts().stream()
                .map(ServerAddress::new)
                .collect(Collectors.toList());
        connect(serverConnection, dbName, servers, shellOutputHandler, shellOutputListener);
    }

    private String readHelperScript() throws ShellException
    {
        // The name is resolved against this class's package unless it starts with '/'; a missing
        // resource gives null.
        try (InputStream in = AbstractShellSession.class.getResourceAsStream(getScriptFileName())) {
            if (in == null) {
                throw new ShellException("Missing shell script " + getScriptFileName());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new ShellException("Cannot read shell script " + getScriptFileName(), e);
        }
    }

    /**
     * Runs a command and waits for its whole output.
     */
    public synchronized ShellOutput execute(ShellCommand command)
    {
        if (!running) {
            return new ShellOutput("", shellStatus);
        }
        // Cleared so that a cancel of an earlier command does not stop this one; a cancel that
        // arrives before this line is lost.
        cancelled = false;
        String prompt = boundaryPrefix + (++boundaryCount);
        try {
            // For "db.x.find()" as the fifth command this writes
            // "db.x.find()\n.break\n\"__t3_boundary_5\"\n".
            shellWriter.write(toInput(command.getText()) + ".break\n\"" + prompt + "\"\n");
            shellWriter.flush();
        }
        catch (IOException e) {
            Logger.warn(e, "Cannot write to the shell");
            // A failed write means the pipe is gone; the session is ended, so later calls return
            // empty output.
            cleanup();
            return new ShellOutput("The shell has ended.\n", shellStatus);
        }
        ShellOutput output = readUntilPrompt(prompt, command.getLineConsumer(), this::shouldStopReading);
        if (command.isUpdateStatus()) {
            // Runs db.getName() with its own boundary; the lock is reentrant, so this nested call
            // does not block.
            refreshStatus();
            output = new ShellOutput(output.getText(), output.getDuration(), shellStatus, output.getShellQueryInfo());
        }
        return output;
    }

    /**
     * The script's lines without the empty ones (the shell answers each of them with a prompt of its own).
     */
    private static String toInput(String script)
    {
        StringBuilder input = new StringBuilder();
        // \R matches \n, \r\n and \r, so Windows line ends split too.
        for (String line : script.split("\\R")) {
            if (!line.isBlank()) {
                input.append(line).append('\n');
            }
        }
        return input.toString();
    }

    private boolean shouldStopReading()
    {
        try {
            // Stops on cancel, or when the process has ended and no buffered output is left; a
            // read error stops as well.
            return cancelled || (!process.isAlive() && !shellReader.ready());
        }
        catch (IOException e) {
            return true;
        }
    }

    public ShellOutput runScript(String script)
    {
        return execute(new ShellCommand(script, false));
    }

    /**
     * Runs the command with the redirect script before it: a find in it reports its query.
     */
    public ShellOutput executeRedirected(ShellCommand command)
    {
        // The command keeps its own status flag and line consumer.
        ShellOutput output = execute(new ShellCommand(getRedirectScript() + command.getText(), command.isUpdateStatus(),
                command.getLineConsumer()));
        // Always run afterwards, so later commands run normally even when this one fails.
        runScript("__t3_redirect = false");
        String text = output.getText();
        // Only the first marker line is taken.
        int start = text.indexOf(REDIRECT_MARKER);
        if (start < 0) {
            return output;
        }
        int end = text.indexOf('\n', start);
        end = end < 0 ? text.length() : end;
        // For "a\n__t3_query:{...}\nb" the JSON is "{...}" and the rest is "a\nb".
        String json = text.substring(start + REDIRECT_MARKER.length(), end);
        // min() covers a marker line with no newline after it, where end + 1 would run past the
        // text.
        String rest = text.substring(0, start) + text.substring(Math.min(end + 1, text.length()));
        try {
            ShellQueryInfo info = ShellQueryInfo.fromDocument(Document.parse(json));
            return new ShellOutput(rest, output.getDuration(), output.getShellStatus(), info);
        }
        catch (Exception e) {
            Logger.info("Redirected query not shown: {}", e.getMessage());
            return new ShellOutput(rest + e.getMessage() + "\n", output.getDuration(), output.getShellStatus());
        }
    }

    /**
     * The prefix of the line the helper script prints for a redirected query.
     */
    static final String REDIRECT_MARKER = "__t3_query:";

    /**
     * Stops waiting for the output of the running command.
     */
    public void cancel()
    {
        // Not synchronized, so it can be called while execute waits for output.
        cancelled = true;
    }

    protected void switchDatabase(String database, boolean updateStatus)
    {
        // The name is put into the command as given.
        execute(new ShellCommand("use " + database, updateStatus));
    }

    /**
     * Ends the connection steps: the status is read and handed on.
     */
    protected void finishConnection(ShellOutputHandler shellOutputHandler, ShellOutputListener shellOutputListener)
    {
        refreshStatus();
        shellOutputHandler.handleText("", shellStatus);
    }

    /**
     * Reads the current database from the shell; a change is told to the session's owner.
     */
    private void refreshStatus()
    {
        String previousDb = shellStatus.getDb();
        // When the session is not running this gives "", so the status is not ok.
        String db = runScript("db.getName()").getText().trim();
        // Only a single non-empty line counts as a database name; output of several lines fails
        // the check.
        boolean ok = running && process.isAlive() && !db.isEmpty() && !db.contains("\n");
        var connection = serverConnection.getConnection();
        String user = connection.isAuthenticationEnabled() ? connection.getUserName() : null;
        // When the check fails, the previous database is kept so that the status still names it.
        shellStatus = new ShellStatus(shellId, ok, String.join(",", connection.getHosts()), ok ? db : previousDb, user,
                null, null, connection.getReadPrefTagSets());
        // The owner is told only on a good read that gives a different name; previousDb starts as
        // dbName.
        if (ok && !Objects.equals(previousDb, db)) {
            onContextChanged.get();
        }
    }

    public ShellStatus getShellStatus()
    {
        return shellStatus;
    }

    public boolean isRunning()
    {
        // process is null until start() has run.
        return running && process != null && process.isAlive();
    }

    /**
     * The JSON object in the text, from its first '{' to its last '}', or null.
     */
    protected String extractJson(String text)
    {
        if (text == null) {
            return null;
        }
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        // "x {a:{b:1}} y" gives "{a:{b:1}}"; "{a}{b}" gives the whole span; a '}' before any '{'
        // gives null.
        return start < 0 || end < start ? null : text.substring(start, end + 1);
    }

    protected Document2 parseDocument(String json)
    {
        if (json == null) {
            return null;
        }
        try {
            return DocumentConverter.convert(Document.parse(json));
        }
        catch (RuntimeException e) {
            Logger.debug(e, "Not a document: {}", json);
            return null;
        }
    }

    protected void sleep(long millis)
    {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag and stops the current read, the same as cancel().
            Thread.currentThread().interrupt();
            cancelled = true;
        }
    }

    /**
     * Ends the session and its shell process.
     */
    public void close()
    {
        // Cancels first so a waiting execute stops, then ends the process; no lock is taken.
        cancel();
        cleanup();
    }

    protected void cleanup()
    {
        // Cleared before destroy so that execute returns at once from here on.
        running = false;
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * A command for the shell.
     */
    public static class ShellCommand
    {
        private final String text;
        private final boolean updateStatus;
        /**
         * May be null when no line-by-line output is wanted.
         */
        private final Consumer<String> lineConsumer;

        /**
         * @param updateStatus whether the session's status is read again after the command (it may change database)
         */
        public ShellCommand(String text, boolean updateStatus)
        {
            this(text, updateStatus, null);
        }

        /**
         * @param lineConsumer told each output line as it comes, then null at the end
         */
        public ShellCommand(String text, boolean updateStatus, Consumer<String> lineConsumer)
        {
            this.text = text;
            this.updateStatus = updateStatus;
            this.lineConsumer = lineConsumer;
        }

        public String getText()
        {
            return text;
        }

        public boolean isUpdateStatus()
        {
            return updateStatus;
        }

        public Consumer<String> getLineConsumer()
        {
            return lineConsumer;
        }
    }
}
