/*
 * Callbacks for SqlFormat.visit. The versioned variants default to their base dialect's method, so
 * implementers need only the six abstract methods.
 */
package app.veltavio;

public interface SqlFormatVisitor {
	Object forMySql();

	default Object forMySql57() {
		return forMySql();
	}

	Object forMsSql();

	default Object forMsSql2016() {
		return forMsSql();
	}

	Object forOracle();

	default Object forOracle12c() {
		return forOracle();
	}

	default Object forOracle12cPlus() {
		return forOracle();
	}

	Object forPostgres();

	default Object forPostgres92() {
		return forPostgres();
	}

	Object forSybase();

	Object forDb2();
}
