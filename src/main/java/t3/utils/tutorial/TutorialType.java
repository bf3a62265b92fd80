/*
 * Lists the tutorials with the text each one's tab shows, and ties each to its settings flag and
 * its page content. getInAppTutorial checks the stored don't-show-again flag and the automation
 * feature flag. It then calls createInAppTutorialTab, which reuses or creates a dock tab item,
 * fills it with a newly built InAppTutorialTab when the item has no live control, and selects it.
 * Tabs are found again by matching an InAppTutorialTab control and the tab text against the
 * display name, and getTutorialTabControl restores a tab from a saved session the same way. The
 * private builders hold each tutorial's title, subtitle, steps and origin.
 */
package t3.utils.tutorial;

import static t3.utils.tutorial.InAppTutorialTab.createStep;

import eldanex.gui.MainWindow;
import app.utils.FeatureFlags;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.DisplayDpi;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;

public enum TutorialType {
	/**
	 * Each constant's string is its tab text. A new constant needs a case in every switch below
	 * and a branch in getTutorialTabControl; otherwise it reaches the error default, saves no
	 * flag, or is not restored.
	 */
	AGGREGATION("Aggregation tutorial"), 
	DATA_MASKING("Data Masking tutorial"),
	MIGRATION_TO_SQL("Migration to SQL tutorial"),
	MIGRATION_FROM_SQL("Migration from SQL tutorial"),
	RESCHEMA("Reschema tutorial");

	/**
	 * Display name, used as the tab text and as the key that findTab and getTutorialTabControl
	 * match against. If two constants shared one, getTutorialTabControl would always pick the
	 * earlier one in its chain.
	 */
	final String type;

	TutorialType(String type) {
		this.type = type;
	}

	/**
	 * Rebuilds the content for a restored tab item by comparing its text with each display name in
	 * turn; for example, "Reschema tutorial" yields a new reschema tab, and any other text returns
	 * null. Unlike createInAppTutorialTab, it neither sets the control on the item nor calls
	 * initialize.
	 */
	public static InAppTutorialTab getTutorialTabControl(DockTabItem tabItem) {
		String text = tabItem.getText();
		if (AGGREGATION.type.equals(text)){
			return AGGREGATION.createAggregationTutorialTab(tabItem);
		} else if (DATA_MASKING.type.equals(text)){
			return DATA_MASKING.createDataMaskingTutorialTab(tabItem);
		} else if (MIGRATION_TO_SQL.type.equals(text)){
			return MIGRATION_TO_SQL.createMigrationToSqlTutorialTab(tabItem);
		} else if (MIGRATION_FROM_SQL.type.equals(text)){
			return MIGRATION_FROM_SQL.createMigrationFromSqlTutorialTab(tabItem);
		} else if (RESCHEMA.type.equals(text)){
			return RESCHEMA.createReschemaTutorialTab(tabItem);
		} else {
			return null;
		}
	}

