/*
 * Name validator whose own check accepts every name, so only the owning container's rules in
 * NameValidator.validate apply.
 */
package t3.utils.sqlexport.mongomappings;

class AcceptAllValidator extends NameValidator {
  final ObjectMapping owner2;

  AcceptAllValidator(ObjectMapping owner2, ObjectMapping owner) {
    super(owner);
    this.owner2 = owner2;
  }

  @Override
  protected ValidationResult checkName(MappingNode originalChild, MappingNode mapping) {
    return RESULT_OK;
  }
}
