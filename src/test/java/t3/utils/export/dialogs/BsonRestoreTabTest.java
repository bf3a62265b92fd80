/*
 * Tests the BSON restore tab opened through the import wizard, with mongodump and mongorestore set
 * to scripts that run programs from stubs/bin. Setup seeds shop.items with two documents and
 * shop.logs with one. dump() runs the dump script against the test server, and openThroughWizard
 * picks a format and source and finishes the wizard. The tests cover a folder restore into a
 * renamed database, an archive restore with --drop limited to one namespace, --oplogLimit checks,
 * rebuilding a saved tab, and how MongoToolRun passes the password.
 */
package t3.utils.export.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;

import app.utils.AppEnvironment;
import app.utils.OptionSupport;
import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import t3.utils.connman.AuthMechanism;
import t3.utils.connman.Connection2;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.export.MongoToolRun;
import t3.utils.export.base.ui.options.OptionButton;
import t3.utils.export.formatoptions.ToolOptions;
import t3.utils.gui.wizard.BaseWizardDialog;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.SettingsRegistry;
import t3.utils.session.TabContext;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.settings.AppSettings;

class BsonRestoreTabTest extends GuiFixture {

	@TempDir
	Path dir;

	private MongoDatabase shop;

	/**
	 * A script that runs the tool's stand-in of stubs/bin with this test's class path.
	 */
	static Path toolScript(Path dir, String tool) throws Exception {
		// The script sets STANDIN_CLASSPATH to this JVM's class path and execs the same-named
		// program from stubs/bin, resolved against the working directory, passing every argument
		// on.
		Path script = dir.resolve(tool);
		Files.writeString(script, "#!/bin/sh\nSTANDIN_CLASSPATH='" + System.getProperty("java.class.path") + "' exec "
				+ Path.of("stubs/bin", tool).toAbsolutePath() + " \"$@\"\n");
		// The script must be executable to serve as a tool path.
		script.toFile().setExecutable(true);
		return script;
	}

	static List<Document> readBson(Path file) throws Exception {
		List<Document> documents = new ArrayList<>();
		try (InputStream in = Files.newInputStream(file)) {
			byte[] head;
			// Each BSON document begins with its total length as a little-endian int32 that counts
			// those four bytes, and the loop ends when fewer than four bytes remain. For example,
			// the empty document is 5 bytes: length 5, then the terminating zero.
			while ((head = in.readNBytes(4)).length == 4) {
				int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
				byte[] bytes = new byte[length];
				// The length bytes already read are copied to the front so the buffer holds the
				// whole document.
				System.arraycopy(head, 0, bytes, 0, 4);
				in.readNBytes(bytes, 4, length - 4);
				documents.add(new DocumentCodec().decode(new RawBsonDocument(bytes).asBsonReader(), DecoderContext.builder().build()));
			}
		}
		return documents;
	}

	@BeforeEach
	void setUp() throws Exception {
		AppSettings.getInstance().setMongoToolsMode("CUSTOM");
		AppSettings.getInstance().setToolPath(toolScript(dir, "mongodump").toString(), false);
		AppSettings.getInstance().setToolPath(toolScript(dir, "mongorestore").toString(), false);
		window = new MainWindow(display);
		connection = window.getConnectionRegistry().openConnection(saveConnection().getId(), false);
		shop = connection.getDatabase("shop");
		shop.getCollection("items").insertMany(List.of(new Document("_id", 1).append("qty", 1), new Document("_id", 2)));
		shop.getCollection("logs").insertOne(new Document("_id", 1));
	}

	private void dump(String... arguments) throws Exception {
		// The tool connects to the actual port of the test server.
		List<String> command = new ArrayList<>(List.of(dir.resolve("mongodump").toString(), "--host=127.0.0.1:" + server.getLocalAddress().getPort()));
		command.addAll(List.of(arguments));
		// inheritIO sends the tool's output to the test console, and a non-zero exit fails the
		// test.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	/**
	 * Picks the format in the import wizard, names the dump and finishes: the restore tab opens in the main window.
	 */
	private BsonRestoreTab openThroughWizard(ImportType format, Path source) {
		ImportWizard wizard = new ImportWizard(connection, null, null);
		BaseWizardDialog dialog = new BaseWizardDialog(MainWindow.getShell(), wizard);
		// Not blocking on open lets create build the pages so the test can drive them without
		// entering a modal loop.
		dialog.setBlockOnOpen(false);
		dialog.create();
		List<OptionButton> buttons = controls(wizard.formatPage.getControl(), OptionButton.class);
		// Option buttons are indexed by the ImportType ordinal, so their order must match the
		// enum's.
		buttons.get(format.ordinal()).setSelected(true);
		buttons.get(format.ordinal()).fireSelection();
		dialog.showPage(wizard.filePage);
		wizard.filePage.fileText.setText(source.toString());
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());
		dialog.close();
		// Events are pumped so that the tab opened by finishing is in place before it is read from
		// the main folder.
		pump();
		return (BsonRestoreTab) window.getMainFolder().getSelectedDTab().getTabControl();
	}