	public void getInAppTutorial(TabFolder tabFolder) {
		// The tutorial is shown only when its own stored flag is false and the automation
		// accessibility feature flag is off; otherwise nothing is created.
		boolean dontShowAgain;
		switch (this) {
			case AGGREGATION  -> dontShowAgain = AppSettings.getInstance().isAggregationTutorialDontShowAgain();
			case DATA_MASKING -> dontShowAgain = AppSettings.getInstance().isDataMaskingTutorialDontShowAgain();
			case MIGRATION_TO_SQL -> dontShowAgain = AppSettings.getInstance().isMigrationToSqlTutorialDontShowAgain();
			case MIGRATION_FROM_SQL -> dontShowAgain = AppSettings.getInstance().isMigrationFromSqlTutorialDontShowAgain();
			case RESCHEMA -> dontShowAgain = AppSettings.getInstance().isReschemaTutorialDontShowAgain();
			// Reached only by a constant without its own case above, which then fails at runtime.
			default -> throw new IncompatibleClassChangeError();
		}
		if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled() || dontShowAgain) {
			return;
		}
		createInAppTutorialTab(tabFolder);
	}

	/**
	 * Calling this again while the tab is open only reselects it, because getTabItem returns the
	 * existing item and its live control skips the rebuild.
	 */
	public void createInAppTutorialTab(TabFolder tabFolder) {
		DockTabItem tabItem = getTabItem(tabFolder);
		// Builds new content when the item is new and has no control yet, or when its earlier
		// control was disposed.
		if(DisplayDpi.isNullOrDisposed(tabItem.getTabControl())){
			InAppTutorialTab tabControl;
			switch (this) {
				case AGGREGATION -> tabControl = createAggregationTutorialTab(tabItem);
				case DATA_MASKING -> tabControl = createDataMaskingTutorialTab(tabItem);
				case MIGRATION_TO_SQL -> tabControl = createMigrationToSqlTutorialTab(tabItem);
				case MIGRATION_FROM_SQL -> tabControl = createMigrationFromSqlTutorialTab(tabItem);
				case RESCHEMA -> tabControl = createReschemaTutorialTab(tabItem);
				default -> throw new IncompatibleClassChangeError();
			}
			tabItem.setControl(tabControl);
			// The text must equal the display name, because findTab and session restore both look
			// the tab up by it.
			tabItem.setText(type);
			// initialize then names the tab after the same display name.
			tabControl.initialize();
		}

		// Selection and window activation go through the UI-thread helper and happen both for a
		// new tab and for one that already existed.
		DisplayDpi.runInUiThread(() -> {
			tabItem.select();
			MainWindow.getInstance().activate(tabItem.getTabFolder().getOwner());
		});
	}

	/**
	 * Returns the open tab of this tutorial if findTab locates one. Otherwise it creates a new
	 * item through the given folder's owner, shown with a close button.
	 */
	private DockTabItem getTabItem(TabFolder tabFolder) {
		DockTabItem tabItem = findTab();
		if (tabItem == null)  {
			// A new item starts without a control, so the caller's null-or-disposed check builds
			// content for it.
			tabItem = tabFolder.getOwner().createTabItem(tabFolder, false);
			tabItem.setShowClose(true);
		}
		return tabItem;
	}

	/**
	 * Disposes this tutorial's tab as located by findTab; InAppTutorialTab.close relies on this.
	 */
	public void dispose() {
		findTab().dispose();
	}

	/**
	 * Searches the main window for a tab whose control is an InAppTutorialTab and whose text
	 * equals this constant's display name, e.g. "Data Masking tutorial".
	 */
	public DockTabItem findTab() {
		return MainWindow.getInstance()
				.findTab(tabItem -> tabItem.getTabControl() instanceof InAppTutorialTab && type.equals(tabItem.getText()));
	}

	/**
	 * Writes the flag for this constant only. This switch has no default, so a constant without a
	 * case here saves nothing.
	 */
	public void saveTutorialDontShowAgain(boolean value) {
		switch (this) {
			case AGGREGATION -> AppSettings.getInstance().setAggregationTutorialDontShowAgain(value);
			case DATA_MASKING -> AppSettings.getInstance().setDataMaskingTutorialDontShowAgain(value);
			case MIGRATION_TO_SQL -> AppSettings.getInstance().setMigrationToSqlTutorialDontShowAgain(value);
			case MIGRATION_FROM_SQL -> AppSettings.getInstance().setMigrationFromSqlTutorialDontShowAgain(value);
			case RESCHEMA -> AppSettings.getInstance().setReschemaTutorialDontShowAgain(value);
		}
	}

	/**
	 * Step titles and texts may hold HTML such as links and <br>. Clicked http(s) links open
	 * outside the tab. Text ends up inside single-quoted script strings, so a raw ASCII apostrophe
	 * must be written as &#39;. Typographic quotes are accepted as they are.
	 */
	private InAppTutorialTab createAggregationTutorialTab(DockTabItem tabItem) {
		// The tab text is "Aggregation tutorial" while the page title is "Aggregation Editor". The
		// empty video gives updateTutorialVideo();, and the origin aggregate is passed to
		// setTutorialOrigin.
		return InAppTutorialTab.createBuilder(tabItem.getTabFolder(), this, "Aggregation Editor")
				.withSubtitle("Combine data in a processing pipeline to extract insight:")
				.withVideo("")
				.withSteps(
						createStep(
								"Select a source collection:",
								"Choose a collection in the Connection Tree and open Aggregate either from the toolbar or by right-clicking for " +
										"Open Aggregation Editor. DataForge will open a new Aggregation Editor with an empty pipeline. " +
										"You can now <a href=\"https://dataforge.example/knowledge-base/articles/build-mongodb-aggregation-queries/?utm_source=aggregation&utm_medium=tutorial&utm_campaign=inapp\">build a MongoDB aggregation query</a>."
						),
						createStep(
								"Add a pipeline stage:",
								"Click on the + to add a stage to the pipeline. Select the stage operator on the drop down menu. " +
										"The editor will change to a template of an appropriate stage configuration. " +
										"Complete the configuration as needed. For example, for a $match operator, enter \"{ fieldname: value }\" to match a particular value. " +
										"Read more about operator configuration in <a href=\"https://dataforge.example/knowledge-base/articles/mongodb-aggregation-operators-stages/?utm_source=aggregation-editor&utm_medium=link&utm_campaign=inapp&utm_content=operator-quick-reference\">Supported MongoDB Aggregation Operators and Stages</a>."
						),
						createStep(
								"Compare input and output to the stage:",
								"Using the two views below the stage editor, you can view the incoming records to the stage in \"Stage Input\" " +
								"and the result of applying the stage to them in \"Stage Output\". " +
								"If you change the stage configuration, you will be prompted to refresh these views."
						),
						createStep(
								"Continue adding stages:",
								"Once you are happy with a pipeline stage, repeat the process by clicking on the +. " +
								"The stage will be added to the end of the pipeline. You can also clone existing stages and rearrange the stages order in the pipeline."
						),
						createStep(
								"Use the resulting aggregation:",
								"When you have aggregated your data as needed, you can generate Query Code, use Visual Explain to check the aggregation’s performance, " +
								"and save the aggregation to disk for later use. Aggregations, on their own, can write new collections and update data.  " +
								"They can also be used as a source query for Exporting and, in turn, be scheduled as part of a task."
						)
				)
				.withOrigin("aggregate")
				.build();
	}

	private InAppTutorialTab createDataMaskingTutorialTab(DockTabItem tabItem) {
		// The builder calls come in a different order here than in the other tutorials. This makes
		// no difference, because build reads all fields only at the end.
		return InAppTutorialTab.createBuilder(tabItem.getTabFolder(), this, "Data Masking")
				.withSteps(
						createStep(
								"Select a source collection:",
								"Choose a collection in the Connection Tree and open Data Masking either from the toolbar or by right-click. " +
										"DataForge will automatically create its corresponding data masking unit in the Overview tab. " +
										"If no connections are active when Data Masking is triggered, click on \"Select source connection\" in the Overview tab."
						), createStep(
								"Add more data masking units:",
								"Each data masking unit corresponds to a collection to be obfuscated. Click on the Overview tab to view any automatically-created units from Step 1. To add more units, click on \"Add unit\" or drag and drop collections from the Connection Tree. Each unit will open in a separate Data Masking Unit tab."
						),
						createStep(
								"Apply a data masking method to each field:",
								"Open a Data Masking unit, right-click on a field, and choose Edit Mask – or click on the button in the toolbar – to " +
										"<a href=\"https://dataforge.example/knowledge-base/articles/mongodb-data-masking-tool/?utm_source=data-masking&utm_medium=tutorial&utm_campaign=inapp#apply-data-masking-techniques-to-fields\">apply a data masking technique to that field</a>. " +
										"Repeat as needed until you have masked the entire collection."
						), createStep(
								"Choose a target collection or overwrite the source:",
								"By default, the masked copy will be saved as a new target collection named \"«source_collection_name»_masked\". You can also select a different target collection or choose to overwrite the source collection."
						), createStep(
								"Preview masked documents:",
								"The JSON Preview tab dynamically updates as you make changes. Double-check that your documents look correct and make adjustments as needed."
						), createStep(
								"Run Data Masking – or save it as a task for future reuse:",
								"Click on \"Run all units\" to run all units or on \"Run enabled units\" to run the enabled units in the Overview tab. Alternatively, save the data masking job as a task that you can later run on-demand or schedule."
						)
				)
				.withOrigin("dataMasking")
				.withSubtitle("Protect sensitive data by masking collections in just a few steps:")
				.withVideo("")
				.build();
	}

	private InAppTutorialTab createMigrationToSqlTutorialTab(DockTabItem tabItem) {
		// Both migration tutorials pass the origin sqlMigration, so setTutorialOrigin receives the
		// same value for either.
		return InAppTutorialTab.createBuilder(tabItem.getTabFolder(), this, "Migrate from MongoDB to SQL")
				.withSubtitle("Export MongoDB collections to SQL tables or files in just a few steps:")
				.withVideo("")
				.withSteps(
						createStep(
								"Choose your MongoDB migration source and SQL target destination:",
								"Select a MongoDB source connection and your SQL target server or folder."
						), createStep(
								"Add one or more export units:",
								"Click on \"Add export units\" and choose as many as you need. Each export unit corresponds to a MongoDB collection or view to be exported to SQL."
						), createStep(
								"Map MongoDB fields to SQL columns:",
								"Select an export unit and click on “Mappings” – or double-click on any unit – to " +
										"<a href=\"https://dataforge.example/knowledge-base/articles/mongodb-to-sql-migration/?utm_source=mongodb-to-sql-migration&utm_medium=tutorial&utm_campaign=inapp#mappings\">configure how documents should be mapped to SQL tables</a> before exporting."
						), createStep(
								"Preview SQL tables and statements:",
								"Click on the SQL Table Preview or SQL Statement Preview tabs to double-check that your migration looks correct and make mapping adjustments as needed."
						), createStep(
								"Run your migration – or save it as a task for future reuse:",
								"Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule."
						)
				)
				.withOrigin("sqlMigration")
				.build();
	}

	private InAppTutorialTab createMigrationFromSqlTutorialTab(DockTabItem tabItem) {
		// The second step's text carries <br> and <i> markup, which goes into that step's text
		// string unchanged.
		return InAppTutorialTab.createBuilder(tabItem.getTabFolder(), this, "Migrate from SQL to MongoDB")
				.withSubtitle("Import SQL tables to MongoDB collections in just a few steps:")
				.withVideo("")
				.withSteps(
						createStep(
								"Choose your SQL migration source and MongoDB target destination:",
								"Connect to your source SQL server and your target MongoDB connection."
						), createStep(
								"Add one or more import units:",
								"Click on \"Add import units\" and select as many as you need. Each import unit corresponds to a SQL table or a custom SQL query to be imported to a MongoDB collection.<br><i>Warning: The use of destructive statements at this step can lead to data loss</i>."
						), createStep(
								"Map SQL columns to MongoDB fields:",
								"Choose an import unit and click on \"Mappings\" – or double-click on any unit – to " +
								"<a href=\"https://dataforge.example/knowledge-base/articles/sql-to-mongodb-migration/?utm_source=sql-to-mongodb-migration&utm_medium=tutorial&utm_campaign=inapp#relationships-between-datasets\">configure how the source SQL columns should be mapped to MongoDB fields</a> before importing."
						), createStep(
								"Preview MongoDB documents:",
								"The JSON output preview panel updates as you make changes to mappings, so you can double-check your MongoDB document’s schema is correct before migration."
						), createStep(
								"Run your migration – or save it as a task for future reuse:",
								"Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule."
						)
				)
				.withOrigin("sqlMigration")
				.build();
	}

	/**
	 * There is no withVideo call here, so the video stays null, which appendVideo treats like an
	 * empty string. Apostrophes in the title and texts are written as &#39;.
	 */
	private InAppTutorialTab createReschemaTutorialTab(DockTabItem tabItem) {
		// withVideo("") below leaves the video empty rather than null; appendVideo emits
		// updateTutorialVideo(); in either case.
		return InAppTutorialTab.createBuilder(tabItem.getTabFolder(), this, "Update your collection&#39;s schema")
				.withSubtitle("Move existing collections or views to a new schema in just a few steps:")
				.withVideo("")
				.withSteps(
						createStep(
								"Add a Reschema unit:",
								"Each Reschema unit corresponds to a source collection whose schema you&#39;ll modify. Add as many units as you need. The easiest way is to drag and drop collections from the Connection Tree."
						), createStep(
								"Select a scan method:",
								"Choose Quick to scan the first 200 documents, Full to scan the entire collection, or Custom for granular control."
						), createStep(
								"Configure the source collection:",
								"Need documents from other collections? <a href=\"https://dataforge.example/knowledge-base/articles/mongodb-schema/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp#merge-collections\">Merge them with your chosen source collection</a> until you have all the raw source data you need."
						), createStep(
								"Add a target collection:",
								"The target collection is where you&#39;ll apply the new schema to. Choose an existing collection or create a new one directly from the toolbar."
						), createStep(
								"Configure the new schema:",
								"This is where the transformation happens. Select the fields to be included in the new schema. Add or remove fields, move them up or down, embed fields, flatten objects and arrays, change field types, or extract fields to a new collection. <a href=\"https://dataforge.example/knowledge-base/articles/mongodb-schema/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp\">Repeat as needed.</a> Changes should appear in the Preview tab below as you go."
						), createStep(
								"Run Reschema:",
								"Once ready, click on Run in the toolbar. Your target collection should be created or updated with the new schema."
						)
				).withOrigin("reschema")
				.build();
	}
}
