/*
 * Builds a tabbed dialog for creating a collection: a name, a choice of default, capped,
 * time-series or clustered layout, storage-engine JSON, a validator, and collation. Which tabs and
 * option groups exist depends on the server version the connection reports. Controls that are not
 * built stay null, and later code checks for that. Pressing Create, or Return in the name field,
 * runs validateInput, which copies widget contents into plain fields and stops at the first bad
 * entry, showing a message and switching to the tab that holds it. The getters then return those
 * captured values, not live widget state.
 */
package t3.eldanex.gui.collection;

import com.google.common.base.Strings;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.BucketSelector;
import eldanex.gui.CollationOptionsComposite;
import eldanex.gui.ObjectType;
import app.utils.NameValidator;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.TextFactory;
import t3.utils.widgets.TabbedSections;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;
import app.utils.Platform;
import t3.utils.gui.LabeledCombo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.model.CollectionRef;
import app.utils.BsonJsonConverter;
import t3.utils.errors.ParseFailure;
import t3.utils.mongo.DocumentConverter;
import t3.utils.codec.parse.json.DocumentParser;
import t3.utils.editor.json.JsonEditor;
import t3.utils.editor.JsonEditorSettings;
import app.utils.document.Document2;

public class AddCollectionDialog extends BaseDialog
{
	/**
	 * Tab container; buttonPressed and updateButtonVisibility compare its selected control with
	 * the page composites to decide what the validate button acts on.
	 */
	protected TabbedSections sections;

	protected final ServerConnection connection;
	protected final String databaseName;
	/**
	 * Seeds the namespace picker and name field, and is overwritten with the entered name once the
	 * option checks and storage JSON pass.
	 */
	protected String collectionName = "";
	/**
	 * Stays null unless set before initializeValues or filled by a successful validation with a
	 * validator editor present; initializeValues copies it into the validator widgets.
	 */
	protected ValidatorSettings validatorSettings = null;
		
	/**
	 * Set in createStoragePage; only the text assigned in initializeValues differs by server
	 * version.
	 */
	private Label storageHint = null;
	/**
	 * Result fields from here down keep their defaults until validateInput captures them; zero
	 * means no limit was entered.
	 */
	private boolean capped = false;
	private long maxSize = 0;
	private long maxDocuments = 0;
	private String storageEngineConfig = null;
	
	private Button cappedButton;
	private Text maxSizeText;
	private Text maxDocumentsText;
	private Composite optionsPage;
	private Composite storagePage;
	private Composite validatorPage;
	private Text nameText;
	
	protected Label validatorHint = null;
	private JsonEditor validatorEditor;
	protected BucketSelector namespacePicker;
	private JsonEditor storageEditor;
	private Combo validationLevelCombo;
	private Combo validationActionCombo;
	
	/**
	 * The modify listener on the name field enables and disables this button.
	 */
	protected Button createButton; // saved for enabling/disabling
	private CollationOptionsComposite collationEditor;

	/**
	 * Left null unless the time-series radio was selected and its fields passed validation.
	 */
	private TimeSeriesOptions timeSeriesOptions;
	
	private LabeledCombo granularityCombo;
	
	private Text timeFieldText;

	private Text metaFieldText;

	private Text expireAfterText;

	private Button timeSeriesButton;
	
	/**
	 * Remains 0 when the optional expire field is blank.
	 */
	private long expireAfterSeconds;

	private boolean timeSeries;

	private Button defaultButton;

	private Button clusteredButton;

	private Text indexNameText;

	/**
	 * Stays null unless a clustered collection was chosen with a non-blank index name.
	 */
	private String indexName;

	private boolean clustered;

	public AddCollectionDialog(Shell parentShell, ServerConnection connection, String currentDatabase)
	{
		super(parentShell);
		this.connection = connection;
		this.databaseName = currentDatabase;
	}

