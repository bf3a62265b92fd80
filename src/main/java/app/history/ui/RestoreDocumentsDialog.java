/*
 * Builds the restore dialog for the documents named by the history records that match the job's
 * query. The constructor opens the target database's history store and collects the distinct
 * document ids. createDialogArea shows those ids as checkable rows, and okPressed turns the user's
 * choice into id collectors that the getters return. The ids list and the table rows share one
 * order, and okPressed maps row i back to ids.get(i). Radio and table listeners keep
 * insertionMode, conflictMode and the OK button in step through OptionsView, which caches the
 * ticked count.
 */
package app.history.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import app.compare.config.CollectionConfig;
import app.secure.store.SecureCollections;
import app.secure.store.StoreException;
import app.sync.job.JobContext;
import t3.sync.secure.access.db.DatabaseHandle;
import t3.sync.secure.records.find.FindRecord;
import t3.sync.tracking.DocumentId;
import t3.sync.tracking.IdCollector;
import t3.utils.connman.ServerConnection;
import t3.utils.gui.SimpleGridLayouts;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;

/**
 * Asks how to restore the documents of the chosen history records: all of them, with one rule for documents
 * whose id is taken in the collection, or only the documents ticked one by one, which are overwritten.
 */
public class RestoreDocumentsDialog extends Dialog {
  private final CollectionConfig collectionInfo;
  /**
   * Distinct document ids in first-seen order; listDocuments builds one row per id in this same
   * order.
   */
  private final List<DocumentId> ids = new ArrayList<>();
  private final SecureCollections store;
  private final CollectionConfig target;
  private final JobContext jobContext;
  final OptionsView optionsView = new OptionsView();
  InsertionMode insertionMode = InsertionMode.APPLY_TO_ALL;
  Composite conflictOptions;
  /**
   * Starts at OVERWRITE to match the conflict radio that is created selected, so change both
   * together.
   */
  private ConflictMode conflictMode = ConflictMode.OVERWRITE_EXISTING_DOCUMENTS;
  private Table documentTable;
  private final IdCollector insertedIds = IdCollector.create();
  private final IdCollector modifiedIds = IdCollector.create();

  public RestoreDocumentsDialog(Shell shell, CollectionConfig collectionInfo, ServerConnection connection,
      CollectionConfig source, CollectionConfig target, JobContext jobContext, DockTabItem tabItem) {
    super(shell);
    this.collectionInfo = collectionInfo;
    try {
      // The store reads the history of the target database; collectionInfo only feeds the heading
      // label. A StoreException becomes an unchecked IllegalStateException, so construction fails
      // outright.
      this.store = new SecureCollections(new DatabaseHandle(connection, target.getDatabaseName()));
    } catch (StoreException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    this.target = target;
    this.jobContext = jobContext;
    loadIds();
  }

  /**
   * Reads the ids of the documents whose history records were chosen.
   */
  private void loadIds() {
    ids.clear();
    try {
      // A limit of 0 means no limit to the driver, so every matching record is read, in time then
      // _id order.
      for (FindRecord record : store.listRecords(target.getCollectionName(), jobContext.getQuery(), 0)) {
        DocumentId id = DocumentId.of(record.getDocumentId());
        // Several records can name one document: records for A, B, A give ids [A, B], so each
        // document gets one row. contains scans the list, so the cost grows with the square of the
        // distinct ids.
        if (!ids.contains(id)) {
          ids.add(id);
        }
      }
    } catch (StoreException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Restore Documents");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    new Label(area, SWT.NONE).setText(ids.size() + " documents of " + collectionInfo.getDatabaseName() + "."
        + collectionInfo.getCollectionName() + " get their state from before the chosen changes.");

    Button allButton = new Button(area, SWT.RADIO);
    allButton.setText("Apply to all documents");
    allButton.setSelection(true);
    // Giving the three conflict radios their own parent puts them in a separate SWT radio group,
    // so picking one doesn't clear the apply-to-all or one-by-one radio.
    conflictOptions = new Composite(area, SWT.NONE);
    conflictOptions.setLayout(SimpleGridLayouts.grid(1));
    conflictOptions.setLayoutData(GridDataBuilder.fillDefaults().indent(20, 0).create());
    conflictOption("Overwrite documents whose id is taken", ConflictMode.OVERWRITE_EXISTING_DOCUMENTS, true);
    conflictOption("Skip documents whose id is taken", ConflictMode.SKIP_CONFLICTED_DOCUMENTS, false);
    conflictOption("Always insert as new documents", ConflictMode.ALWAYS_INSERT_AS_NEW_DOCUMENTS, false);

    Button oneByOneButton = new Button(area, SWT.RADIO);
    oneByOneButton.setText("Choose the documents one by one (they are overwritten)");
    Composite optionsComposite = new Composite(area, SWT.NONE);
    optionsComposite.setLayout(SimpleGridLayouts.grid(1));
    optionsComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).indent(20, 0).create());
    documentTable = new Table(optionsComposite, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
    documentTable.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(360, 160).create());
    listDocuments();
    documentTable.addSelectionListener(new RefreshOptionsListener(this));
    Composite tableButtons = new Composite(optionsComposite, SWT.NONE);
    tableButtons.setLayout(SimpleGridLayouts.grid(2));
    Button toggleButton = new Button(tableButtons, SWT.PUSH);
    toggleButton.setText("Tick all / none");
    toggleButton.addSelectionListener(new ToggleOptionsListener(this));
    Button reloadButton = new Button(tableButtons, SWT.PUSH);
    reloadButton.setText("Reload");
    reloadButton.addSelectionListener(new ReloadListener(this));
    // The one-by-one part starts switched off to match the preselected apply-to-all radio; the
    // one-by-one handler switches it on.
    DisplayDpi.setEnabled(optionsComposite, false);

