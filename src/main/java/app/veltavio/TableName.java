/*
 * Immutable database, schema and table name triple, usable as a map key and serializable. The
 * table name is required, while the database and schema may be null. Equality and hashing use all
 * three parts.
 */
package app.veltavio;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.veltavio.tosql.SqlNames;

public final class TableName implements Serializable {

	private final String database;
	private final String schema;
	private final String table;

	public TableName(final String database, final String schema, final String table) {
		// A null table fails here with NullPointerException.
		Preconditions.checkNotNull(table);

		this.database = database;
		this.schema = schema;
		this.table = table;
	}

	/**
	 * Blank parts become null, so a blank table name makes this throw.
	 */
	public TableName trimmed() {
		return new TableName(
				StringUtils.trimToNull(database),
				StringUtils.trimToNull(schema),
				StringUtils.trimToNull(table));
	}

	public String getDatabase() {
		return database;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public String getQualifiedName() {
		// Database and schema are combined by SqlNames.qualify, and then "." and the table name
		// are appended.
		return SqlNames.qualify(getDatabase(), getSchema()) + "." + getTable();
	}

	@Override
	public boolean equals(final Object o) {
		// Identical instances?
		if (this == o) {
			return true;
		}

		// Null or a different class.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final TableName rhs = (TableName) o;
		// Compares the raw strings, so " a" and "a" differ unless trimmed() is applied first.
		return new EqualsBuilder()
				.append(database, rhs.database)
				.append(schema, rhs.schema)
				.append(table, rhs.table)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
				.append(database)
				.append(schema)
				.append(table)
				.toHashCode();
	}
}
