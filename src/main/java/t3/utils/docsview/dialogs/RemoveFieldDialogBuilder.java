/*
 * Collects the shell, field name, query and the skip and limit flags through chained setters that
 * each return the builder, then passes them to the RemoveFieldDialog constructor in build. Values
 * never set stay null or false, so without a query the dialog offers only the document and
 * collection choices.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.widgets.Shell;

/**
 * Builds a RemoveFieldDialog: the field, the current query, and whether its skip and limit can be applied.
 */
public class RemoveFieldDialogBuilder {

  private final Shell shell;
  private final String fieldName;
  private String query;
  private boolean skipOption;
  private boolean limitOption;

  public RemoveFieldDialogBuilder(Shell shell, String fieldName) {
    this.shell = shell;
    this.fieldName = fieldName;
  }

  public RemoveFieldDialogBuilder query(String query) {
    this.query = query;
    return this;
  }

  public RemoveFieldDialogBuilder withSkipOption(boolean skipOption) {
    this.skipOption = skipOption;
    return this;
  }

  public RemoveFieldDialogBuilder withLimitOption(boolean limitOption) {
    this.limitOption = limitOption;
    return this;
  }

  public RemoveFieldDialog build() {
    return new RemoveFieldDialog(shell, fieldName, query, skipOption, limitOption);
  }
}
