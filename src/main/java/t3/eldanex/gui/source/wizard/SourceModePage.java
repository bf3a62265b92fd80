/*
 * Wizard page with two option buttons that write the action into the shared WizardState: change
 * the source or merge another collection. Change is preselected, in line with the state's default
 * action. The merge button is disabled, with the reason added to its description, when the state's
 * connection, names or source rule a merge out. Subclasses supply the navigation; this class only
 * builds the content and writes the action.
 */
package t3.eldanex.gui.source.wizard;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.base.ui.options.OptionButton;
import t3.utils.export.base.ui.options.OptionGroup;
import t3.utils.export.base.ui.options.OptionText;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class SourceModePage extends BaseWizardPage {

	private WizardState state;

	public SourceModePage(WizardState state) {
		super("selectionPage");
		setTitle("Select new source");
		setDescription("Choose a new collection or an existing collection to be merged");
		this.state = state;
	}

	@Override
	public void createContent(Composite parent) {
		getShell().setLayout(GridLayoutBuilder.fillDefaults()
				.margins(0, 0)
				.create());
		parent.setLayout(GridLayoutBuilder.fillDefaults()
				.margins(0, 0)
				.create());
		createHeader(parent, getTitle(), getDescription());

		OptionGroup composite = new OptionGroup(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.fillDefaults()
				.extendedMargins(15, 15, 0, 6)
				.spacing(-1, 15)
				.create());
		composite.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.hint(600, 400)
				.create());

		OptionButton buttonChange = new OptionButton(composite, OptionText.create("Change source",
				"Replace the current source with the selected collection").build());
		// The action is written only when the user selects a button; nothing else on this page
		// changes it.
		buttonChange.onSelect((Consumer<OptionButton>) b -> state.setAction(SourceAction.CHANGE_SOURCE));

		// Merge stays enabled unless a check below fails. The checks run in order, so only the
		// first failing reason is shown.
		boolean enabled = true;
		String description = "Merges the current source with the selected collection";

		// If connected, see if we have values and if they match on the target
		if (state.getConnection() == null) {
			// With no connection the description is replaced entirely rather than extended.
			description = "There is no source connection, merge is therefore not available.";
			enabled = false;
		} else if ((state.getMergeConnection() != null && !state.getMergeConnection().equals(state.getConnection())) ||
				(state.getMergeName() != null && !state.getMergeName().equals(state.getSourceName()))) {
			// Reached when a merge connection or merge name is set and differs from the source's;
			// a null merge value skips its half of the test. Example: a merge name differing from
			// the source name disables merge.
			description = description + "\nTo merge two collections, they must be in the same database.";
			enabled = false;
		} else if (state.getMergeTarget() != null && state.getMergeTarget().equals(state.getCollectionName())) {
			// A merge target naming the current collection is refused.
			description = description + "\nA collection cannot be merged with itself.";
			enabled = false;
		} else if (state.getSource() == null) {
			// Checked last, so a missing source is reported only when the connection and names
			// already agree.
			description = description + "\nYou need to select a source before you can merge collections.";
			enabled = false;
		}

		OptionButton buttonMerge = new OptionButton(composite, OptionText.create("Merge another collection", description).build());
		buttonMerge.onSelect((Consumer<OptionButton>) b -> state.setAction(SourceAction.MERGE));

		// Preselecting change keeps the buttons in line with WizardState's default CHANGE_SOURCE
		// action.
		buttonChange.setSelected(true);
		buttonMerge.setSelected(false);
		buttonMerge.setEnabled(enabled);
	}
}
