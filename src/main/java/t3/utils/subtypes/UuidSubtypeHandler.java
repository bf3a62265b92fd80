package t3.utils.subtypes;

/**
 * Subtype 3, the old UUID form: the same 16 bytes and text as subtype 4, kept under the old subtype number.
 */
public class UuidSubtypeHandler extends StandardSubtypeHandler {
}
