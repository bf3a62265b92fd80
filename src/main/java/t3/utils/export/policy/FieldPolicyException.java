package t3.utils.export.policy;

import t3.utils.export.errors.DocumentException;

/**
 * A value the import's field policy does not allow, e.g. an SQL NULL where nulls are refused.
 */
public class FieldPolicyException extends DocumentException {

	/**
	 * Message only: a policy refusal has no underlying exception.
	 */
	public FieldPolicyException(String message) {
		super(message);
	}
}
