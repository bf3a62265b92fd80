package t3.eldanex.gui.aihelper.ui;

import java.util.Map;

import app.utils.AppFeature;
import t3.utils.session.SettingsMap;

/**
 * The saved state of the AI helper panel: question, conversation, prompt data and source collections.
 * Version 3 quotes unformatted messages in code marks.
 */
public class CompositeState extends SettingsMap {

	public CompositeState() {
	}

	public CompositeState(Map<?, ?> source) {
		super(source);
	}

	@Override
	public String getType() {
		// Identifies this kind of state in saved sessions, so keep it stable.
		return "AiHelpComposite";
	}

	@Override
	public int getStateVersion() {
		// Raise this when the saved format changes; 3 is the format that quotes unformatted
		// messages in code marks.
		return 3;
	}

	@Override
	public AppFeature getAppFeature() {
		return AppFeature.AI_HELPER;
	}
}
