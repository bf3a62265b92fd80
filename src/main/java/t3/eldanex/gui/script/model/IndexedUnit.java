/*
 * Wraps a ScriptUnit as a table row with a mutable position index and an optional tab item. Every
 * text it shows is derived from the wrapped unit's label, source and target.
 */
package t3.eldanex.gui.script.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class IndexedUnit implements DisplayItem {

    private int           abp;
    private ScriptUnit XU;
    /**
     * Stays null until setTabItem is called.
     */
    private CTabItem      abq;

    public IndexedUnit(int index, ScriptUnit unit) {
        this.abp = index;
        this.XU = unit;
    }

    @Override
    public String getDescription() {
        return XU.getLabel().describe();
    }

    @Override
    public StyledString getStyledText() {
        return XU.getSource().getStyledText();
    }

    /**
     * Returns an empty string when the unit has no target, and the recorded invalid path when the
     * target is marked invalid. Otherwise it returns the container's description.
     */
    @Override
    public String getDisplayName() {
        if (XU.getTarget() == null) {
            return "";
        }
        if (!XU.getTarget().isValid()) {
            return XU.getTarget().getInvalidPath();
        }
        else {
            return XU.getTarget().describe();
        }
    }

    @Override
    public String getTooltipText() {
        return XU.getLabel().describe();
    }

    public int getIndex() {
        return abp;
    }

    public CTabItem getTabItem() {
        return abq;
    }

    public void setIndex(int index) {
        this.abp = index;
    }

    public void setTabItem(CTabItem tabItem) {
        this.abq = tabItem;
    }

    public ScriptUnit getUnit() {
        return XU;
    }
}
