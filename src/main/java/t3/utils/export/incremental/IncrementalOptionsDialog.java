/*
 * JFace dialog where the user turns incremental execution on or off for one export unit and
 * chooses how it resumes. It can start from a fresh state keyed on a named field, or from one of
 * the previous resume points. createDialogArea builds the unit radios, then the resume group, then
 * calls setIncrementalEnabled, which keeps radio states, enablement and the OK button in step. The
 * field name and the chosen resume point are written into fields while the user edits. Callers
 * read them back through getResumeFieldName, getResumePoint and isEnabled.
 */
package t3.utils.export.incremental;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.AppEnvironment;
import app.utils.document.FieldType;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontIds;
import t3.utils.gui.LabeledCombo;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.common.files.resume.ResumePoint;

public class IncrementalOptionsDialog extends Dialog
{
  /**
   * The static block adds twelve field types and then sorts them by description, so iteration
   * order follows description text, not declaration order.
   */
  static final ArrayList<FieldType> SUPPORTED_FIELD_TYPES = new ArrayList<FieldType>();
  static {
    SUPPORTED_FIELD_TYPES.add(FieldType.STRING);
    SUPPORTED_FIELD_TYPES.add(FieldType.SYMBOL);
    SUPPORTED_FIELD_TYPES.add(FieldType.NUMBER);
    SUPPORTED_FIELD_TYPES.add(FieldType.NUMBER_INT);
    SUPPORTED_FIELD_TYPES.add(FieldType.NUMBER_LONG);
    SUPPORTED_FIELD_TYPES.add(FieldType.NUMBER_DECIMAL);
    SUPPORTED_FIELD_TYPES.add(FieldType.DATE);
    SUPPORTED_FIELD_TYPES.add(FieldType.TIMESTAMP);
    SUPPORTED_FIELD_TYPES.add(FieldType.OBJECT_ID);
    SUPPORTED_FIELD_TYPES.add(FieldType.BOOLEAN);
    SUPPORTED_FIELD_TYPES.add(FieldType.BINARY);
    SUPPORTED_FIELD_TYPES.add(FieldType.DBREF);

    SUPPORTED_FIELD_TYPES.sort(Comparator.comparing(FieldType::getDescription));
  }

  /**
   * Mirrors the enable/disable radios. It is seeded by the constructor and afterwards changed only
   * through setIncrementalEnabled.
   */
  private boolean incrementalEnabled;
  /**
   * Detected field names. When the set is empty the dialog offers a free text box; otherwise it
   * offers an editable combo of these names.
   */
  private Set<String> availableFields;
  /**
   * Previous resume points, possibly null or empty. Only the first entry's validity decides
   * whether choosing a resume point is offered.
   */
  private Deque<ResumePoint> resumeDocuments;

  /**
   * Result fields, package-visible, updated as the user edits the field or picks a resume point.
   */
  ResumePoint resumePoint;
  String resumeFieldName;

  private Composite resumePanel;
  private Button disableButton;
  private Button enableButton;

  private Composite resumePointPanel;
  /**
   * Stays true while widgets are built and filled, so the modify listeners ignore the events
   * raised by the initial setText calls.
   */
  private boolean initializing = true;
  private Button selectResumePointButton;
  private Button freshStateButton;
  /**
   * Exactly one of fieldText and fieldCombo is created, depending on whether fields were detected.
   * The other stays null, which is why every use checks for null.
   */
  LabeledCombo<ResumePoint> resumePointList;
  Text fieldText;
  Combo fieldCombo;

  public IncrementalOptionsDialog(Shell parentShell, Set<String> availableFields, boolean incrementalEnabled, String fieldName, ResumePoint resumePoint, Deque<ResumePoint> resumeDocuments)
  {
    super(parentShell);

    this.availableFields = availableFields;
    this.incrementalEnabled = incrementalEnabled;

    this.resumeFieldName = fieldName;
    this.resumePoint = resumePoint;

    this.resumeDocuments = resumeDocuments;
  }

