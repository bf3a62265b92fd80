/*
 * Session settings entry of type "DatabaseInfoBar" with priority 1. On restore it builds a
 * BucketSelector: createBar delegates to createInfoBar, which passes this settings object and the
 * tab context.
 */
package eldanex.gui;

import java.util.Map;

import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.session.TabContext;

public class DatabaseInfoBar extends SettingsMap
{
  public DatabaseInfoBar()
  {
  }

  public DatabaseInfoBar(Map serializable_map)
  {
    super(serializable_map);
  }

  @Override
  public int getPriority() { return 1; }

  @Override
  public String getType()
  {
    return "DatabaseInfoBar";
  }

  public BucketSelector createInfoBar(TabContext parent)
  {
    return new BucketSelector(this, parent);
  }

  @Override
  public SessionRestorer createBar(TabContext parent)
  {
    return this.createInfoBar(parent);
  }
}
