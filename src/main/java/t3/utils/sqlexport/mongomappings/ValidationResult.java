package t3.utils.sqlexport.mongomappings;

/**
 * Outcome of a name check; each instance is a distinct marker compared by identity.
 */
public class ValidationResult {
}
