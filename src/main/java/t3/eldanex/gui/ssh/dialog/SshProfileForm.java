/*
 * Adds a validated profile-name field in front of the fields inherited from DialogHelper. The name
 * editor's setter rejects an empty name, a name already in profileNames (unless it is the model's
 * own current name) and a missing SSH address, each by throwing a RuntimeException with a message.
 * It stores the name only when all checks pass. getFields lists the name editor first.
 */
package t3.eldanex.gui.ssh.dialog;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.SshProfile;
import app.utils.PropertyDescriptor;
import t3.utils.gui.FieldEditor;
import t3.utils.ssh.DialogHelper;

/**
 * Form fields for a {@link SshProfile}.
 */
public class SshProfileForm extends DialogHelper {

	/**
	 * May be null, in which case the uniqueness check is skipped.
	 */
	private final Set profileNames;

	private FieldEditor nameEditor;

	public SshProfileForm(Composite parent, SshProfile profile, Set profileNames) {
		super(parent, profile);
		this.profileNames = profileNames;
	}

	@Override
	protected void createFields(Composite parent) {

		var nameEditorId = new PropertyDescriptor(
				String.class,
				(BiConsumer<SshProfile, String>) (profile, name) -> {
					if (name.isEmpty())
						throw new RuntimeException ("Profile name cannot be empty!");
					// Example: with names {a, b} while editing profile a, a passes as its own name
					// and b throws. A new profile with an empty name rejects both.
					if (profileNames != null && profileNames.contains(name) && (isNameEmpty() || !name.equals(((SshProfile) getModel()).getName())))
						throw new RuntimeException ("A profile with the name " + name + " exist already, each profile name must be unique!");
					if (isAddressMissing())
						throw new RuntimeException ("Provide ssh address and port.");

					profile.setName(name);
				},
				(Function<SshProfile, String>) SshProfile::getName,
				"Profile Name:");

		// Profile name
		this.nameEditor = editorFactory.create(this, nameEditorId, this::getModel);

		super.createFields(parent);
	}

	@Override
	protected Stream getFields() {
		return Stream.of(
				nameEditor,
				hostEditor,
				portEditor,
				userEditor,
				authModeEditor,
				keyFileEditor,
				passwordEditor,
				agentEditor
		);
	}

	private boolean isNameEmpty() {
		return ((SshProfile) getModel()).getName().isEmpty();
	}
}