	@Override protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Add New Collection");
  }

	@Override protected Control createButtonBar(Composite parent)
	{
		Control buttonBar = super.createButtonBar(parent);
		buttonBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		return buttonBar;
	}

	@Override protected void createButtonsForButtonBar(Composite parent)
	{
		// Starts hidden; updateButtonVisibility shows it only on the storage and validator tabs,
		// and buttonPressed handles its DETAILS_ID.
		Button validateButton = createButton(parent, IDialogConstants.DETAILS_ID, "Validate JSON", false);
		validateButton.setVisible(false);
		createExtraButtons(parent);
		createButton(parent, IDialogConstants.OK_ID, "Create", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Keeps the OK button so the name listener can toggle it; getButton returns the button the
		// previous line created.
		createButton = getButton(IDialogConstants.OK_ID);
	}

	@Override protected Control createDialogArea(Composite parent)
	{
		Composite comp = createBaseArea(parent);

		createNameField(comp);

		// sections
		sections = new TabbedSections(comp, true);
		sections.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		sections.addSelectionListener(new SectionSelectionListener(this));

		optionsPage = createOptionsPage(sections);
		sections.addSection("Options", optionsPage);

		storagePage = createStoragePage(sections);
		sections.addSection("Storage Engine", storagePage);

		validatorPage = createValidatorPage(sections);
		sections.addSection("Validator", validatorPage);

		// Without a server that supports 3.4, collationEditor stays null and getCollation returns
		// an empty Optional.
		if (connection.supportsVersion(ServerVersion.of(3, 4)))
		{
			collationEditor = new CollationOptionsComposite(sections, SWT.NONE);
			sections.addSection("Collation", collationEditor);
		}
		
		// Create is enabled only while the name field holds at least one character.
		nameText.addModifyListener(e -> createButton.setEnabled(!Strings.isNullOrEmpty(nameText.getText())));

		// Focus the name field after a delay
		DisplayDpi.runLater(nameText, (Runnable) nameText::setFocus);

		return comp;
	}

	private Composite createBaseArea(Composite parent)
	{
		Composite comp = (Composite) super.createDialogArea(parent);
		// The height hint is 585 on Linux and 525 elsewhere, while the minimum stays 600 by 525.
		comp.setLayoutData(GridDataBuilder.swtDefaults().minSize(600, 525).hint(600, Platform.isLinux() ? 585 : 525).grab(true, true).create());
		comp.setLayout(GridLayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).create());

		// Runs before createNameField in createDialogArea, so the namespace picker sits above the
		// name row.
		createNamespacePicker(comp);

		DisplayDpi.applyScaling(comp);
		return comp;
	}

	protected void createNamespacePicker(Composite comp)
	{
		namespacePicker = BucketSelector.create(comp, connection, databaseName, collectionName, ObjectType.COLLECTION, Optional.empty());
	}

	protected void createNameField(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		comp.setLayout(SimpleGridLayouts.columns(2));

		Label label = new Label(comp, SWT.NONE);
		label.setText("Collection Name:");

		nameText = (Text) TextFactory.TEXT.create(comp);
		nameText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		// Return in the name field goes through okPressed, so it runs the same validation as the
		// Create button.
		nameText.addTraverseListener(e ->
		{
			if(e.detail == SWT.TRAVERSE_RETURN)
			{
				// Cancels the normal Return traversal, so the event is not handled a second time.
				e.doit = false;
				okPressed();
			}
		});
	}

	private Composite createOptionsPage(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = GridLayoutBuilder.fillDefaults().margins(10, 10).numColumns(2).create();
		comp.setLayout(layout);
		
		defaultButton = new Button(comp, SWT.RADIO);
		defaultButton.setText("Create default collection");
		defaultButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
		// The default radio starts selected, so each option group below reads an unselected radio
		// and starts disabled.
		defaultButton.setSelection(true);

		cappedButton = new Button(comp, SWT.RADIO);
		cappedButton.setText("Create capped collection");
		cappedButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());

		Composite cappedComp = new Composite(comp, SWT.NONE);
		cappedComp.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).span(2, 1).create());
		cappedComp.setLayout(GridLayoutBuilder.fillDefaults().margins(20, 5).numColumns(2).create());

		Label label = new Label(cappedComp, SWT.NONE);
		label.setText("Maximum size in bytes:");

		maxSizeText = (Text) TextFactory.TEXT.create(cappedComp);
		maxSizeText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		maxSizeText.setEnabled(cappedButton.getSelection());

		label = new Label(cappedComp, SWT.NONE);
		label.setText("Maximum number of documents:");

		maxDocumentsText = (Text) TextFactory.TEXT.create(cappedComp);
		maxDocumentsText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		maxDocumentsText.setEnabled(cappedButton.getSelection());

		// All these radios share one parent composite, so SWT treats them as one exclusive group.
		cappedButton.addSelectionListener(new CappedToggleListener(this));
		
		// Time-series controls exist only on servers from 5.0.6; otherwise every time-series field
		// stays null, and updateEnabledStates and validateInput skip them.
		if (connection.isVersionAtLeast(ServerVersion.ofPatch(5, 0, 6)))
		{
			timeSeriesButton = new Button(comp, SWT.RADIO);
			timeSeriesButton.setText("Create Time Series collection");
			timeSeriesButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
	
			Composite timeSeriesComp = new Composite(comp, SWT.NONE);
			timeSeriesComp.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).span(2, 1).create());
			timeSeriesComp.setLayout(GridLayoutBuilder.fillDefaults().margins(20, 5).numColumns(2).create());
	
			label = new Label(timeSeriesComp, SWT.NONE);
			label.setText("Time Field:");
	
			timeFieldText = (Text) TextFactory.TEXT.create(timeSeriesComp);
			timeFieldText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
			timeFieldText.setEnabled(timeSeriesButton.getSelection());
	
			label = new Label(timeSeriesComp, SWT.NONE);
			label.setText("Meta Field:");
	
			metaFieldText = (Text) TextFactory.TEXT.create(timeSeriesComp);
			metaFieldText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
			metaFieldText.setEnabled(timeSeriesButton.getSelection());
			metaFieldText.setMessage("Optional");
	
			label = new Label(timeSeriesComp, SWT.NONE);
			label.setText("Granularity:");
	
			List<String> granularities = new ArrayList<>();
			// Lists the lowercase toString text of three granularities; validateInput upper-cases
			// the chosen text for valueOf, so that text must match the constant names.
			for (TimeSeriesGranularity g:Arrays.asList(TimeSeriesGranularity.SECONDS,TimeSeriesGranularity.MINUTES,TimeSeriesGranularity.HOURS))
			{
				granularities.add(g.toString().toLowerCase());
			}
	
			// Preselects "seconds" and shows each value as its own label.
			granularityCombo = new LabeledCombo(timeSeriesComp, granularities, "seconds", (Function<String, String>) String::toString);
			granularityCombo.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
			granularityCombo.setEnabled(timeSeriesButton.getSelection());
	
			label = new Label(timeSeriesComp, SWT.NONE);
			label.setText("Expire After Seconds:");
	
			expireAfterText = (Text) TextFactory.TEXT.create(timeSeriesComp);
			expireAfterText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
			expireAfterText.setEnabled(timeSeriesButton.getSelection());
			expireAfterText.setMessage("Optional");
	
			timeSeriesButton.addSelectionListener(new TimeSeriesToggleListener(this));
		}
		// Clustered controls need a 5.3 server; the three-column grid holds the label, the text
		// field and the description.
		if (connection.isVersionAtLeast(ServerVersion.of(5,3)))
		{
			clusteredButton = new Button(comp, SWT.RADIO);
			clusteredButton.setText("Create clustered collection");
			clusteredButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
			clusteredButton.addSelectionListener(new ClusteredToggleListener(this));
	
			Composite clusteredComp = new Composite(comp, SWT.NONE);
			clusteredComp.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).span(2, 1).create());
			clusteredComp.setLayout(GridLayoutBuilder.fillDefaults().margins(20, 5).numColumns(3).create());
	
			label = new Label(clusteredComp, SWT.NONE);
			label.setText("Index Name:");
	
			indexNameText= (Text) TextFactory.TEXT.create(clusteredComp);
			indexNameText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
			indexNameText.setMessage("Optional");
			indexNameText.setEnabled(clusteredButton.getSelection());
	
			DisplayDpi.addDescription(clusteredComp, "A clustered collection is created with a clustered index. This clustered index is always created on _id field.\n\n"
					+ "Clustered collection stores the index and the documents together in _id value order. This requires one write for inserts, updates, "
					+ "and deletes, and one read for queries.\n\nClustered collections have a lower storage size, which improves performance for queries "
					+ "and bulk inserts.",
					400);
		}
		
		return comp;
	}

	/**
	 * Re-applies each optional group's enabled state from its radio. Selecting one radio deselects
	 * its siblings, so a full resync also disables the group that was just left; groups that were
	 * never built are skipped.
	 */
	final void updateEnabledStates()
	{
		if (timeSeriesButton != null)
		{
			timeFieldText.setEnabled(timeSeriesButton.getSelection());
			metaFieldText.setEnabled(timeSeriesButton.getSelection());
			granularityCombo.setEnabled(timeSeriesButton.getSelection());
			expireAfterText.setEnabled(timeSeriesButton.getSelection());
		}
		// cappedButton is always built in createOptionsPage, so this branch runs whenever the
		// options page exists.
		if (cappedButton != null)
		{
			maxSizeText.setEnabled(cappedButton.getSelection());
			maxDocumentsText.setEnabled(cappedButton.getSelection());
		}
		if (clusteredButton != null)
		{
			indexNameText.setEnabled(clusteredButton.getSelection());
		}
	}
	
	private Composite createStoragePage(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = GridLayoutBuilder.fillDefaults().margins(10, 10).numColumns(1).create();
		comp.setLayout(layout);

		// The storage editor exists only from server 3.3. Without it, storageEditor stays null,
		// validateInput skips the storage check, and getStorageEngineConfig returns null.
		if(connection.isVersionAtLeast(ServerVersion.of(3, 3)))
		{
			storageHint = new Label(comp, SWT.WRAP);
			storageHint.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

			storageEditor = new JsonEditor(comp, Platform.isMac() ? SWT.NONE : SWT.BORDER, JsonEditorSettings.JAVA_JSON, 1030);
			storageEditor.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
			// Starts as an empty JSON document so the parse in validateInput succeeds when nothing
			// is entered.
			storageEditor.setText("{\n}");
		}
		else
		{
			storageHint = new Label(comp, SWT.WRAP);
			storageHint.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());
			storageHint.setAlignment(SWT.CENTER);
		}

		return comp;
	}

	protected Composite createValidationControls(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).create());

		Composite groupComp = new Composite(comp, SWT.NONE);
		groupComp.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		groupComp.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).create());
		
		Label l = new Label(groupComp, SWT.NONE);
		l.setText("Validation Level:");
		validationLevelCombo = (Combo) TextFactory.COMBO.create(groupComp);
		validationLevelCombo.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		validationLevelCombo.setItems(ValidationOptions.VALIDATION_LEVELS);
		// Preselects the second validation level and the first validation action from the
		// ValidationOptions arrays.
		validationLevelCombo.select(1);

		l = new Label(groupComp, SWT.NONE);
		l.setText("Validation Action:");
		validationActionCombo = (Combo) TextFactory.COMBO.create(groupComp);
		validationActionCombo.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		validationActionCombo.setItems(ValidationOptions.VALIDATION_ACTIONS);
		validationActionCombo.select(0);

		validatorHint = new Label(comp, SWT.WRAP);
		validatorHint.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

		validatorEditor = new JsonEditor(comp, Platform.isMac() ? SWT.NONE : SWT.BORDER, JsonEditorSettings.JAVA_JSON, 1030);
		validatorEditor.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		validatorEditor.setText("{\n}");

		return comp;
	}
	
	protected Composite createValidatorPage(Composite parent)
	{
		Composite comp;
		
		// Validator controls need server 3.2 and a database that CollectionRef treats as a user
		// database; otherwise only a centred hint label is built, and the editor and both combos
		// stay null.
		if(connection.isVersionAtLeast(ServerVersion.of(3, 2)) && CollectionRef.isUserDatabase(databaseName))
		{
			comp = createValidationControls(parent);
		}
		else
		{
			comp = new Composite(parent, SWT.NONE);
			validatorHint = new Label(comp, SWT.WRAP);
			validatorHint.setAlignment(SWT.CENTER);
			validatorHint.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());
		}

		// Applied in both branches; it replaces the layout createValidationControls set and adds
		// 10-pixel margins.
		GridLayout layout = GridLayoutBuilder.fillDefaults().margins(10, 10).numColumns(1).create();
		comp.setLayout(layout);

		return comp;
	}

	@Override protected void buttonPressed(int buttonId)
	{
		if(buttonId == IDialogConstants.DETAILS_ID)
		{
			// Validates only the tab in view. A failed parse shows its own error, so only the
			// success message is shown here.
			if((sections.getSelection().getControl() == storagePage) && (storageEditor != null))
			{
				if(parseStorageConfig() != null)
				{
					MessageDialogs.showMessage(getShell(), "JSON Validation", "Storage engine configuration contains valid JSON");
				}
			}

			if((sections.getSelection().getControl() == validatorPage) && (validatorEditor != null))
			{
				if(parseValidatorDocument() != null)
				{
					MessageDialogs.showMessage(getShell(), "JSON Validation", "Validator document contains valid JSON");
				}
			}
		}

		// Every button, including DETAILS_ID, reaches the JFace handler, which sends OK to
		// okPressed and Cancel to cancelPressed.
		super.buttonPressed(buttonId);
	}

	@Override protected void initializeValues()
	{
		namespacePicker.setConnection(connection, 25);
		namespacePicker.setDatabase(databaseName, 25);
		namespacePicker.layout(true, true);

		if(validatorHint != null)
		{
			validatorHint.setText("Enter the validator document for this collection:");
		}

		if(validatorEditor != null)
		{
			// A null validator shows an empty document; otherwise the BSON is written as indented
			// JSON.
			if((validatorSettings == null) || (validatorSettings.validator == null))
			{
				validatorEditor.setText("{\n}");
			}
			else
			{
				JsonWriterSettings writerSettings = JsonWriterSettings.builder().indent(true).build();
				validatorEditor.getDocument().set(validatorSettings.validator.toJson(writerSettings));
			}
		}

		if((validationLevelCombo != null) && (validatorSettings != null))
		{
			// The stored level is applied only if it equals one of the known levels; an unknown
			// value leaves the default selection.
			for(int i = 0; i < ValidationOptions.VALIDATION_LEVELS.length; i++)
			{
				if(ValidationOptions.VALIDATION_LEVELS[i].equals(validatorSettings.validationLevel))
				{
					validationLevelCombo.setText(validatorSettings.validationLevel);
				}
			}
		}

		if((validationActionCombo != null) && (validatorSettings != null))
		{
			// Applies the stored action the same way, keeping the default action if the stored one
			// is not in the list.
			for(int i = 0; i < ValidationOptions.VALIDATION_ACTIONS.length; i++)
			{
				if(ValidationOptions.VALIDATION_ACTIONS[i].equals(validatorSettings.validationAction))
				{
					validationActionCombo.setText(validatorSettings.validationAction);
				}
			}
		}

		if(storageHint != null)
		{
			// Only the message varies with the server version; whether the storage editor exists
			// was decided in createStoragePage.
			if(connection.isVersionAtLeast(ServerVersion.of(3, 0)))
			{
				storageHint.setText("Enter the configuration to the storage engine:");
			}
			else
			{
				storageHint.setText("Store engine support is available as of MongoDB 3.0");
			}
		}

		// Replaces the generic validator hint set above when validation is unavailable, giving the
		// reason instead.
		if(!connection.isVersionAtLeast(ServerVersion.of(3, 2)))
		{
			validatorHint.setText("Validation support is available as of MongoDB 3.2");
		}
		else if(!CollectionRef.isUserDatabase(databaseName))
		{
			validatorHint.setText("Validation is not available for databases admin, local, config.");
		}

		// Runs last, after the other widgets have been seeded, so the name field shows
		// collectionName.
		nameText.setText(collectionName);
	}

	@Override protected void okPressed()
	{
		// If validation fails the dialog stays open, and the field that failed has already been
		// focused.
		if(!validateInput())
		{
			return;
		}

		super.okPressed();
	}

	/**
	 * Returns false for a disposed field, so a disposed field is never reported as missing.
	 */
	private boolean isBlankInput(Text t)
	{
		return (!DisplayDpi.isDisposed(t) && StringUtils.isBlank(t.getText()));
	}

	/**
	 * Also returns false for a disposed field, so optional values from disposed fields are
	 * skipped.
	 */
	private boolean hasInput(Text t)
	{
		return (!DisplayDpi.isDisposed(t) && !StringUtils.isBlank(t.getText()));
	}
	
	/**
	 * Checks capped limits, storage JSON, the name rules, whether the name already exists, the
	 * validator, time-series fields and clustered options, in that order, and returns false at the
	 * first failure. Fields captured before that failure keep their new values.
	 */
	protected boolean validateInput()
	{
		if(cappedButton != null)
		{
			// Read from the radio each time, so switching away from capped after a failed attempt
			// clears it.
			capped = cappedButton.getSelection();
		}

		if(capped)
		{
			if(isBlankInput(maxSizeText))
			{
				MessageDialogs.showMessage(getShell(), "Maximum Size", "Please enter a valid size in order to create capped collection.");
				sections.showSection(optionsPage);
				maxSizeText.setFocus();
				return false;
			}
			else
			{
				try
				{
					// For example "1048576" gives 1048576; "0" or "-5" is caught by the check
					// below, and "abc" or a value beyond the long range throws
					// NumberFormatException.
					maxSize = Long.parseLong(maxSizeText.getText());

					if(maxSize < 1)
					{
						MessageDialogs.showMessage(getShell(), "Maximum Size", "Please enter a valid size. Valid range is 0 < size \u2264 9223372036854775807.");
						sections.showSection(optionsPage);
						maxSizeText.setFocus();
						return false;
					}
				}
				catch(NumberFormatException e)
				{
					MessageDialogs.showMessage(getShell(), "Maximum Size", "Please enter a valid size.");
					sections.showSection(optionsPage);
					maxSizeText.setFocus();
					return false;
				}
			} // end of capped size check
			
			try
			{
				// The document limit is optional; if it is left blank, maxDocuments keeps its
				// earlier value, which is 0 at first.
				if (hasInput(maxDocumentsText))
				{
					maxDocuments = Long.parseLong(maxDocumentsText.getText());

					// For example 2147483647 passes, while 2147483648 or 0 is rejected.
					if(maxDocuments < 1 || maxDocuments >= 2147483648L) // Exclusive upper bound is Integer.MAX_VALUE + 1.
					{
						MessageDialogs.showMessage(getShell(), "Maximum Number Of Documents", "Please enter a valid maximum number of documents. Valid range is 0 < number < 2147483648.");
						sections.showSection(optionsPage);
						maxDocumentsText.setFocus();
						return false;
					}					
				}
			}
			catch(NumberFormatException e)
			{
				MessageDialogs.showMessage(getShell(), "Maximum Number Of Documents", "Please enter a valid maximum number of documents. Valid range is 0 < number < 2147483648.");
				sections.showSection(optionsPage);
				maxDocumentsText.setFocus();
				return false;
			}
		} // end capped tab check

		if(storageEditor != null) // storage engine config
		{
			// parseStorageConfig has already shown the error and selected the storage tab; on
			// success the raw editor text is kept, not the parsed document.
			if(parseStorageConfig() == null)
			{
				return false;
			}

			storageEngineConfig = storageEditor.getText();
		}

		collectionName = nameText.getText();

		// Only the first reported problem is shown to the user.
		List<String> problems = NameValidator.validateCollectionName(collectionName);
		if (!problems.isEmpty())
		{
			MessageDialogs.showMessage(getShell(), "Add Collection", problems.get(0));
			return false;
		}
		// Uses the connection and database; a present value is the message to show because the
		// name is already taken.
		java.util.Optional<String> exists = NameValidator.checkExists(connection, databaseName, collectionName);
		if (exists.isPresent())
		{
			MessageDialogs.showMessage(getShell(), "Add Collection", exists.get());
		    return false;
		}
		if(validatorEditor != null) // Validator
		{
			Document2 document = parseValidatorDocument();
			if(document == null)
			{
				return false;
			}

			validatorSettings = new ValidatorSettings();
			// The parsed Document2 goes through DocumentConverter and then BsonJsonConverter to
			// become BSON; the level and action are taken as the combo texts.
			validatorSettings.validator = BsonJsonConverter.toBson(DocumentConverter.convert(document));
			validatorSettings.validationLevel = validationLevelCombo.getText();
			validatorSettings.validationAction = validationActionCombo.getText();
		}

		if (timeSeriesButton != null) // Time Series
		{
			timeSeries = timeSeriesButton.getSelection();
			if (timeSeries)
			{
				if (isBlankInput(timeFieldText))
				{
					MessageDialogs.showMessage(getShell(), "Time Field", "Please enter a valid time field in order to create time series collection.");
					sections.showSection(optionsPage);
					timeFieldText.setFocus();
					return false;
				}
				else
				{
					// This local variable shadows the field; the setter below stores it.
					TimeSeriesOptions timeSeriesOptions = new TimeSeriesOptions(timeFieldText.getText());
					if (metaFieldText != null && hasInput(metaFieldText))
					{
						timeSeriesOptions.metaField(metaFieldText.getText());
					}
					if (granularityCombo != null)
					{
						// Turns the lowercase combo text back into the constant, for example
						// "minutes" becomes MINUTES.
						timeSeriesOptions.granularity(TimeSeriesGranularity.valueOf(((String) granularityCombo.getSelectedValue()).toUpperCase()));
					}
					this.setTimeSeriesOptions(timeSeriesOptions);
					if (expireAfterText != null && hasInput(expireAfterText))
					{
						try
						{
							// The value is stored before the range check, so "-1" is kept in the
							// field even though validation fails; "0" passes.
							this.setExpireAfterSeconds(Long.parseLong(expireAfterText.getText()));
							if (expireAfterSeconds < 0)
							{
								MessageDialogs.showMessage(getShell(), "Expire After Seconds", "Please enter a valid Expire After Seconds. Must be >=0. ");
								sections.showSection(optionsPage);
								expireAfterText.setFocus();
								return false;
							}
						}
						catch(NumberFormatException e)
						{
							MessageDialogs.showMessage(getShell(), "Expire After Seconds", "Please enter a valid Expire After Seconds. Valid range is 0 < number < 2147483648.");
							sections.showSection(optionsPage);
							expireAfterText.setFocus();
							return false;
						}
					}
				}
			}
		} // end time series declarations
		
		if (clusteredButton != null) // Clustered
		{
			// The radio is read again on each call, so getClusteredIndexOptions reflects the
			// latest choice.
			clustered = clusteredButton.getSelection();
			if (clustered)
			{
				// Clustered index options deferred to getClusteredIndexOptions
				if (hasInput(indexNameText))
				{
					indexName = indexNameText.getText();
				}
			}
		} // end clustered declarations
		return true;
	}

	private Document2 parseValidatorDocument()
	{
		try
		{
			// Returns null only through the catch below, after the error has been shown.
			return new DocumentParser().parse(validatorEditor.getText(), false);
		}
		catch(ParseFailure e)
		{
			MessageDialogs.showMessage(getShell(), "JSON Validation", "Validator contains invalid JSON:\n\n" + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
			// Puts a zero-length selection at the error offset, which places the caret where
			// parsing failed.
			showValidatorError(e.getOffset(), e.getOffset());
			return null;
		}
	}

	/**
	 * Shows the validate button only while the storage or validator tab is selected.
	 */
	protected void updateButtonVisibility()
	{
		Button validate = getButton(IDialogConstants.DETAILS_ID);

		// Returns early when the button bar has not been built yet and getButton returns null.
		if(validate == null) return; // if dialog not initialized

		final Control ctrl = sections.getSelection().getControl();
		validate.setVisible((ctrl != null) && ((ctrl == storagePage) || (ctrl == validatorPage)));
	}

	private Document2 parseStorageConfig()
	{
		try
		{
			return new DocumentParser().parse(storageEditor.getText(), false);
		}
		catch(ParseFailure e)
		{
			MessageDialogs.showMessage(getShell(), "JSON Validation", "Storage engine configuration contains invalid JSON:\n\n" + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());

			sections.showSection(storagePage);
			// Start and end are the same offset, so the caret lands on the error without selecting
			// text.
			storageEditor.selectRange(e.getOffset(), e.getOffset());
			storageEditor.setFocus();

			return null;
		}
	}

	/**
	 * Switches to the validator tab first so the selection and focus land on a visible editor.
	 */
	protected void showValidatorError(int startIdx, int endIdx)
	{
		sections.showSection(validatorPage);
		validatorEditor.selectRange(startIdx, endIdx);
		validatorEditor.setFocus();
	}

	/**
	 * This getter and those below return the values captured by the last validateInput, not the
	 * current widget contents.
	 */
	public boolean isCapped()
	{
		return capped;
	}

	public long getMaxSize()
	{
		return maxSize;
	}
	
	public long getMaxDocuments()
	{
		return maxDocuments;
	}
	
	public String getStorageEngineConfig()
	{
		return storageEngineConfig;
	}

	public ValidatorSettings getValidatorSettings()
	{
		return validatorSettings;
	}

	public String getCollectionName()
	{
		return collectionName;
	}

	/**
	 * Returns whatever the collation editor supplies, and an empty Optional when the server did
	 * not get a Collation tab.
	 */
	public Optional getCollation()
	{
		if(collationEditor == null)
		{
			return Optional.empty();
		}

		return collationEditor.getCollationDocument();
	}

	/**
	 * Returns null unless clustered was selected at validation. Otherwise it builds a unique key
	 * {_id: 1} and adds the name only when one was entered.
	 */
	public ClusteredIndexOptions getClusteredIndexOptions()
	{
		if (!clustered)
		{
			return null;
		}
		// You can only specify the collection's clustered index by _id
		ClusteredIndexOptions clusteredIndexOptions = new ClusteredIndexOptions(new BsonDocument("_id", new BsonInt32(1)), true);
		if (indexName != null)
		{
			clusteredIndexOptions.name(indexName);
		}
		return clusteredIndexOptions;
	}

	public TimeSeriesOptions getTimeSeriesOptions()
	{
		return timeSeriesOptions;
	}

	public void setTimeSeriesOptions(TimeSeriesOptions timeSeriesOptions)
	{
		this.timeSeriesOptions = timeSeriesOptions;
	}

	/**
	 * Returns 0 when no expiry was entered, or the last parsed value, even one the range check
	 * rejected.
	 */
	public long getExpireAfterSeconds()
	{
		return expireAfterSeconds;
	}

	public void setExpireAfterSeconds(long expireAfterSeconds)
	{
		this.expireAfterSeconds = expireAfterSeconds;
	}

	/**
	 * True only if the time-series radio was selected during the last validation.
	 */
	public boolean isTimeSeries()
	{
		return timeSeries;
	}
}
