/*
 * Checks the version rules on MongoShellCompletions entries through CompletionItem.isAvailable.
 * Judging by the calls here, that method takes a server version, a shell version and a shell
 * flavor. The tests find named entries in the help, BSON function, shell command and operator
 * lists. They then probe each entry just below and at its bounds, and across the two flavors.
 */
package t3.utils.shell.help;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import app.utils.CompletionItem;
import app.utils.ShellFlavor;
import t3.utils.connman.version.ServerVersion;

class MongoShellCompletionsTest {

    /**
     * Casts each element to CompletionItem and returns the first one with the given name;
     * orElseThrow fails the test if no entry has that name.
     */
    private static CompletionItem find(List<?> items, String name) {
        return items.stream().map(CompletionItem.class::cast).filter(i -> i.getName().equals(name)).findFirst()
                .orElseThrow();
    }

    @Test
    void legacyOnlyEntryIsOfferedByTheOldShellBeforeItsRemoval() {
        CompletionItem clone = find(MongoShellCompletions.helpEntries, "cloneCollection");
        // cloneCollection is offered by the MONGO flavor on a 4.2 server, but not on 4.4 and never
        // under MONGOSH.
        assertTrue(clone.isAvailable(ServerVersion.of(4, 2, 0), null, ShellFlavor.MONGO));
        assertFalse(clone.isAvailable(ServerVersion.of(4, 4, 0), null, ShellFlavor.MONGO));
        assertFalse(clone.isAvailable(ServerVersion.of(4, 2, 0), null, ShellFlavor.MONGOSH));
    }

    @Test
    void serverAndShellMinimumsFilterEntries() {
        CompletionItem decimal = find(MongoShellCompletions.bsonFunctions, "NumberDecimal");
        // NumberDecimal needs a 3.4 server, so 3.2 is refused and 3.4 is accepted.
        assertFalse(decimal.isAvailable(ServerVersion.of(3, 2, 0), null, ShellFlavor.MONGOSH));
        assertTrue(decimal.isAvailable(ServerVersion.of(3, 4, 0), null, ShellFlavor.MONGOSH));
        CompletionItem users = find(MongoShellCompletions.shellCommands, "show users");
        // Here the server version is null and only the second argument is set. "show users" is
        // refused at 0.3.0 and accepted at 0.3.1, so 0.3.1 is the minimum.
        assertFalse(users.isAvailable(null, ServerVersion.of(0, 3, 0), ShellFlavor.MONGOSH));
        assertTrue(users.isAvailable(null, ServerVersion.of(0, 3, 1), ShellFlavor.MONGOSH));
    }

    @Test
    void replacedOperatorFormsDoNotOverlap() {
        // operators is cast to List<?> before streaming, and both $ifNull entries are kept in list
        // order so each form can be checked on its own.
        List<CompletionItem> ifNull = ((List<?>) MongoShellCompletions.operators).stream().map(CompletionItem.class::cast)
                .filter(i -> i.getName().equals("$ifNull")).toList();
        // At 4.4 only the first $ifNull form is available and at 5.0 only the second, so exactly
        // one form applies on each of those servers.
        assertTrue(ifNull.get(0).isAvailable(ServerVersion.of(4, 4, 0), null, ShellFlavor.MONGOSH));
        assertFalse(ifNull.get(1).isAvailable(ServerVersion.of(4, 4, 0), null, ShellFlavor.MONGOSH));
        assertFalse(ifNull.get(0).isAvailable(ServerVersion.of(5, 0, 0), null, ShellFlavor.MONGOSH));
        assertTrue(ifNull.get(1).isAvailable(ServerVersion.of(5, 0, 0), null, ShellFlavor.MONGOSH));
    }
}
