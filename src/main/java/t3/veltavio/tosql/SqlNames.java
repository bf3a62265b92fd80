package t3.veltavio.tosql;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import app.utils.document.DocumentField;

/**
 * Builds names for SQL objects and log entries.
 */
public final class SqlNames {

    private SqlNames() {
    }

    /**
     * Joins the non-blank parts with dots, e.g. ("shop", null) gives "shop".
     */
    public static String qualify(String... parts) {
        // Null and blank parts are skipped, so ("a", "", "b") gives "a.b" and no parts give "".
        return Stream.of(parts)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining("."));
    }

    /**
     * The text of a document's _id field, e.g. "5f1d..." for an ObjectId; null for no field.
     */
    public static String toName(DocumentField field) {
        if (field == null) {
            return null;
        }
        // A field whose value is null also gives null.
        return Objects.toString(field.getValue(), null);
    }
}
