package utils.docsview;

import t3.history.model.OperationOptions;
import t3.utils.fields.DocumentFieldSettings;

/**
 * A view that supplies the settings its writes and field displays use.
 */
public interface SettingsPresenter {

	/**
	 * What the collection history records for a write from this view.
	 */
	OperationOptions getOperationOptions();

	/**
	 * The view's own field display settings, or null where it uses the global ones.
	 */
	DocumentFieldSettings getFieldSettings();
}
