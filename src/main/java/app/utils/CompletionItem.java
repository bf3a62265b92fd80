package app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bson.Document;

import t3.utils.connman.version.Version;

/**
 * One entry of the shell's completion tables: a name with its kind, signature, insert snippet and help document,
 * the server and shell versions it exists in, the shell flavours that offer it and its categories.
 */
public class CompletionItem {

    private final String name;
    private final String kind;
    private final String signature;
    private final String snippet;
    private final Document help;

    private Version minServerVersion;
    private Version minShellVersion;
    private Version removedServerVersion;
    private Version removedShellVersion;
    /**
     * Null means every flavour; only onlyIn sets it.
     */
    private List<ShellFlavor> flavors;
    /**
     * Categories only accumulate; adding the same one twice keeps both.
     */
    private final List<String> categories = new ArrayList<>();

    public CompletionItem(String name, String kind, String signature) {
        this(name, kind, signature, null, null);
    }

    public CompletionItem(String name, String kind, Document help) {
        this(name, kind, null, null, help);
    }

    public CompletionItem(String name, String kind, String signature, Document help) {
        this(name, kind, signature, null, help);
    }

    public CompletionItem(String name, String kind, String signature, String snippet) {
        this(name, kind, signature, snippet, null);
    }

    public CompletionItem(String name, String kind, String signature, String snippet, Document help) {
        this.name = name;
        this.kind = kind;
        this.signature = signature;
        this.snippet = snippet;
        this.help = help;
    }

    /**
     * The first server and shell versions that offer this entry; null for no limit.
     */
    public CompletionItem since(Version serverVersion, Version shellVersion) {
        // Both limits are overwritten, so since(v, null) or minVersion(v) clears a shell minimum
        // set before.
        this.minServerVersion = serverVersion;
        this.minShellVersion = shellVersion;
        return this;
    }

    public CompletionItem minVersion(Version serverVersion) {
        return since(serverVersion, null);
    }

    /**
     * The first server and shell versions that no longer offer this entry; null for no limit.
     */
    public CompletionItem removedIn(Version serverVersion, Version shellVersion) {
        this.removedServerVersion = serverVersion;
        this.removedShellVersion = shellVersion;
        return this;
    }

    public CompletionItem onlyIn(ShellFlavor[] flavors) {
        // Arrays.asList wraps the given array, so later changes to that array show here; a null
        // array throws.
        this.flavors = Arrays.asList(flavors);
        return this;
    }

    public CompletionItem withCategory(String category) {
        categories.add(category);
        return this;
    }

    /**
     * Whether the entry is offered by the given shell flavour talking to the given server; an unknown (null)
     * version passes its limits.
     */
    public boolean isAvailable(Version serverVersion, Version shellVersion, ShellFlavor flavor) {
        // The flavour is tested first; with a flavour list set, a null flavour passes only if the
        // list holds null.
        if (flavors != null && !flavors.contains(flavor)) {
            return false;
        }
        return inRange(serverVersion, minServerVersion, removedServerVersion)
                && inRange(shellVersion, minShellVersion, removedShellVersion);
    }

    private static boolean inRange(Version version, Version min, Version removed) {
        if (version == null) {
            return true;
        }
        // From the minimum up to, not including, the removal version: min 4.0 and removed 6.0
        // admit 4.0 and 5.2 but not 6.0.
        return (min == null || version.isAtLeast(min)) && (removed == null || version.isBelow(removed));
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getSignature() {
        return signature;
    }

    public String getSnippet() {
        return snippet;
    }

    public Document getHelp() {
        return help;
    }

    public List<String> getCategories() {
        // A read-only view that still shows categories added later.
        return Collections.unmodifiableList(categories);
    }
}