  @Override
  protected Control createContents(Composite parent)
  {
    getShell().setText("Incremental execution options");
    return super.createContents(parent);
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite result = new Composite(parent, SWT.NULL);
    result.setLayout(GridLayoutBuilder.create().spacing(-1, 10).margins(15, 13).build());
    // The width hint of 475 matches the minimum shell width set in configureShell.
    result.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).hint(475, -1).build());

    // Order matters here. Both groups must exist before setIncrementalEnabled touches their
    // buttons. initializing is cleared only afterwards, so setup events do not reach
    // updateOkButton.
    createUnitConfigGroup(result);
    DisplayDpi.relayout(result);
    createResumeGroup(result);
    DisplayDpi.relayout(parent);

    setIncrementalEnabled(incrementalEnabled);

    initializing = false;
    return result;
  }

  private void createUnitConfigGroup(Composite parent)
  {
    Composite pane = new Composite(parent, SWT.NULL);
    pane.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 10).build());
    pane.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

    Label title = new Label(pane, SWT.NULL);
    title.setFont(FontFactory.get(FontIds.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
    title.setText("Unit configuration");

    disableButton = new Button(pane, SWT.RADIO);
    disableButton.setText("Disable incremental execution for this unit");
    enableButton = new Button(pane, SWT.RADIO);
    enableButton.setText("Enable incremental execution for this unit");

    disableButton.addSelectionListener(new DisableIncrementalListener(this));
    enableButton.addSelectionListener(new EnableIncrementalListener(this));
  }

  /**
   * Central state sync, called once at creation and again by the enable and disable listeners. It
   * sets both radios and greys or enables everything inside resumePanel. It then allows choosing a
   * resume point only when incremental execution is on and the first stored point is valid.
   */
  final void setIncrementalEnabled(boolean value)
  {
    disableButton.setSelection(!value);
    enableButton.setSelection(value);
    incrementalEnabled = value;

    DisplayDpi.setEnabledTree(resumePanel, incrementalEnabled);

    // Short-circuiting keeps getFirst from running when resumeDocuments is null or empty.
    boolean resumeAvailable = resumeDocuments != null && !resumeDocuments.isEmpty();
    selectResumePointButton.setEnabled(incrementalEnabled && resumeAvailable && resumeDocuments.getFirst().isValid());

    freshStateButton.setEnabled(incrementalEnabled);

    // isEnabled returns the flag assigned just above, so this block runs only when enabling.
    // Disabling leaves the selections as they were while the panel is greyed out.
    if (isEnabled()) {
      // Trace: with resumePoint null and one valid stored point, fresh state is selected, the
      // field input is editable, the select radio stays unselected and the list is enabled. A
      // valid resumePoint instead unselects fresh state and locks the field input.
      boolean noResumePointSelected = resumePoint == null || !resumePoint.isValid();
      freshStateButton.setSelection(noResumePointSelected);
      if (fieldCombo != null) {
        fieldCombo.setEnabled(noResumePointSelected);
      }
      if (fieldText != null) {
        fieldText.setEnabled(noResumePointSelected);
      }

      selectResumePointButton.setSelection(resumePoint != null && resumeAvailable && resumeDocuments.getFirst().isValid());
      // The list's enablement follows only whether a valid stored point exists, not which radio is
      // selected.
      resumePointList.setEnabled(resumeAvailable && resumeDocuments.getFirst().isValid());
    }
    // Runs last so the OK state reflects the radio selection set above.
    updateOkButton();
  }

  /**
   * Builds both resume choices inside resumePanel, so that setEnabledTree greys them together. The
   * title label sits on the parent instead, so it is never greyed out.
   */
  private void createResumeGroup(Composite parent)
  {
    Label title = new Label(parent, SWT.NULL);
    title.setFont(FontFactory.get(FontIds.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
    title.setText("Resume point options");

    resumePanel = new Composite(parent, SWT.NULL);
    resumePanel.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(-1, 10).build());
    resumePanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

    freshStateButton = new Button(resumePanel, SWT.RADIO);
    freshStateButton.setText("Start from a fresh state");
    freshStateButton.addSelectionListener(new FreshStateListener(this));

    Composite statePanel = new Composite(resumePanel, SWT.NULL);
    statePanel.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(5, 10).build());
    statePanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).indent(20, -1).grab(true, true).build());

    Label help = new Label(statePanel, SWT.WRAP);
    help.setText("Type the name of a unique and sortable field to use for incremental execution, or pick one of the automatically detected fields:");
    help.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    // With no detected fields, a plain text box is used, defaulting to _id when no field name was
    // stored.
    if (availableFields.isEmpty()) {
      fieldText = new Text(statePanel, SWT.BORDER);
      fieldText.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
      if (Strings.isNullOrEmpty(resumeFieldName)) {
        fieldText.setText("_id");
      } else {
        fieldText.setText(resumeFieldName);
      }

      fieldText.addModifyListener(event -> {
        if (initializing) {
          return;
        }

        updateOkButton();
      });
    } else {
      fieldCombo = new Combo(statePanel, SWT.BORDER);
      fieldCombo.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
      // Combo items follow the set's iteration order. If _id is not among them, indexOf gives -1,
      // which SWT's select ignores, leaving the combo without a selection.
      List<String> fields = new ArrayList<String>(availableFields);
      fieldCombo.setItems(fields.toArray(new String[] {}));
      if (Strings.isNullOrEmpty(resumeFieldName)) {
        fieldCombo.select(fields.indexOf("_id"));
      } else {
        // A stored name found among the detected fields is selected as a regular item.
        if (availableFields.contains(resumeFieldName)) {
          fieldCombo.select(fields.indexOf(resumeFieldName));
        } else if (!Strings.isNullOrEmpty(resumeFieldName)) { //show the stored field name even though it was not detected
          fieldCombo.setText(resumeFieldName);
        }
      }
      fieldCombo.addModifyListener(event -> {
        if (initializing) {
          return;
        }

        updateOkButton();
      });
    }


    //Choice 2: select an existing resume point
    selectResumePointButton = new Button(resumePanel, SWT.RADIO);
    selectResumePointButton.setText("Select a resume point:");
    selectResumePointButton.addSelectionListener(new SelectResumePointListener(this));

    resumePointPanel = new Composite(resumePanel, SWT.NULL);
    resumePointPanel.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(5, 10).build());
    resumePointPanel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).indent(20, -1).grab(true, true).build());

    Label help2 = new Label(resumePointPanel, SWT.WRAP);
    help2.setText("Select one of the previous resume points. " + AppEnvironment.getProductName() + " will resume the next export from the document with the next greatest value.");
    help2.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

    // Each resume point is displayed through its getLabel text.
    resumePointList = new LabeledCombo<>(resumePointPanel, ResumePoint::getLabel);
    resumePointList.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    // Items are loaded only when the first stored point is valid, and that first point becomes the
    // initial selection.
    if (resumeDocuments != null && !resumeDocuments.isEmpty() && resumeDocuments.getFirst().isValid()) {
      resumePointList.setItems(new ArrayList<>(resumeDocuments), resumeDocuments.getFirst());
    }

    // Picking a point stores it and copies its getFieldValue into resumeFieldName.
    resumePointList.addSelectionListener(point -> {
      resumeFieldName = point.getFieldValue();
      resumePoint = point;
    });
  }

  /**
   * Enables OK whenever the disable radio is selected. Otherwise OK is enabled only when the
   * existing field input holds text, and that text is copied into resumeFieldName as a side
   * effect. For example, emptying the text box disables OK and leaves resumeFieldName at its
   * previous value.
   */
  private void updateOkButton()
  {
    Button okButton = getButton(IDialogConstants.OK_ID);
    // Skips all work when DisplayDpi.isDisposed reports the OK button as disposed.
    if (DisplayDpi.isDisposed(okButton)) {
      return;
    }

    if (disableButton.getSelection()) {
      okButton.setEnabled(true);
      return;
    }

    if (fieldText != null) {
      if (Strings.isNullOrEmpty(fieldText.getText())) {
        okButton.setEnabled(false);
      } else {
        resumeFieldName = fieldText.getText();
        okButton.setEnabled(true);
      }
    } else if (fieldCombo != null) {
      if (Strings.isNullOrEmpty(fieldCombo.getText())) {
        okButton.setEnabled(false);
      } else {
        resumeFieldName = fieldCombo.getText();
        okButton.setEnabled(true);
      }
    }
  }

  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);

    // The minimum size is given in base units and converted through DisplayDpi before being
    // applied.
    newShell.setMinimumSize(DisplayDpi.convertWidth(475), DisplayDpi.convertHeight(400));
  }

  /**
   * Return whatever the dialog has accumulated in its result fields.
   */
  public String getResumeFieldName()
  {
    return resumeFieldName;
  }

  public ResumePoint getResumePoint()
  {
    return resumePoint;
  }

  public boolean isEnabled()
  {
    return incrementalEnabled;
  }
}