    allButton.addSelectionListener(new ApplyAllListener(this, allButton, oneByOneButton, optionsComposite));
    allButton.addListener(SWT.Selection, e -> updateOkButton());
    oneByOneButton.addListener(SWT.Selection, e -> {
      // SWT also sends Selection to the radio that is being unselected, so only the newly selected
      // state acts.
      if (oneByOneButton.getSelection()) {
        insertionMode = InsertionMode.ONE_BY_ONE;
        allButton.setSelection(false);
        // The conflict choice is ignored by okPressed in this mode, so its radios are greyed.
        conflictOptions.setEnabled(false);
        DisplayDpi.setEnabled(optionsComposite, true);
        updateOkButton();
      }
    });
    return area;
  }

  private void conflictOption(String text, ConflictMode mode, boolean selected) {
    Button button = new Button(conflictOptions, SWT.RADIO);
    button.setText(text);
    button.setSelection(selected);
    button.addListener(SWT.Selection, e -> {
      // Skips the event sent to the radio losing its selection, so conflictMode ends as the newly
      // picked mode.
      if (button.getSelection()) {
        conflictMode = mode;
      }
    });
  }

  private void listDocuments() {
    // Rebuilding drops every tick, so after a reload nothing is ticked until the user ticks rows
    // again.
    documentTable.removeAll();
    for (DocumentId id : ids) {
      new TableItem(documentTable, SWT.NONE).setText("_id: " + id.getValue());
    }
  }

  private void updateOkButton() {
    // Count first, because refreshView enables OK from the cached count.
    optionsView.refreshOptions();
    optionsView.refreshView();
  }

  private int checkedCount() {
    int count = 0;
    for (TableItem item : documentTable.getItems()) {
      if (item.getChecked()) {
        count++;
      }
    }
    return count;
  }

  @Override
  protected void okPressed() {
    if (insertionMode == InsertionMode.APPLY_TO_ALL) {
      ids.forEach(insertedIds::add);
    } else {
      TableItem[] items = documentTable.getItems();
      // Rows and ids share one order: with ids [A, B, C] and rows 0 and 2 ticked, A and C are
      // added.
      for (int i = 0; i < items.length; i++) {
        if (items[i].getChecked()) {
          modifiedIds.add(ids.get(i));
        }
      }
    }
    // JFace closes the dialog here, so the collectors are filled once.
    super.okPressed();
  }

  /**
   * The one-by-one options: the documents to restore and which of them are ticked.
   */
  class OptionsView {
    private int checked;

    /**
     * Reads the documents of the chosen history records again.
     */
    void reloadOptions() {
      // Only ids change here; reloadView must follow so the rows line up with ids again before
      // okPressed indexes them.
      loadIds();
    }

    /**
     * Lists the documents again, none ticked.
     */
    void reloadView() {
      listDocuments();
      updateOkButton();
    }

    /**
     * Ticks every document, or none when all are ticked.
     */
    void toggleOptions() {
      // With 2 of 3 ticked, all 3 get ticked; with 3 of 3, all get unticked. An empty table counts
      // as all ticked (0 == 0), so nothing changes. OK isn't refreshed here; toggleView does that.
      boolean all = checkedCount() == documentTable.getItemCount();
      for (TableItem item : documentTable.getItems()) {
        item.setChecked(!all);
      }
    }

    void toggleView() {
      updateOkButton();
    }

    /**
     * Counts the ticked documents.
     */
    void refreshOptions() {
      checked = checkedCount();
    }

    /**
     * One by one, OK needs at least one ticked document.
     */
    void refreshView() {
      // getButton returns null until JFace has built the button bar after createDialogArea, so
      // this must run only once the dialog is open.
      getButton(IDialogConstants.OK_ID).setEnabled(insertionMode == InsertionMode.APPLY_TO_ALL || checked > 0);
    }
  }

  InsertionMode getInsertionMode() {
    return insertionMode;
  }

  ConflictMode getConflictMode() {
    return conflictMode;
  }

  /**
   * Apply to all: every document to restore; the conflict mode decides which id slot they take.
   */
  IdCollector getInsertedIds() {
    return insertedIds;
  }

  /**
   * One by one, no document is inserted as a new one.
   */
  IdCollector getDuplicatedIds() {
    return IdCollector.empty();
  }

  /**
   * One by one: the ticked documents, which are overwritten.
   */
  IdCollector getModifiedIds() {
    return modifiedIds;
  }
}
