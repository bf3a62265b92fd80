package t3.utils.shell.help;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;

import app.utils.ShellFlavor;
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
        return collectionNames.get();
    }

    public Collection<String> getFieldNames(String collection) {
        return fieldNames.apply(collection);
    }
}
