package t3.utils.projection;

/**
 * The projection that selected a document field's value in a query result, kept on the field.
 */
public class ValueProjection {
}
