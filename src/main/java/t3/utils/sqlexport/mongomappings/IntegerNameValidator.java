/*
 * Adds a check, after the owner's shared checks, that each child name reads as a plain decimal
 * integer.
 */
package t3.utils.sqlexport.mongomappings;

public class IntegerNameValidator extends NameValidator {
  public static final ValidationResult RESULT_NOT_INTEGER = new ValidationResult();

  public IntegerNameValidator(MappingContainer owner) {
    super(owner);
  }

  @Override
  protected ValidationResult checkName(MappingNode originalChild, MappingNode mapping) {
    t3.utils.sqlexport.schema.FieldDefinition childDef = mapping.getDefinition();
    String fieldName = childDef.getName();
    try {
      int intVal = Integer.parseInt(fieldName);
      // The name must match the text of its parsed absolute value: '12' passes, while '-5', '+5'
      // and '007' fail. Names out of int range throw and fail.
      if (!fieldName.equals(Integer.toString(Math.abs(intVal)))) {
        return RESULT_NOT_INTEGER;
      }
    } catch (NumberFormatException e) {
      return RESULT_NOT_INTEGER;
    }
    return RESULT_OK;
  }
}
