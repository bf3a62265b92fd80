package eldanex.gui.resources;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import eldanex.gui.MainWindow;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;

/**
 * A pane of the side panel: a header with the pane's name and its toolbar, a title line under it and the pane's
 * own content below. Subclasses add their tool items and build their content while the pane is created.
 */
public abstract class BasePane extends Composite {

	protected final MainWindow appWindow;
	protected Composite headerPanel;
	protected Composite titlePanel;
	protected ToolBar toolBar;
	protected StackLayout stackLayout;
	private Label headerLabel;
	private Label titleLabel;
	private Composite paneHost;

	protected BasePane(Composite parent, int style, MainWindow appWindow) {
		super(parent, style);
		this.appWindow = appWindow;
		// One column: header, title line and content host are stacked, and only the host grabs
		// extra height.
		setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
		headerPanel = new Composite(this, SWT.NONE);
		// The name label on the left grabs the width; the toolbar sits at the right end.
		headerPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(5, 2).create());
		headerPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		headerLabel = new Label(headerPanel, SWT.NONE);
		// Called during construction, before the subclass's own field initializers have run, so
		// getTitle must not depend on them.
		headerLabel.setText(getTitle());
		headerLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		headerLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		toolBar = (ToolBar) TextFactory.TOOL_BAR.create(headerPanel);
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
		titlePanel = new Composite(this, SWT.NONE);
		titlePanel.setLayout(GridLayoutBuilder.fillDefaults().margins(5, 0).create());
		titlePanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		titleLabel = new Label(titlePanel, SWT.NONE);
		titleLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		paneHost = new Composite(this, SWT.NONE);
		paneHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		// Called last, once toolbar and paneHost exist. Like getTitle, they run before the
		// subclass's fields are initialized.
		addToolbarItems();
		initPane();
	}

	public abstract String getTitle();

	public abstract void addToolbarItems();

	public abstract void initPane();

	protected void relayoutToolbar() {
		// Packs the toolbar to fit items that were added or removed, then lays out the header so
		// the label gives up room.
		toolBar.pack();
		headerPanel.layout(true, true);
	}

	/**
	 * The composite the pane's content is built in.
	 */
	public Composite getPaneHost() {
		return paneHost;
	}

	/**
	 * The composite to lay out again when the pane's content changes.
	 */
	public Composite getLayoutRoot() {
		return this;
	}

	public Label getHeaderLabel() {
		return headerLabel;
	}

	public Label getTitleLabel() {
		return titleLabel;
	}

	/**
	 * The weights of the side panel's parts when this pane is shown.
	 */
	public int[] getPaneSizes() {
		// A new array on each call, so callers may change it.
		return new int[] { 60, 40 };
	}

	public void setPaneSizes(int[] paneSizes) {
	}
}
