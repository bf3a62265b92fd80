package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.veltavio.SqlFormat;

/**
 * The target schema of one export: its SQL format and its tables, parents before children.
 */
public class ExportRoot {
  private final SqlFormat format;
  private final List<ExportItemType> tables = new ArrayList<>();

  public ExportRoot(SqlFormat format) {
    this.format = format;
  }

  public SqlFormat getFormat() { return format; }

  public List<ExportItemType> getTables() { return Collections.unmodifiableList(tables); }

  /**
   * Replaces every table; the list passed in is copied, so later changes to it are not seen here.
   */
  public void setTables(List<ExportItemType> newTables) {
    tables.clear();
    tables.addAll(newTables);
  }
}
