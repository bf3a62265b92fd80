/*
 * Session settings for a collection history tab, saved under type "CollectionHistoryTab" at
 * version 2; when a session is restored they rebuild a live HistoryTab bound to the given context.
 */
package app.history.ui;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import app.secure.store.StoreException;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

public class CollectionHistoryTab extends SettingsMap {

  @Override
  public int getVersion() {
    return 2;
  }

  @Override
  public String getType() {
    return "CollectionHistoryTab";
  }

  public CollectionHistoryTab() {
  }

  public CollectionHistoryTab(Map map) {
    super(map);
  }

  public HistoryTab createTab(TabContext tabContext) {
    try {
      return new HistoryTab(this, tabContext);
    } catch (StoreException | TimeoutException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public t3.utils.session.SessionRestorer createRestorer(t3.utils.session.TabContext tabContext) {
    return createTab(tabContext);
  }
  
}
