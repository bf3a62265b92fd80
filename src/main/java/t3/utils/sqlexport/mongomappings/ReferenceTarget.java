package t3.utils.sqlexport.mongomappings;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ExportCategory;
import t3.utils.sqlexport.model.ExportGroup;
import t3.veltavio.tosql.SqlType;

/**
 * A field that a reference primary key can point at: its column and how its value is read.
 */
public interface ReferenceTarget {

    ExportCategory getCategory();

    boolean matches(SqlRecordSession session, DocumentField field);

    Object readValue(SqlRecordSession session, DocumentField field, SqlType type);

    ExportGroup findRecord(SqlRecordSession session, DocumentField field);
}
