/*
 * Builds a resizable dialog whose area is one JSON query editor filled with the initial text,
 * read-only when asked. Its window size is kept in the application property store under the
 * subclass's getSettingsKey plus .width and .height: getInitialSize reads it when the dialog opens
 * and close writes and saves it. addSpacer lets a subclass push the buttons added after it to the
 * right edge of the button bar.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.editor.JsonEditorSettings;
import t3.utils.editor.json.JsonEditor;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.widgets.GridDataBuilder;

/**
 * A resizable dialog around a query editor; subclasses make its button bar. Its size is kept under
 * the subclass's settings key.
 */
public abstract class DocsDialogBase extends BaseDialog {
  private final String initialValue;
  private final JsonEditorSettings settings;
  protected final boolean readOnly;
  protected QueryEditor sqlEditor;
  protected Button wordWrapButton;
  protected Button addButton;

  protected DocsDialogBase(Shell parentShell, String initialValue, JsonEditorSettings settings, boolean readOnly, String helpUrl) {
    super(parentShell, true);
    this.initialValue = initialValue;
    this.settings = settings;
    this.readOnly = readOnly;
    setSize(700, 500);
  }

  public abstract String getSettingsKey();

  public QueryEditor getSqlEditor() {
    return sqlEditor;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    // The editor gets the READ_ONLY option only for a read-only dialog, otherwise no options.
    sqlEditor = new QueryEditor(area, SWT.BORDER, settings, readOnly ? JsonEditor.READ_ONLY : 0);
    sqlEditor.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
    sqlEditor.setText(initialValue);
    return area;
  }

  /**
   * An empty cell of the button bar that takes the free width, so the buttons after it go right.
   */
  protected void addSpacer(Composite parent) {
    ((GridLayout) parent.getLayout()).numColumns++;
    // The column count was raised by one just before, so the spacer stays in the button row
    // instead of wrapping to a new one; the parent's layout must be a GridLayout for that cast.
    Label spacer = new Label(parent, SWT.NONE);
    // Grabbing horizontal space lets the spacer take all free width, pressing the later buttons to
    // the right.
    spacer.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
  }

  @Override
  protected Point getInitialSize() {
    PropertyStore store = AppSettings.getInstance().getStore();
    int width = store.getInt(getSettingsKey() + ".width", -1);
    int height = store.getInt(getSettingsKey() + ".height", -1);
    // Both stored values must be positive: a stored width 800 with no height (-1) falls back to
    // the base size.
    return width > 0 && height > 0 ? new Point(width, height) : super.getInitialSize();
  }

  @Override
  public boolean close() {
    Shell shell = getShell();
    // The size is saved only while the shell exists; closing an already disposed dialog saves
    // nothing.
    if (shell != null && !shell.isDisposed()) {
      PropertyStore store = AppSettings.getInstance().getStore();
      store.setInt(getSettingsKey() + ".width", shell.getSize().x);
      store.setInt(getSettingsKey() + ".height", shell.getSize().y);
      // Saving here writes the size out at once rather than waiting for the store's next save.
      store.save();
    }
    return super.close();
  }

  /**
   * The query editor, whose lines can wrap.
   */
  public static class QueryEditor extends JsonEditor {
    QueryEditor(Composite parent, int style, JsonEditorSettings settings, int options) {
      super(parent, style, settings, options);
    }

    public boolean isWordWrap() {
      // The wrap state lives on the viewer's text widget, so reading and setting it go through
      // that widget.
      return getViewer().getTextWidget().getWordWrap();
    }

    public void setWordWrap(boolean wrap) {
      getViewer().getTextWidget().setWordWrap(wrap);
    }
  }
}
