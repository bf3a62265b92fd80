/*
 * Base for tabs that run a JobRunner scan behind a spinner panel with a stop button. Subclasses
 * supply the idle panel, the loading text and the job start. They call createScanPanel once,
 * before any scan, because it sets the shared spinner field. StopScanListener reads stopHandlers,
 * task and spinner directly from this class.
 */
package t3.restore.conflicts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.history.ui.HistoryItem;
import app.sync.job.JobContext;
import app.sync.job.JobRunner;
import app.secure.store.StoreException;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.AnimatedImage;
import t3.utils.gui.Spinner;
import t3.utils.gui.SpinnerFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public abstract class ScanTab extends Composite {
	
	protected final ServerConnection context;
	protected final String collectionName;
	protected final String dataPath;
	/**
	 * Raw Consumers that receive the finished JobContext; they are called by the diff views'
	 * refresh.
	 */
	protected final List resultListeners = new ArrayList<>();
	/**
	 * Runnables run by StopScanListener when the stop button is pressed.
	 */
	protected final List stopHandlers = new ArrayList<>();
	
	/**
	 * Most recent runner, replaced on each startCalculation; null until the first scan.
	 */
	protected JobRunner task;
	/**
	 * Assigned by createScanPanel; it is null until that method has run.
	 */
	protected Spinner spinner;
	
	public ScanTab(Composite parent, int style, 
			ServerConnection server, String collName, String collPath) {
		
		super(parent, style);
		this.context = server;
		this.collectionName = collName;
		this.dataPath = collPath;
	}
	
	/**
	 * Must make the idle panel the top control; StopScanListener calls it after stopping.
	 */
	abstract public void showActivePanel();
	
	abstract protected String loadingMessage();
	
	abstract public CompletableFuture<JobContext> startCalculation(HistoryItem action) 
			throws StoreException;
	
	/**
	 * loadingMessage is read once while this panel is built in the subclass constructor. Its value
	 * must not depend on subclass state set after this call.
	 */
	protected Composite createScanPanel(Composite parent) {
		
		final int lineWidth = 5;
		
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout gl = GridLayoutBuilder.fillDefaults()
				.numColumns(1)
				.margins(0, 0)
				.spacing(5, 5)
				.extendedMargins(0, lineWidth, lineWidth, lineWidth)
				.build();
		
		c.setLayout(gl);
		
		GridData d1 = GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.build();
		
		c.setLayoutData(d1);
		
		new Label(c, SWT.NONE).setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		
		Composite spinParent = new Composite(c, SWT.NONE);
		spinParent.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.CENTER, SWT.CENTER)
				.grab(true, false)
				.build());
		// Overwrites the shared spinner field; calling this method again would leave the earlier
		// spinner unreachable from the stop listener.
		spinner = SpinnerFactory.create(spinParent, SWT.CENTER, AnimatedImage.Spinner16x16);
		
		Label status = new Label(c, SWT.WRAP);
		status.setLayoutData(GridDataBuilder.swtDefaults()
				.hint(SWT.DEFAULT, 10)
				.align(SWT.CENTER, SWT.CENTER)
				.grab(true, false)
				.build());
		
		status.setText(loadingMessage());
		status.setAlignment(SWT.CENTER);
		
		Button stopButton = new Button(c, SWT.PUSH);
		stopButton.setText("Stop scan");
		stopButton.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.CENTER, SWT.TOP)
				.grab(true, false)
				.build());
		
		stopButton.addSelectionListener(new StopScanListener(this));
		
		new Label(c, SWT.NONE).setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.build());
		
		return c;
	}
	
	/**
	 * Relayouting all descendants sizes the new top control; without it the previous panel's
	 * layout could remain.
	 */
	void showControl(Control c, StackLayout s) {
		
		s.topControl = c;
		layout(true, true);
	}
	
	public void addResultListener(Consumer w) {
		resultListeners.add(w);
	}
}
