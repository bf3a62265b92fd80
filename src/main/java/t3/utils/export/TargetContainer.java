package t3.utils.export;

/**
 * What an export unit writes its files into.
 */
public abstract class TargetContainer extends ExportOptionsPage {
}
