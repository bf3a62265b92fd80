/*
 * Two-stage name check: validate applies the owning container's shared rules, and the subclass's
 * checkName runs only when those return RESULT_OK.
 */
package t3.utils.sqlexport.mongomappings;

public abstract class NameValidator {
  /**
   * Results are distinct instances compared by identity, so callers must use these constants
   * rather than new objects.
   */
  public static final ValidationResult RESULT_OK = new ValidationResult();
  public static final ValidationResult RESULT_INVALID_NAME = new ValidationResult();
  public static final ValidationResult RESULT_DUPLICATE_NAME = new ValidationResult();
  public static final ValidationResult RESULT_OTHER = new ValidationResult();

  private final MappingContainer owner;

  public NameValidator(MappingContainer owner) {
    this.owner = owner;
  }

  protected MappingContainer getOwner() { return owner; }

  public ValidationResult validate(MappingNode originalChild, MappingNode mapping) {
    ValidationResult childLocalResult = owner.validateName(originalChild, mapping);
    if (childLocalResult != RESULT_OK) return childLocalResult;

    return checkName(originalChild, mapping);
  }

  protected abstract ValidationResult checkName(MappingNode originalChild, MappingNode mapping);
}
