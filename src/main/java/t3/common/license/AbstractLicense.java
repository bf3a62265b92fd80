/*
 * Keeps the name and editions that each concrete licence passes up, and builds the display name,
 * info string and crash-report text from them and from the subclass's own status. Subclasses
 * supply getStatus and accept. The edition set is copied when it comes in and again when it goes
 * out, so no caller shares it.
 */
package t3.common.license;

import java.util.EnumSet;
import java.util.stream.Collectors;

import app.utils.Edition;

/**
 * The parts every licence type shares: its name, its editions and how they read in reports.
 */
public abstract class AbstractLicense implements License {
    private final String name;
    private final EnumSet<Edition> editions;

    protected AbstractLicense(String name, EnumSet<Edition> editions) {
        this.name = name;
        this.editions = EnumSet.copyOf(editions);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return getEdition().getFullAppName() + " (" + name + ")";
    }

    @Override
    public String getDisplayInfoString() {
        return getStatus().getTitle();
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.copyOf(editions);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        // A licence named "trial" with two editions yields "trial: " followed by both edition
        // display strings joined by a comma and a space; with no editions only "trial: " is left.
        return name + ": " + editions.stream().map(Edition::displayString).collect(Collectors.joining(", "));
    }
}
