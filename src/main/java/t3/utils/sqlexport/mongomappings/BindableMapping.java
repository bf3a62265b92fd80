/*
 * Base for mappings attached to a parent Binding. Setting the parent triggers the onBind hook.
 * Subclasses supply the bound state, export building and saving to and restoring from a map.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ExportGroup;

public abstract class BindableMapping implements Binding {
  private Binding binding;

  public BindableMapping() {}

  public BindableMapping(BindableMapping copyWrapper) {
    binding = copyWrapper.binding;
  }

  protected abstract void onBind();

  @Override
  public Binding getBindingParent() { return binding; }

  @Override
  public void setBindingParent(Binding binding) {
    boolean previouslyBound = this.binding != null;
    this.binding = binding;
    // onBind runs only on the change from no parent to a parent. Replacing one parent with another
    // does not repeat it, while clearing to null and binding again does.
    if (this.binding != null && !previouslyBound) {
      onBind();
    }
  }

  @Override
  public abstract boolean isBound();

  public final List collectChildren() {
    List children = new ArrayList();
    if (isBound()) {
      getBoundNode().collectFieldsInto(children);
    }
    return children;
  }

  public abstract ExportGroup buildMapping(SqlRecordSession session, DocumentField documentField);
  protected abstract ExportGroup buildDefaultMapping(SqlRecordSession session, DocumentField mappedField);
  protected abstract Map toMap();
  protected abstract void restoreState(Map saveMap);
}
