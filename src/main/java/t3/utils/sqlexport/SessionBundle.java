/*
 * Groups a record session with header and footer suppliers and returns each unchanged. The
 * suppliers are raw types, so callers cast whatever get() returns.
 */
package t3.utils.sqlexport;

import java.util.function.Supplier;

import t3.utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * A bundle of session-related entities.
 */
public class SessionBundle {

    private final SqlRecordSession session;
    private final Supplier headerSupplier;
    private final Supplier footerSupplier;

    /**
     * No argument is checked, so any of the three may be null.
     */
    public SessionBundle(SqlRecordSession session,
                         Supplier headerSupplier,
                         Supplier footerSupplier) {
        this.session = session;
        this.headerSupplier = headerSupplier;
        this.footerSupplier = footerSupplier;
    }

    public SqlRecordSession getSession() {
        return session;
    }

    public Supplier getHeaderSupplier() {
        return headerSupplier;
    }

    public Supplier getFooterSupplier() {
        return footerSupplier;
    }

}
