/*
 * Fits mongodump into ToolLauncher: openTool delegates to createDumpTask, which builds a
 * MongoDumpTool for a connection from the resolver given at construction, so the inherited
 * supplier's prompt-and-retry flow works for dump.
 */
package t3.utils.tools;

import app.mongo.ExecutableResolver;
import app.mongo.MongoDumpTool;
import app.utils.OptionSupport;
import t3.utils.connman.Connection2;
import t3.utils.toolpath.ResolveException;

public class MongoDumpLauncher extends ToolLauncher {
    private final ExecutableResolver settings;

    public MongoDumpLauncher(ExecutableResolver settings) {
        this.settings = settings;
    }

    public MongoDumpTool createDumpTask(Connection2 connectionX) throws ResolveException {
        return MongoDumpTool.createFor(connectionX, settings);
    }

    @Override
    public String getToolName() {
        // Used as the dialog title and put into ToolLauncher's messages, for example as
        // 'mongodump.exe' for Windows.
        return "mongodump";
    }

    @Override
    public OptionSupport openTool(Connection2 connectionX) throws ResolveException {
        return createDumpTask(connectionX);
    }
}
