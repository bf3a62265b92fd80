package t3.utils.docsview.dialogs;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.Formatter;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import utils.docsview.DocumentWrites;

/**
 * Base of the dialogs that ask for one value: the place it goes to, its type and its text (plain, e.g. 42 or
 * true, or in shell syntax, e.g. NumberLong(42)). OK is enabled while the text is a value of the chosen type.
 */
public abstract class AbstractProfileComposite extends BaseDialog {

  protected final Formatter formatter;
  protected FieldType elementType;
  protected String initialJson;
  protected String path;
  protected Combo typeCombo;
  protected Text valueControl;
  private Object value;

  protected AbstractProfileComposite(Shell parentShell, Formatter formatter) {
    super(parentShell, true);
    this.formatter = formatter;
  }

  /**
   * Opens the dialog for a value at the given path.
   */
  public int open(String path) {
    // Set before open(), since createFieldControls reads it; null leaves out the 'Add to:' row.
    this.path = path;
    return open();
  }

  protected void createFieldControls(Composite parent) {
    Composite area = new Composite(parent, SWT.NONE);
    area.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).spacing(10, 10).build());
    area.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
    if (path != null) {
      new Label(area, SWT.NONE).setText("Add to:");
      new Label(area, SWT.NONE).setText(path);
    }
    new Label(area, SWT.NONE).setText("Type:");
    typeCombo = new Combo(area, SWT.READ_ONLY);
    FieldType[] types = FieldType.getSelectableTypes();
    // The combo holds the selectable types in this same order, so its index maps back through
    // getSelectableTypes().
    for (int i = 0; i < types.length; i++) {
      typeCombo.add(types[i].getDescription());
      if (types[i] == elementType) {
        typeCombo.select(i);
      }
    }
    // When elementType is null or not among the selectable types, the first type is chosen.
    if (typeCombo.getSelectionIndex() < 0) {
      typeCombo.select(0);
    }
    typeCombo.addSelectionListener(new FocusAndRunListener(this));
  }

  protected void createValueControls(Composite parent) {
    valueControl = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
    valueControl.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(420, 100).build());
    // The text is set before the listener is added, so setting it does not run the check.
    valueControl.setText(initialJson != null ? initialJson : formatter.defaultValueText(elementType));
    valueControl.addModifyListener(e -> getApplyAction().run());
  }

  @Override
  protected Control createContents(Composite parent) {
    Control contents = super.createContents(parent);
    // First check, made once the button bar exists, so OK starts enabled or disabled to match the
    // initial text.
    getApplyAction().run();
    return contents;
  }

  /**
   * Checks the text against the chosen type and enables OK only for a valid value.
   */
  public Runnable getApplyAction() {
    return () -> {
      // Button 0 is OK; it is null before the button bar is made and disposed after close.
      Button ok = getButton(0);
      if (ok != null && !ok.isDisposed()) {
        ok.setEnabled(parse() != null);
      }
    };
  }

  /**
   * The value is wrapped in a one-element array so that a parsed null (the text null) differs from
   * a failure, which returns null.
   */
  private Object[] parse() {
    FieldType type = getFieldType();
    String text = valueControl.getText();
    try {
      return new Object[] { DocumentWrites.parseValue(text, type) };
    } catch (RuntimeException e) {
      // not in the plain form of the type; it may be in shell syntax
    }
    // Second try: the text as an extended JSON value, e.g. NumberLong(42) gives a Long; this takes
    // whatever type the text carries.
    try {
      return new Object[] { Document.parse("{\"v\": " + text + "}").get("v") };
    } catch (RuntimeException e) {
      return null;
    }
  }

  @Override
  protected void okPressed() {
    // Stored before parsing, so getFieldType keeps returning it once the combo is disposed.
    elementType = getFieldType();
    Object[] parsed = parse();
    if (parsed == null) {
      MessageDialogs.showError(getShell(), "Invalid Value", "The text is no " + elementType.getDescription() + " value.");
      return;
    }
    value = parsed[0];
    super.okPressed();
  }

  @Override
  public Button getButton(int id) {
    return super.getButton(id);
  }

  public FieldType getFieldType() {
    // After the dialog closes the combo is disposed, and the type stored at OK is returned
    // instead.
    if (typeCombo == null || typeCombo.isDisposed()) {
      return elementType;
    }
    return FieldType.getSelectableTypes()[typeCombo.getSelectionIndex()];
  }

  public Object getValue() {
    return value;
  }
}
