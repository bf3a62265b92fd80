/*
 * Edits one field value in a dialog built on AbstractProfileComposite. open records the original
 * type and value, derives the start text and the dotted field path, and the superclass builds the
 * type and value controls. When the value converts to a BSON Binary, a subtype combo and a byte
 * editor for that subtype are added and shown in place of the plain value control. The apply
 * action swaps which of the two is visible whenever the chosen type moves to or from Binary. On
 * Update, okPressed builds a Binary from the combo and the editor when the type is Binary and
 * reads the scope radios; getValue then returns that Binary instead of the superclass value.
 */
package t3.utils.docsview.dialogs;

import java.util.UUID;

import org.bson.BsonBinary;
import org.bson.types.Binary;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Formatter;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.history.model.OperationOptions;
import t3.utils.docsview.binaryedit.BinaryDataEditor;
import t3.utils.docsview.binaryedit.BinaryEditorBase;
import t3.utils.docsview.binaryedit.CustomSubtypeEditor;
import t3.utils.docsview.binaryedit.ExampleInputPanel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import utils.docsview.UpdateScope;

/**
 * Edits the value of one field (or of a table cell): its type and its text, and the documents the change
 * applies to. A Binary value is edited in the editor of its subtype (hex/Base64, UUID, MD5, custom).
 */
public class EditTableColumnDialog extends AbstractProfileComposite {

  private final ScopeSelector scopeSelector = new ScopeSelector();
  private OperationOptions options;
  private FieldType originalType;
  private boolean queryScope;
  private boolean collectionScope;
  private static final String[] SUBTYPES = { "0x00 Generic", "0x01 Function", "0x02 Binary (old)", "0x03 UUID (old)",
      "0x04 UUID", "0x05 MD5", "0x06 Encrypted", "0x07 Column", "0x80 User defined" };
  /**
   * Binary form of the opened value, or null when the value is not a Binary, byte[] or UUID; only
   * a non-null value makes the binary controls exist.
   */
  private Binary originalBinary;
  private Composite binaryArea;
  private Combo subtypeCombo;
  private BinaryEditorBase binaryEditor;
  /**
   * Set only by okPressed for a confirmed Binary and cleared at each press, so getValue falls back
   * to the superclass value otherwise.
   */
  private Binary binaryValue;

  public EditTableColumnDialog(Shell parentShell, Formatter formatter) {
    super(parentShell, formatter);
  }

  public void setOptions(OperationOptions options) {
    this.options = options;
  }

  /**
   * Opens the dialog for the field of the given name in the given parent, starting from its value.
   */
  public int open(DocumentField parent, String name, Object value, FieldType type, boolean queryScope, boolean collectionScope) {
    this.originalType = type;
    this.elementType = type;
    this.queryScope = queryScope;
    this.collectionScope = collectionScope;
    // The binary form is taken first; the text is the String itself, or the shell formatter's JSON
    // for any other value.
    this.originalBinary = toBinary(value);
    this.initialJson = value instanceof String ? (String) value : formatter.getShellFormatter().write(value).text;
    // A null or empty parent path gives the bare name, otherwise the two are joined by a period,
    // e.g. parent "address" and name "city" give "address.city".
    String parentPath = parent == null ? "" : parent.getPath();
    return open(parentPath == null || parentPath.isEmpty() ? name : parentPath + "." + name);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Edit Value");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    createFieldControls(composite);
    createValueControls(composite);
    // Created after the value controls, so the scope group sits below them.
    scopeSelector.create(composite, queryScope, collectionScope);
    return composite;
  }

  @Override
  protected void createValueControls(Composite parent) {
    super.createValueControls(parent);
    if (originalBinary != null) {
      createBinaryControls(parent);
    }
  }

