/*
 * Builds the schema explorer tab for one collection and switches it between three pages stacked in
 * the inherited parentComposite: the options page, the run status panel and the result page. open
 * creates the tab and a SchemaAnalyzer, and sets the analyzer's query handler to open a collection
 * tab. resetResults, updateProgress and showResult move the tab from options to progress to
 * result. Showing a result first asks the server whether the collection is a view and how large
 * its data is. Disposing the tab cancels any analysis still registered for it.
 */
package app.analysis.ui;

import java.util.Optional;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.model.Filters;

import app.schema.analysis.SchemaAnalyzer;
import eldanex.gui.MainWindow;
import t3.analysis.model.AnalysisResult;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.schema.AnalysisSource;
import t3.schema.model.AnalysisRequest;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The schema explorer tab of one collection: the analysis options, the progress of a running analysis and
 * then its result, one at a time, under a bar with the run and documentation buttons.
 */
public class AnalysisPage extends AnalysisEditor {
	final AnalysisBase runController;
	final AnalysisOptionsPage analysisOptions;
	private final AnalysisSource source;
	private final RunStatusPanel statusPanel;
	private final Button documentationButton;

	/**
	 * Opens the schema explorer of a collection in a new tab of the main window.
	 */
	public static AnalysisPage open(ServerConnection connection, String databaseName, String collectionName) {
		TabFolder folder = MainWindow.getInstance().getMainFolder();
		DockTabItem item = folder.getOwner().addNewTab(folder);
		SchemaAnalyzer analyzer = new SchemaAnalyzer(ConnectionManager.getInstance());
		AnalysisPage page = new AnalysisPage(folder, analyzer, new AnalysisSource(connection, databaseName, collectionName));
		// The handler captures the finished page and calls getServerConnection only when a query
		// runs, so a query uses the connection the shown result is bound to, not necessarily the
		// one the tab was opened with.
		analyzer.setQueryHandler((request, filter, dockManager) -> CollectionTabs
				.open(page.getServerConnection(), request.getDatabaseName(), request.getCollectionName())
				.find(filter, null, null, 0, 0));
		item.setControl(page);
		item.setText("Schema: " + collectionName);
		folder.setSelection(item);
		return page;
	}

	AnalysisPage(Composite parent, AnalysisBase analysisService, AnalysisSource source) {
		// The source's connection is optional, and the editor gets null when it is absent.
		super(parent, analysisService, source.getConnection().orElse(null));
		// Holds the same object as the inherited analysisService.
		this.runController = analysisService;
		this.source = source;
		setLayout(GridLayoutBuilder.fillDefaults().create());

		Composite bar = new Composite(this, SWT.NONE);
		bar.setLayout(GridLayoutBuilder.fillDefaults().margins(8, 8, 8, 0).numColumns(2).create());
		bar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		Button runButton = new Button(bar, SWT.PUSH);
		runButton.setText("Run analysis");
		runButton.addSelectionListener(new RunAnalysisListener(this));
		documentationButton = new Button(bar, SWT.PUSH);
		documentationButton.setText("Documentation");
		// Stays disabled until a result exists; showResult enables it and resetResults disables it
		// again.
		documentationButton.setEnabled(false);
		documentationButton.addSelectionListener(new DocumentationSelectionAdapter(this));

		parentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		// The pages are children of parentComposite, which the superclass constructor has already
		// built, and the options page is shown first.
		analysisOptions = AnalysisOptionsPage.create(this, source);
		statusPanel = new RunStatusPanel(this);
		resultPage = new ResultPage(this);
		showPage(analysisOptions);
		// cancel removes this page's future and interrupts it; it does nothing when no analysis is
		// registered.
		addDisposeListener(e -> runController.cancel(this));
	}

	Optional<AnalysisSource> getSource() {
		// Never empty here, because the constructor has already dereferenced source.
		return Optional.of(source);
	}

	/**
	 * Shows the progress panel in place of the last result.
	 */
	void resetResults() {
		documentationButton.setEnabled(false);
		statusPanel.reset();
		showPage(statusPanel);
	}

	@Override
	public void updateProgress(int processed, long total) {
		statusPanel.updateProgress(processed, total);
	}

	@Override
	public void showResult(AnalysisRequest request) {
		// Read before the new result exists, so this is the connection of an earlier result if one
		// is shown, else the analyzed connection.
		ServerConnection connection = getServerConnection();
		// isView and dataSize each make a server round trip on the calling thread before the page
		// switches.
		resultPage.showResult(new AnalysisResult(request, connection, isView(connection, request), dataSize(connection, request)));
		documentationButton.setEnabled(true);
		showPage(resultPage);
	}

	private static boolean isView(ServerConnection connection, AnalysisRequest request) {
		Document info = connection.getDatabase(request.getDatabaseName()).listCollections()
				.filter(Filters.eq("name", request.getCollectionName())).first();
		// first() is null when no collection of that name is listed; only an entry whose type is
		// exactly "view" counts.
		return info != null && "view".equals(info.getString("type"));
	}

	/**
	 * The size of the collection's data as collStats reports it; 0 where the server reports none, as for a
	 * view.
	 */
	private static long dataSize(ServerConnection connection, AnalysisRequest request) {
		try {
			Document stats = connection.getDatabase(request.getDatabaseName())
					.runCommand(new Document("collStats", request.getCollectionName()));
			Object size = stats.get("size");
			// The server may report size as an Integer, a Long or a Double, and Number covers all
			// of them; for example a Double 1.5E9 becomes 1500000000.
			return size instanceof Number ? ((Number) size).longValue() : 0;
		} catch (MongoException e) {
			Logger.debug(e, "No collStats for {}", request.getCollectionName());
			return 0;
		}
	}
}
