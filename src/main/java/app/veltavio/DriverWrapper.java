/*
 * Implements java.sql.Driver by forwarding each call unchanged to a wrapped driver and returning
 * its results and exceptions as they are. The one addition is isWrappedClass, which tells whether
 * the wrapped driver is of a given class.
 */
package app.veltavio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

class DriverWrapper implements Driver {

	private final Driver delegate;

	/**
	 * Wraps a JDBC driver, delegating all calls to it.
	 *
	 * @param delegate Wrapped jdbc driver.
	 */
	public DriverWrapper(final Driver delegate) {
		this.delegate = delegate;
	}

	/**
	 * Compares the delegate's runtime class name exactly, case included, for example
	 * "oracle.jdbc.OracleDriver"; a subclass name or simple name does not match.
	 */
	public boolean isWrappedClass(final String name) {
		return delegate.getClass().getName().equals(name);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		return delegate.connect(url, info);
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return delegate.acceptsURL(url);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return delegate.getPropertyInfo(url, info);
	}

	@Override
	public int getMajorVersion() {
		return delegate.getMajorVersion();
	}

	@Override
	public int getMinorVersion() {
		return delegate.getMinorVersion();
	}

	@Override
	public boolean jdbcCompliant() {
		return delegate.jdbcCompliant();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// If the delegate does not support a parent logger, its SQLFeatureNotSupportedException
		// passes through unchanged.
		return delegate.getParentLogger();
	}
}