  private void createBinaryControls(Composite parent) {
    binaryArea = new Composite(parent, SWT.NONE);
    binaryArea.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(10, 10).build());
    binaryArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(420, 200).build());
    new Label(binaryArea, SWT.NONE).setText("Subtype:");
    subtypeCombo = new Combo(binaryArea, SWT.DROP_DOWN);
    for (String subtype : SUBTYPES) {
      subtypeCombo.add(subtype);
    }
    // The mask turns the signed byte into 0 to 255, so user-defined (byte) 0x80 reads as 128, not
    // -128.
    int subtype = originalBinary.getType() & 0xff;
    // E.g. subtype 4 shows "0x04 UUID" and subtype 128 shows "0x80".
    subtypeCombo.setText(subtype < 8 ? SUBTYPES[subtype] : String.format("0x%02X", subtype));
    binaryEditor = createBinaryEditor(subtype);
    binaryEditor.setData(originalBinary.getData());
    // Added only after setText, so setting the start text does not trigger a subtype switch.
    subtypeCombo.addModifyListener(e -> switchSubtype());
    // Starts with the binary editor shown and the plain value control hidden.
    showBinary(true);
  }

  private BinaryEditorBase createBinaryEditor(int subtype) {
    BinaryEditorBase editor;
    // Subtypes 3 to 5 get the ExampleInputPanel, 0x80 and up the custom editor, and the rest (0 to
    // 2 and 6 to 0x7F) the generic byte editor.
    if (subtype >= 3 && subtype <= 5) {
      editor = new ExampleInputPanel(binaryArea, subtype);
    } else if (subtype >= 0x80) {
      editor = new CustomSubtypeEditor(binaryArea, subtype);
    } else {
      editor = new BinaryDataEditor(binaryArea, subtype);
    }
    // Spans both grid columns, so the editor fills the row under the label and the combo.
    editor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());
    return editor;
  }

  /**
   * Moves the bytes to the editor of the subtype typed or chosen in the combo.
   */
  private void switchSubtype() {
    Integer subtype = parseSubtype();
    // An unreadable text or the same subtype keeps the current editor and what was typed in it;
    // the null check must come first, because the comparison unboxes the Integer.
    if (subtype == null || subtype == binaryEditor.getSubtype()) {
      return;
    }
    byte[] data;
    try {
      // Editor contents that fail to parse are dropped here, and the original bytes are loaded
      // into the new editor instead.
      data = binaryEditor.getData();
    } catch (IllegalArgumentException e) {
      data = null;
    }
    // The old editor is disposed before the new one is made, so binaryArea holds one editor at a
    // time.
    binaryEditor.dispose();
    binaryEditor = createBinaryEditor(subtype);
    binaryEditor.setData(data != null ? data : originalBinary.getData());
    binaryArea.layout(true, true);
  }

  private Integer parseSubtype() {
    // Only the first word counts, so "0x04 UUID" gives "0x04"; Integer.decode reads hex with 0x or
    // #, octal with a leading 0 and decimal, so "128" and "0x80" both give 128.
    String text = subtypeCombo.getText().trim().split("\\s+")[0];
    try {
      int subtype = Integer.decode(text);
      return subtype >= 0 && subtype <= 0xff ? subtype : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Sets layout exclusion as well as visibility, so the hidden control leaves no gap in the grid,
   * then lays out the parent again.
   */
  private void showBinary(boolean binary) {
    ((GridData) binaryArea.getLayoutData()).exclude = !binary;
    binaryArea.setVisible(binary);
    ((GridData) valueControl.getLayoutData()).exclude = binary;
    valueControl.setVisible(!binary);
    binaryArea.getParent().layout(true, true);
  }

  @Override
  public Runnable getApplyAction() {
    Runnable check = super.getApplyAction();
    return () -> {
      // binaryArea is null for non-binary values and disposed after closing; the swap happens only
      // when visibility disagrees with the chosen type, and then the superclass action runs.
      if (binaryArea != null && !binaryArea.isDisposed() && binaryArea.getVisible() != (getFieldType() == FieldType.BINARY)) {
        showBinary(getFieldType() == FieldType.BINARY);
      }
      check.run();
    };
  }

  private static Binary toBinary(Object value) {
    if (value instanceof Binary) {
      return (Binary) value;
    } else if (value instanceof byte[]) {
      // The one-argument Binary constructor uses subtype 0.
      return new Binary((byte[]) value);
    } else if (value instanceof UUID) {
      // The UUID is encoded by BsonBinary, and its subtype and bytes are copied into a driver
      // Binary.
      BsonBinary binary = new BsonBinary((UUID) value);
      return new Binary(binary.getType(), binary.getData());
    }
    return null;
  }

  @Override
  public Object getValue() {
    return binaryValue != null ? binaryValue : super.getValue();
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Ids 0 and 1 are the JFace OK and Cancel ids, so the superclass routes these buttons to
    // okPressed and cancelPressed.
    createButton(parent, 0, "Update", true);
    createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void okPressed() {
    binaryValue = null;
    if (binaryArea != null && getFieldType() == FieldType.BINARY) {
      Integer subtype = parseSubtype();
      byte[] data;
      try {
        data = binaryEditor.getData();
      } catch (IllegalArgumentException e) {
        data = null;
      }
      // Returning before super.okPressed keeps the dialog open, so the user can correct the
      // subtype or the bytes.
      if (subtype == null || data == null) {
        MessageDialogs.showError(getShell(), "Invalid Value", subtype == null ? "The subtype is no number from 0 to 255." : "The binary data is not valid.");
        return;
      }
      // byteValue keeps the low eight bits, so 128 is stored as the byte 0x80.
      binaryValue = new Binary(subtype.byteValue(), data);
    }
    // Must come before super.okPressed, which closes the dialog and disposes the radios.
    scopeSelector.store();
    super.okPressed();
  }

  public UpdateScope getScope() {
    return scopeSelector.getScope();
  }

  /**
   * Whether the value was given a type other than the one it had.
   */
  public Boolean shouldConvert() {
    // FieldType is an enum, so this is an identity test; open sets both fields to the opened type,
    // so the result is true only after the type was changed.
    return elementType != originalType;
  }
}
