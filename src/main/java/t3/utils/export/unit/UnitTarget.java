package t3.utils.export.unit;

import t3.utils.export.TargetContainer;
import t3.utils.export.incremental.ExportTreeNode;

/**
 * Where an export unit writes: a file or collection by name, a folder that holds one file per collection (the
 * container), or the target of an earlier unit it is appended to (the delegate).
 */
public class UnitTarget {
	private final String targetName;
	private final TargetContainer container;
	private final ExportTreeNode delegate;

	/**
	 * Any part may be null; isContainer and isDelegated only test whether the container and the
	 * delegate are set.
	 */
	public UnitTarget(String targetName, TargetContainer container, ExportTreeNode delegate) {
		this.targetName = targetName;
		this.container = container;
		this.delegate = delegate;
	}

	/**
	 * The file or collection name, kept as it was given.
	 */
	public String getTargetName() {
		return targetName;
	}

	public boolean isContainer() {
		return container != null;
	}

	public TargetContainer getContainer() {
		return container;
	}

	public boolean isDelegated() {
		return delegate != null;
	}

	public ExportTreeNode getDelegate() {
		return delegate;
	}
}
