package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * The program's main window: owns the top-level shell, its menu bar and the content area.
 */
public class MainWindow
{
	public static final String TITLE = "Eldanex";

	private static MainWindow instance;

	private final Display display;
	private final Shell shell;
	private final Menu menuBar;
	private final Composite contentArea;

	public MainWindow(Display display)
	{
		this.display = display;
		instance = this;
		shell = new Shell(display, SWT.SHELL_TRIM);
		shell.setText(TITLE);
		shell.setLayout(new GridLayout(1, false));
		menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		contentArea = new Composite(shell, SWT.NONE);
		contentArea.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true));
		contentArea.setLayout(new GridLayout(1, false));
		shell.setSize(1200, 800);
		shell.addDisposeListener(e -> {
			if (instance == this)
			{
				instance = null;
			}
		});
	}

	public static MainWindow getInstance()
	{
		return instance;
	}

	public static Shell getShell()
	{
		return instance == null ? null : instance.shell;
	}

	public Menu getMenuBar()
	{
		return menuBar;
	}

	public Composite getContentArea()
	{
		return contentArea;
	}

	public void open()
	{
		shell.open();
		Logger.info("Main window opened");
	}

	/**
	 * Runs the event loop until the main shell is closed.
	 */
	public void runEventLoop()
	{
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}
}
