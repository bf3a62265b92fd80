/*
 * Runs an end-to-end GUI test of SQL-to-MongoDB migration against a freshly seeded sqlmig_test
 * database. Each dialog the workflow opens is answered by a timer callback queued before the click
 * that opens it. waitUntil pumps the SWT event loop until the job's unit list or the target
 * collections reach the expected state. The test then checks value types, embedded arrays, a
 * partly failing model import, a shared target collection, and that the saved tab state restores
 * the same configuration.
 */
package t3.eldanex.gui.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import app.veltavio.SqlFormat;
import eldanex.gui.GuiFixture;
import t3.utils.datasets.JoinNode;
import t3.utils.datasets.QueryDataset;
import t3.utils.docsview.dialogs.DocsDialogBase;
import t3.utils.session.SettingsMap;
import t3.utils.session.SettingsRegistry;
import t3.veltavio.SqlConnection;
import t3.veltavio.connection.DatabaseConnection;

/**
 * Imports a MariaDB table with a child table as an embedded array (renamed in place in the field tree), the rows of a
 * custom SQL query and a table named by a Hackolade model, from the main window's menu;
 * skipped when no MariaDB server answers on localhost:3306 (root, no password).
 */
class SqlMigrationTabTest extends GuiFixture {

	/**
	 * Rebuilds the schema before every test so the row counts below (two customers, three orders)
	 * are exact; if the server is missing, abort throws before setTrial is reached.
	 */
	@BeforeEach
	void setUp() throws SQLException {
		SqlConnection root = new SqlConnection();
		root.setDatabaseType(SqlFormat.MYSQL_5_7);
		root.setPort(3306);
		root.setDatabase("");
		root.setUser("root");
		root.setPassword("");
		// Every statement uses qualified names such as sqlmig_test.customers, so the session needs
		// no default schema.
		try (DatabaseConnection sql = open(root); Statement s = sql.getConnection().createStatement()) {
			s.execute("DROP DATABASE IF EXISTS sqlmig_test");
			s.execute("CREATE DATABASE sqlmig_test");
			s.execute("CREATE TABLE sqlmig_test.customers (id INT PRIMARY KEY, name VARCHAR(20), points BIGINT, balance DECIMAL(6,2)) ENGINE=InnoDB");
			s.execute("CREATE TABLE sqlmig_test.orders (id INT PRIMARY KEY, customer_id INT, item VARCHAR(20),"
					+ " FOREIGN KEY (customer_id) REFERENCES sqlmig_test.customers(id)) ENGINE=InnoDB");
			// Ann owns orders 10 and 11 and Bob owns 12; the purchases array assertions below rely
			// on this 2/1 split.
			s.execute("INSERT INTO sqlmig_test.customers VALUES (1, 'Ann', 5, 2.50), (2, 'Bob', 6, 1.25)");
			s.execute("INSERT INTO sqlmig_test.orders VALUES (10, 1, 'pen'), (11, 1, 'ink'), (12, 2, 'pad')");
		}
		AppEnvironment.getLicenseManager().setTrial(true);
	}

	/**
	 * Turns a failed connection into a JUnit abort, so the test is skipped rather than failed; the
	 * null return only satisfies Java's return rule, since abort always throws.
	 */
	private static DatabaseConnection open(SqlConnection connection) {
		try {
			return connection.open();
		} catch (SQLException e) {
			Assumptions.abort("no MariaDB server on localhost:3306: " + e.getMessage());
			return null;
		}
	}

