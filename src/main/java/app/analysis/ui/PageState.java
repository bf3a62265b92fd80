package app.analysis.ui;

import java.util.Map;

import t3.utils.session.SettingsMap;

/**
 * Saved state of the schema analysis options page: the values of its registered widgets.
 */
public class PageState extends SettingsMap {

	public PageState() {
	}

	public PageState(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		// Named after the options page whose widget values this map stores.
		return "AnalysisOptionsPage";
	}
}
