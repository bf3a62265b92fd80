package t3.utils.shell.help;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.Document;

import app.utils.ShellFlavor;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.connman.version.Version;

/**
 * What completion knows of a shell session: the server and shell versions, the shell flavour and where the names
 * of the current database's collections and of a collection's fields come from.
 */
public class SessionSettings {

    private final ServerVersion serverVersion;
    private final Version shellVersion;
    private final ShellFlavor flavor;
    private final Supplier<Collection<String>> collectionNames;
    private final Function<String, Collection<String>> fieldNames;

    public SessionSettings(ServerVersion serverVersion, Version shellVersion, ShellFlavor flavor,
                           Supplier<Collection<String>> collectionNames, Function<String, Collection<String>> fieldNames) {
        this.serverVersion = serverVersion;
        this.shellVersion = shellVersion;
        this.flavor = flavor;
        this.collectionNames = collectionNames;
        this.fieldNames = fieldNames;
    }

    /**
     * What the query bar completes on the database: the server's operators, the database's collections and the
     * fields of a collection's first document.
     */
    public static SessionSettings ofDatabase(ServerConnection connection, String database) {
        // The shell version is null here and the flavour is fixed to MONGOSH for the availability
        // checks.
        return new SessionSettings(connection.getServerVersion(), null, ShellFlavor.MONGOSH,
                () -> connection.getCollectionNames(database), collection -> {
                    // Only the first document's keys are offered, so fields missing from it never
                    // appear. The server is queried on every call.
                    Document first = connection.getDatabase(database).getCollection(collection).find().first();
                    // An empty collection gives no field names.
                    return first == null ? List.of() : first.keySet();
                });
    }

    public ServerVersion getServerVersion() {
        return serverVersion;
    }

    public Version getShellVersion() {
        return shellVersion;
    }

    public ShellFlavor getFlavor() {
        return flavor;
    }

    public Collection<String> getCollectionNames() {
        // The supplier runs on every call; results are not kept.
        return collectionNames.get();
    }

    public Collection<String> getFieldNames(String collection) {
        return fieldNames.apply(collection);
    }
}