	@Test
	void menuOpensMigrationThatImportsChildRowsAsEmbeddedArray() {
		openWindow(false);
		// A first insert creates the shop database, so it exists and shows in the tree after
		// refreshAll.
		connection.getDatabase("shop").getCollection("placeholder").insertOne(new Document());
		window.refreshAll();
		window.getSidePanel().getTreeController().select(connection, "shop", null);

		// Queued before the menu click: answer polls on a timer, so the handler is already waiting
		// when the source dialog opens inside notifyListeners.
		answer("Migration from SQL - source database", dialog -> {
			Combo format = (Combo) after(dialog, "SQL format:");
			// The loop does not break, so if several entries start with MySQL the last one stays
			// selected.
			for (int i = 0; i < format.getItemCount(); i++) {
				if (format.getItem(i).startsWith("MySQL")) {
					format.select(i);
				}
			}
			((Text) after(dialog, "Port:")).setText("3306");
			((Text) after(dialog, "Database:")).setText("sqlmig_test");
			((Text) after(dialog, "User:")).setText("root");
			click(button(dialog, "OK"));
		});
		answer("Choose the root table", dialog -> {
			org.eclipse.swt.widgets.List tables = find(dialog, org.eclipse.swt.widgets.List.class);
			tables.setSelection(List.of(tables.getItems()).indexOf("sqlmig_test.customers"));
			click(button(dialog, "OK"));
		});
		// Scans every top-level menu for the entry, so the test does not depend on which menu
		// holds it.
		for (MenuItem item : window.getMenuBar().getItems()) {
			for (MenuItem entry : item.getMenu().getItems()) {
				if (entry.getText().equals("Migration from SQL...")) {
					entry.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		// The menu action opens the migration as the selected tab of the main folder, and that
		// tab's control is the ImportController.
		ImportController job = (ImportController) window.getMainFolder().getSelection().getControl();
		SqlMigrationTab tab = find(job, SqlMigrationTab.class);

		// Selecting the first row, the root dataset, before Add array makes customers the parent
		// of the one-to-many array.
		Tree schema = find(tab.schemaTree, Tree.class);
		schema.setSelection(schema.getItem(0));
		schema.notifyListeners(SWT.Selection, new Event());
		// Accepts the relationship dialog unchanged; the wait below checks that this produced a
		// JoinNode named orders.
		answer("Add array from a one-to-many relationship", dialog -> click(button(dialog, "OK")));
		click(toolItem(tab, "Add array"));
		waitUntil(() -> tab.getConfiguration().getRootContent().getNode("orders") instanceof JoinNode);
		schema.setSelection(row(schema, "orders"));
		schema.notifyListeners(SWT.Selection, new Event());
		// Edit / rename puts an in-place Text editor inside the tree; the DefaultSelection event
		// commits it, and the assertion requires both the tree row and the model node to carry the
		// new name.
		click(toolItem(tab, "Edit / rename"));
		Text name = find(schema, Text.class);
		name.setText("purchases");
		name.notifyListeners(SWT.DefaultSelection, new Event());
		assertTrue(row(schema, "purchases") != null && tab.getConfiguration().getRootContent().getNode("purchases") instanceof JoinNode);

		// An empty title could match other shells, so answer also requires an Add button before it
		// picks this one as the query dialog.
		answer("", dialog -> {
			find(dialog, DocsDialogBase.QueryEditor.class).setText("SELECT item FROM orders WHERE customer_id = 1");
			click(button(dialog, "Add"));
		});
		click(button(job, "Add SQL query..."));
		// The table unit is first and the query becomes the second unit, whose default target
		// collection is named query.
		waitUntil(() -> job.unitList.size() == 2);
		assertEquals("query", job.unitList.get(1).getTargetCollection());
		// Importing the Hackolade model adds a third unit; after Run, shop.orders must hold all
		// three orders rows.
		job.importHackolade(Path.of("src/test/resources/hackolade/orders-model.json").toFile());
		waitUntil(() -> job.unitList.size() == 3);

		// Answered before Run is clicked, because the confirmation opens from within the click.
		answer("Migration from SQL", dialog -> click(button(dialog, "OK")));
		click(button(job, "Run"));
		waitUntil(() -> connection.getDatabase("shop").getCollection("orders").countDocuments() == 3);
		assertEquals(2, connection.getDatabase("shop").getCollection("query").countDocuments());
		// Documents in the orders collection carry exactly _id, item and customer_id.
		assertEquals(Set.of("_id", "item", "customer_id"), connection.getDatabase("shop").getCollection("orders").find().first().keySet());
		assertEquals(2, connection.getDatabase("shop").getCollection("customers").countDocuments());

		Document ann = connection.getDatabase("shop").getCollection("customers").find(new Document("name", "Ann")).first();
		// Checks type mapping: INT becomes Integer, BIGINT becomes Long (5L), DECIMAL(6,2) becomes
		// Decimal128 keeping the scale of 2.50, and customer_id in orders stays Integer.
		assertEquals(List.of(1, 5L, new Decimal128(new BigDecimal("2.50")), Integer.class), List.of(ann.get("id"), ann.get("points"), ann.get("balance"),
				connection.getDatabase("shop").getCollection("orders").find().first().get("customer_id").getClass()));
		List<Document> orders = ann.getList("purchases", Document.class);
		assertEquals(Set.of("pen", "ink"), orders.stream().map(order -> order.getString("item")).collect(Collectors.toSet()));
		assertEquals(1, connection.getDatabase("shop").getCollection("customers").find(new Document("name", "Bob")).first()
				.getList("purchases", Document.class).size());

		// A one-element array, because a lambda cannot assign a captured local variable.
		String[] error = new String[1];
		answer("Import Hackolade model", dialog -> {
			error[0] = String.join(" ", texts(dialog));
			click(button(dialog, "OK"));
		});
		job.importHackolade(Path.of("src/test/resources/hackolade/missing-table-model.json").toFile());
		// The unit is still added when some mappings fail, so the wait needs both the fourth unit
		// and the captured error text.
		waitUntil(() -> job.unitList.size() == 4 && error[0] != null);
		assertTrue(error[0].contains("could not resolve some Data Mappings"), error[0]);

		answer("Target Collection", dialog -> {
			find(dialog, Text.class).setText("all");
			click(button(dialog, "OK"));
		});
		// Setting the target collection applies one name to every unit, so all four units then
		// report all.
		click(button(job, "Target collection..."));
		assertEquals(Set.of("all"), job.unitList.stream().map(unit -> unit.getTargetCollection()).collect(Collectors.toSet()));

		// Round-trips the job state through a plain map and the registry, which must rebuild a
		// TabSettings with the same first-unit configuration and the saved query text.
		SettingsMap restored = SettingsRegistry.fromMap(job.saveState().toMap());
		assertTrue(restored instanceof TabSettings);
		assertEquals(tab.getConfiguration(), ((TabSettings) restored).getUnit().getConfiguration());
		assertEquals("SELECT item FROM orders WHERE customer_id = 1",
				((QueryDataset) ((TabSettings) restored).getUnits().get(1).getConfiguration().getRootDataset()).getQuery());
	}

	/**
	 * Runs the action on the shell with the title once it is open.
	 */
	private void answer(String title, Consumer<Shell> action) {
		// Runs on the UI thread every 200 ms until a visible shell with the title appears, then
		// runs the action once and stops. An anonymous class is used so that this can reschedule
		// the same Runnable.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible() && (!title.isEmpty() || button(shell, "Add") != null)) {
						action.accept(shell);
						return;
					}
				}
				display.timerExec(200, this);
			}
		});
	}

	/**
	 * Pumps events until the condition holds and fails after 30 seconds. When no event is pending,
	 * a 50 ms timer wakes sleep so the condition is checked again.
	 */
	private void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			if (!display.readAndDispatch()) {
				// This empty timer exists only to end display.sleep within 50 ms.
				display.timerExec(50, () -> {
				});
				display.sleep();
			}
		}
	}

	/**
	 * notifyListeners runs the widget's Selection listeners synchronously on this thread, without
	 * real input.
	 */
	private static void click(org.eclipse.swt.widgets.Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The field row under the root dataset row with the name.
	 */
	private static TreeItem row(Tree tree, String name) {
		// Looks only at direct children of the first top-level item and matches column 0; returns
		// null if none matches.
		for (TreeItem item : tree.getItem(0).getItems()) {
			if (name.equals(item.getText(0))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Searches every toolbar under the parent and returns the first item whose tooltip equals the
	 * text, or null.
	 */
	private static ToolItem toolItem(Composite parent, String tooltip) {
		return controls(parent, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
				.filter(item -> tooltip.equals(item.getToolTipText())).findFirst().orElse(null);
	}

	/**
	 * Class.cast passes a null result through unchanged, so a missing control comes back as null.
	 */
	private static <T> T find(Composite parent, Class<T> type) {
		return type.cast(find(parent, type::isInstance));
	}

	/**
	 * Collects the text of every Label under the parent; here it reads the body of the error
	 * dialog.
	 */
	private static List<String> texts(Composite parent) {
		return controls(parent, Label.class).stream().map(Label::getText).collect(Collectors.toList());
	}
}
