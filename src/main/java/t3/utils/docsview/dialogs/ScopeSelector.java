package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import utils.docsview.UpdateScope;

/**
 * Radio buttons choosing the documents a field change applies to: this document, those the current query
 * matches, or the whole collection. Choices that are not offered are left out.
 */
class ScopeSelector {

  private Button queryButton;
  private Button collectionButton;
  /**
   * Kept after the dialog closes. It is CURRENT_DOCUMENT unless store() finds another choice
   * selected.
   */
  private UpdateScope scope = UpdateScope.CURRENT_DOCUMENT;

  void create(Composite parent, boolean queryScope, boolean collectionScope) {
    // With no wider scope to offer, no group is shown. Both buttons stay null, so store() keeps
    // CURRENT_DOCUMENT.
    if (!queryScope && !collectionScope) {
      return;
    }
    Group group = new Group(parent, SWT.NONE);
    group.setText("Apply to");
    group.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).build());
    // Spans both columns of the dialog's two-column layout.
    group.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).span(2, 1).build());
    Button current = new Button(group, SWT.RADIO);
    current.setText("Current document");
    current.setSelection(true);
    if (queryScope) {
      queryButton = new Button(group, SWT.RADIO);
      queryButton.setText("All documents matching the current query");
    }
    if (collectionScope) {
      collectionButton = new Button(group, SWT.RADIO);
      collectionButton.setText("All documents in the collection");
    }
  }

  /**
   * Reads the choice; called before the dialog's controls are disposed.
   */
  void store() {
    // The null checks cover choices that were not offered.
    if (queryButton != null && queryButton.getSelection()) {
      scope = UpdateScope.QUERY;
    } else if (collectionButton != null && collectionButton.getSelection()) {
      scope = UpdateScope.COLLECTION;
    } else {
      scope = UpdateScope.CURRENT_DOCUMENT;
    }
  }

  UpdateScope getScope() {
    return scope;
  }
}