	@Test
	void folderRestoreRestoresTheTickedCollectionsIntoTheRenamedDatabase() throws Exception {
		Path dumpFolder = dir.resolve("dump");
		dump("--out=" + dumpFolder);
		ColorSelectionListener tab = (ColorSelectionListener) openThroughWizard(ImportType.BSON_FOLDER, dumpFolder);
		NodeRegistry database = tab.panel.entries.get(0);
		assertEquals("shop", database.getSourceName());
		CollectionItem logs = database.getCollections().stream().filter(c -> c.getName().equals("logs")).findFirst().orElseThrow();
		// The unticked logs collection and the target renamed to "restored" are what the
		// assertions below check.
		tab.panel.viewer.check(logs, false);
		database.setName("restored");
		assertTrue(tab.validate());

		tab.runRestore();

		assertEquals("Restore finished", tab.problemLabel.getText());
		MongoDatabase restored = connection.getDatabase("restored");
		assertEquals(List.of(new Document("_id", 1).append("qty", 1), new Document("_id", 2)), restored.getCollection("items").find().into(new ArrayList<>()));
		assertFalse(restored.listCollectionNames().into(new ArrayList<>()).contains("logs"));

		AppEnvironment.getLicenseManager().setTrial(true);
		// With the server read-only, setting the target again must show that in the selector's
		// tooltip.
		connection.getServer().setReadOnly(true);
		tab.setTarget(connection);
		pump();
		assertEquals("local (read-only)", ((StyledText) tab.targetSelector.getChildren()[0]).getToolTipText());
	}

	@Test
	void archiveRestoreWithDropReplacesOnlyTheChosenCollection() throws Exception {
		Path archive = dir.resolve("shop.archive");
		dump("--db=shop", "--archive=" + archive);
		// These documents are added after the dump: the restore must drop items back to its two
		// dumped documents, while logs, outside the namespace, keeps both of its own.
		shop.getCollection("items").insertOne(new Document("_id", 3));
		shop.getCollection("logs").insertOne(new Document("_id", 2));
		CollectionConfig tab = (CollectionConfig) openThroughWizard(ImportType.BSON_ARCHIVE, archive);
		tab.checkbox.setSelection(true);
		tab.checkbox.notifyListeners(SWT.Selection, new Event());
		tab.namespaceText.setText("shop.items");
		tab.mainOptions.get("--drop").setSelected(true);
		assertTrue(tab.validate());

		tab.runRestore();

		assertEquals("Restore finished", tab.problemLabel.getText());
		assertEquals(2, shop.getCollection("items").countDocuments());
		assertEquals(2, shop.getCollection("logs").countDocuments());
	}

	@Test
	void oplogLimitNeedsSecondsSinceTheEpochAndStopsTheRestore() throws Exception {
		Path archive = dir.resolve("shop.archive");
		dump("--archive=" + archive);
		CollectionConfig tab = (CollectionConfig) openThroughWizard(ImportType.BSON_ARCHIVE, archive);
		tab.oplogReplayOption.setSelected(true);
		// Oplog replay is selected and applied before the limit is set.
		tab.applyOption(tab.oplogReplayOption);
		tab.oplogLimitOption.setSelected(true);
		// The limit takes seconds:ordinal; an ordinal of 0 is rejected with this message and
		// disables the restore button, while 12:3 passes.
		tab.oplogLimitOption.setValue("12:0");

		assertFalse(tab.validate());
		assertEquals("--oplogLimit: <ordinal> must be greater than 0", tab.problemLabel.getText());
		assertFalse(tab.restoreButton.getEnabled());
		tab.oplogLimitOption.setValue("12:3");
		assertTrue(tab.validate());
	}

	@Test
	void savedFolderRestoreTabIsRebuiltWithItsFolderTargetOptionsAndSelection() throws Exception {
		Path dumpFolder = dir.resolve("dump");
		dump("--out=" + dumpFolder);
		ColorSelectionListener tab = (ColorSelectionListener) openThroughWizard(ImportType.BSON_FOLDER, dumpFolder);
		tab.mainOptions.get("--drop").setSelected(true);
		NodeRegistry database = tab.panel.entries.get(0);
		tab.panel.viewer.check(database.getCollections().stream().filter(c -> c.getName().equals("logs")).findFirst().orElseThrow(), false);

		// The tab's descriptor is turned into a map and back, as a saved session would be, then
		// restored into the main folder.
		SettingsMap saved = SettingsRegistry.fromMap(tab.getDescriptor().toMap());
		TabContent restored = SessionRestorer.restore(TabContent.class, saved, new TabContext("parent", window.getMainFolder()));
		pump();

		ColorSelectionListener copy = (ColorSelectionListener) restored;
		assertEquals(dumpFolder.toString(), copy.sourcePath);
		assertEquals(connection, copy.connection2);
		assertTrue(copy.mainOptions.get("--drop").isSelected());
		// Only items stays selected, since logs was unticked before saving.
		assertEquals(List.of("items"), copy.panel.selectedCollections().map(CollectionItem::getName).toList());
		copy.dispose();
	}

	@Test
	void theToolGetsThePasswordOnStandardInputAndNotOnItsCommandLine() throws Exception {
		Path tool = dir.resolve("tool");
		// The tool prints its arguments on one line, then echoes the first line it reads from
		// standard input, giving up after five seconds.
		Files.writeString(tool, "#!/bin/sh\necho \"$@\"\ntimeout 5 head -n 1\n");
		tool.toFile().setExecutable(true);
		Connection2 settings = connection.getSettings();
		settings.setAuthMechanism(AuthMechanism.DEFAULT);
		settings.setUserName("user");
		settings.setPassword(EncryptedPassword.of("secret"));

		// The run is given only the executable and an empty version.
		String output = MongoToolRun.run(new OptionSupport() {
			public String getExecutable() {
				return tool.toString();
			}

			public String getVersion() {
				return "";
			}
		}, settings, new ToolOptions());

		// The password must be absent from the argument line yet arrive as a whole line on
		// standard input.
		assertFalse(output.lines().findFirst().orElseThrow().contains("secret"));
		assertTrue(output.lines().anyMatch("secret"::equals));
	}
}
