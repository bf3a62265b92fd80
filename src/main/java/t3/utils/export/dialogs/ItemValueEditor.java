/*
 * Editor in a CollectionTableView's viewer that lets the user pick any ExportStrategy as an item's
 * insertion mode, with each choice shown by its long description. Applying a value writes it to
 * the ImportTarget, updates that row and runs the page's change callback.
 */
package t3.utils.export.dialogs;

import t3.utils.export.ExportStrategy;
import t3.utils.swt.EditorSupportBase;

class ItemValueEditor
		extends EditorSupportBase<Object, ExportStrategy>
{

	final CollectionTableView page;

	public ItemValueEditor(CollectionTableView page) {
		super(page.viewer);
		this.page = page;
	}

	@Override
	protected String describeValue(ExportStrategy value) {
		return value.toLongDescription();
	}

	@Override
	protected ExportStrategy getCurrentValue(Object item) {
		return ((ImportTarget) item).getInsertionMode();
	}

	@Override
	protected void applyValue(Object item, ExportStrategy value) {
		((ImportTarget) item).setInsertionMode(value);
		page.viewer.update(item, null);
		page.changeCallback.run();
	}

	/**
	 * Every ExportStrategy is offered, whatever the item.
	 */
	@Override
	protected ExportStrategy[] getValues(Object model) {
		return ExportStrategy.values();
	}

}
