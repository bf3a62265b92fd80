package t3.utils.export;

/**
 * The event a documents view's action tool item hands to the view's action.
 */
public class ExportContext {
}
