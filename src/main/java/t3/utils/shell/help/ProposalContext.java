package t3.utils.shell.help;

import java.util.Collection;
import java.util.List;

import app.utils.CompletionItem;

/**
 * The completion tables as one session sees them: only the entries its server version and shell offer, and the
 * session's collection and field names.
 */
public class ProposalContext {

    private final SessionSettings settings;

    protected ProposalContext(SessionSettings settings) {
        this.settings = settings;
    }

    public static ProposalContext create(SessionSettings settings) {
        return new ProposalContext(settings);
    }

    /**
     * The entries of a completion table that this session offers.
     */
    public List<CompletionItem> available(List<?> table) {
        // Tables are untyped lists: every entry must be a CompletionItem, or the cast throws
        // ClassCastException. Availability is checked again on each call.
        return table.stream().map(CompletionItem.class::cast)
                .filter(item -> item.isAvailable(settings.getServerVersion(), settings.getShellVersion(),
                        settings.getFlavor()))
                .toList();
    }

    /**
     * Read from the settings on every call; nothing is cached here.
     */
    public Collection<String> getCollectionNames() {
        return settings.getCollectionNames();
    }

    public Collection<String> getFieldNames(String collection) {
        return settings.getFieldNames(collection);
    }
}
