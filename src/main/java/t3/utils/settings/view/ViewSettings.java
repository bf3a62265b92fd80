package t3.utils.settings.view;

/**
 * The view defaults a documents view opens with: the view type and the page size.
 */
public final class ViewSettings {

	private final SettingsViewType viewType;
	private final int pageSize;

	public ViewSettings(SettingsViewType viewType, int pageSize) {
		this.viewType = viewType;
		this.pageSize = pageSize;
	}

	public SettingsViewType getViewType() {
		return viewType;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * The view type's name.
	 */
	@Override
	public String toString() {
		// Only the type is shown, so settings that differ only in page size print the same.
		return viewType.name();
	}
}
