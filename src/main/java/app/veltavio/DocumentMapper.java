/*
 * Turns one result row into a document by walking the field mappings and looking up each mapped
 * column by name. Each non-null column value goes through a ValueConverter chosen by the mapping's
 * target field type. SQL NULLs go to the policy's null-value handler, and conversion failures go
 * to its field error handler; both can add fields. Mappings that name absent columns are gathered
 * and reported in one exception once the loop ends. The collected fields are then nested into a
 * document by PathTreeBuilder.
 */
package app.veltavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.veltavio.connection.DriverAdapter;
import t3.veltavio.mapping.FieldMapping;
import t3.veltavio.result.ColumnValue;
import t3.veltavio.result.ResultRow;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.PathTreeBuilder;
import t3.utils.export.errors.FieldMappingException;
import t3.utils.export.policy.FieldPolicyException;
import t3.utils.export.policy.FieldValueException;

public final class DocumentMapper {

	final DriverAdapter driverAdapter;


	public DocumentMapper(final DriverAdapter driverAdapter) {
		this.driverAdapter = driverAdapter;
	}

	public Document2 mapRows(
			final ResultRow record,
			final ImportFieldPolicy policy,
			final List rows) throws FieldPolicyException, FieldValueException, FieldMappingException {

		try {
			// Useful structures.
			final Map columnIndexMap = new HashMap();
			final ColumnValue[] values = record.getValues();
			for (int i = 0; i < values.length; ++i) {
				// If two columns share a name, the later index wins because put overwrites the
				// earlier one.
				columnIndexMap.put(record.getColumnName(i), i);
			}

			final List docFields = new ArrayList(values.length);
			final List errorColumns = new ArrayList();
			for (final FieldMapping row : (List<FieldMapping>) rows) {
				if (!columnIndexMap.containsKey(row.getColumnName())) {
					// Missing columns are collected instead of thrown at once, so that one error
					// lists all of them.
					errorColumns.add(row.getColumnName());
				} else {
					final int colIndex = (Integer) columnIndexMap.get(row.getColumnName());

					// Skip non-value.
					if (values[colIndex] == null) {
						// A null slot in the array yields no field at all, unlike a SQL NULL,
						// which the policy handles.
						continue;
					}

					final ColumnValue value = values[colIndex];
					final String column = record.getColumnName(colIndex);

					if (values[colIndex].isNull()) {
						policy.getNullValuePolicy().process(row, docFields::add);
					} else {
						try {
							final Object convertedValue = convertValue(value, row.getFieldType());
							docFields.add(new DocumentField(row.getFieldPath(), row.getFieldType(), convertedValue));
						} catch (Exception error) {
							// Any exception from conversion is handled per field, so one bad value
							// does not stop the rest of the row.
							policy.getFieldErrorHandler().handleBadField(docFields::add, row, column, error);
						}
					}
				}
			}

			// Error.
			if (!errorColumns.isEmpty()) {
				// For example, if mappings for "a" and "b" find no columns, the message ends with
				// "a, b".
				throw new RuntimeException("The following columns are unavailable: " + String.join(", ", errorColumns));
			}

			// Create document.
			return new PathTreeBuilder(policy).buildDocument(docFields);
		} catch (Exception e) {
			Logger.warn(e);
			// Logs the exception as a warning and rethrows it unchanged, so callers still see the
			// original type.
			throw e;
		}
	}

	/**
	 * A converter is chosen for the target type, and an EditorSupportBase visitor over the
	 * column's value applies it.
	 */
	private Object convertValue(final ColumnValue column, final FieldType targetFieldType) {
		final ValueConverter converter = ValueConverter.forFieldType(targetFieldType);
		return column.getValue()
				.visit(new EditorSupportBase(this, converter, column));
	}
}
