/*
 * Import options whose defaults use DEFAULT_VALUE for bad fields and NULL for null columns unless
 * overridden.
 */
package app.veltavio;

import app.utils.document.Options;
import t3.utils.export.policy.FieldErrorHandler;
import t3.utils.export.policy.NullValuePolicy;

public interface ImportFieldPolicy extends Options {
	public default FieldErrorHandler getFieldErrorHandler() {
		return FieldErrorHandler.DEFAULT_VALUE;
	}

	public default NullValuePolicy getNullValuePolicy() {
		return NullValuePolicy.NULL;
	}
}
