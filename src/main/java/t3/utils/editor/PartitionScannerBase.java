package t3.utils.editor;

import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * Base of the partition scanners of the code editors: subclasses set the predicate rules that mark their
 * partitions.
 */
public abstract class PartitionScannerBase extends RuleBasedPartitionScanner {
}
