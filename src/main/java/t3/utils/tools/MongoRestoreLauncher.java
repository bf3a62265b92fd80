/*
 * Fits mongorestore into ToolLauncher: openTool delegates to createRestoreTask, which builds a
 * RestoreTask for a connection from the resolver given at construction, so the inherited
 * supplier's prompt-and-retry flow works for restore.
 */
package t3.utils.tools;

import app.mongo.ExecutableResolver;
import app.mongo.RestoreTask;
import app.utils.OptionSupport;
import t3.utils.connman.Connection2;
import t3.utils.toolpath.ResolveException;

public class MongoRestoreLauncher extends ToolLauncher {
    private final ExecutableResolver settings;

    public MongoRestoreLauncher(ExecutableResolver settings) {
        this.settings = settings;
    }

    public RestoreTask createRestoreTask(Connection2 connectionX) throws ResolveException {
        return RestoreTask.createFor(connectionX, settings);
    }

    @Override
    public String getToolName() {
        // Used as the dialog title and put into ToolLauncher's messages, for example as
        // 'mongorestore.exe' for Windows.
        return "mongorestore";
    }

    @Override
    public OptionSupport openTool(Connection2 connectionX) throws ResolveException {
        return createRestoreTask(connectionX);
    }
}
