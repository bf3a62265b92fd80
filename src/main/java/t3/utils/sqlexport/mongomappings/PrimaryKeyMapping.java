/*
 * Base for primary key mappings owned by a MappingBinder. A key counts as bound only while its
 * binder is bound and still holds this instance as its primary key, so a replaced key builds an
 * empty export group. The requested key name starts as 'ID', and name changes notify the binder
 * when it is a TableMapping. A key is saved as a map and recreated by fromMap according to the
 * saved type.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.ExportCategory;
import t3.utils.sqlexport.model.ExportGroup;

public abstract class PrimaryKeyMapping extends BindableMapping {
  public final String DEFAULT_KEY_NAME = "ID";

  private String primaryKeyName;

  public PrimaryKeyMapping() {
    primaryKeyName = DEFAULT_KEY_NAME;
  }

  public PrimaryKeyMapping(PrimaryKeyMapping copy) {
    super(copy);
    primaryKeyName = copy.primaryKeyName;
  }

  public abstract PrimaryKeyMapping copy();

  @Override
  public boolean isBound() {
    MappingBinder basicBinding = (MappingBinder) getBindingParent();
    // Identity check: a copy of this key, or a key the binder has since replaced, is not bound.
    return basicBinding != null && basicBinding.isBound() && basicBinding.getPrimaryKey() == this;
  }

  @Override
  public MappingNode getBoundNode() {
    MappingBinder basicBinding = (MappingBinder) getBindingParent();
    if (basicBinding == null) return null;
    return basicBinding.getBoundNode();
  }

  @Override
  protected void onBind() {}

  public String getPrimaryKeyName() { return primaryKeyName; }

  public void setPrimaryKeyName(String primaryKeyName) {
    applyPrimaryKeyName(primaryKeyName);
    notifyChanged();
  }

  /**
   * Sets the name without notification; setPrimaryKeyName adds the change notice.
   */
  protected void applyPrimaryKeyName(String primaryKeyName) {
    this.primaryKeyName = primaryKeyName;
  }

  protected void notifyChanged() {
    MappingBinder basicBinding = (MappingBinder) getBindingParent();
    if (basicBinding instanceof TableMapping) {
      ((TableMapping)basicBinding).notifyChanged();
    }
  }

  public abstract ExportCategory createBinding();

  @Override
  public final ExportGroup buildMapping(SqlRecordSession session, DocumentField mappedField) {
    if (isBound()) {
      return buildDefaultMapping(session, mappedField);
    } else {
      return ExportGroup.empty();
    }
  }

  protected abstract void collectKeyFields(List fWriters);
  @Override
  protected abstract ExportGroup buildDefaultMapping(SqlRecordSession session,  DocumentField mappedField);

  @Override
  protected Map toMap() {
    // Only the requested name is written here; fromMap also expects a 'type' entry of 'AUTOMATIC'
    // or 'REFERENCE'.
    Map mappingMap = new HashMap();
    mappingMap.put("requestedPrimaryKeyName", primaryKeyName);
    return mappingMap;
  }

  @Override
  protected void restoreState(Map loadMap) {
    // A missing entry leaves the name null rather than the default.
    primaryKeyName = (String) loadMap.get("requestedPrimaryKeyName");
  }

  public static PrimaryKeyMapping fromMap(MappingBinder parent, Map loadMap) {
    String typeName = (String) loadMap.get("type");
    if ("AUTOMATIC".equals(typeName)) {
      return AutomaticMapping.load(parent, loadMap);
    } else if ("REFERENCE".equals(typeName)) {
      return ReferenceMapping.load(parent, loadMap);
    }
    // An unknown or missing type yields null.
    return null;
  }

  @Override
  public Binding asBinding() { return copy(); }
}
