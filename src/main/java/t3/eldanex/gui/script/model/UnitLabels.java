/*
 * Builds plain and styled breadcrumb labels of the form source > container > target from a data
 * source. It reads the source on every call, so later changes to the source's names show up.
 */
package t3.eldanex.gui.script.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import app.utils.NumberFormatter;
import t3.utils.export.ItemLabel;
import t3.utils.export.source.DataSource;

public class UnitLabels implements ItemLabel {

    /**
     * A label never switches source; ScriptUnit.setSource makes a new UnitLabels instead.
     */
    private final DataSource aaM;

    public UnitLabels(DataSource source) {
        this.aaM = source;
    }

    @Override
    public String describe() {
        // The target is added only after a non-blank container. Source S with container C and a
        // blank target gives "S > C", while a blank container with target T gives just "S".
        StringBuilder buffer = new StringBuilder(getSourceName());
        if (StringUtils.isNotBlank(getContainerName())) {
            buffer.append(" > ").append(getContainerName());
            if (StringUtils.isNotBlank(getTargetName())) {
                buffer.append(" > ").append(getTargetName());
            }
        }
        return buffer.toString();
    }

    @Override
    public StyledString getStyledLabel() {
        // Same layout as describe, but the container and target names each pass through
        // NumberFormatter.format with their style string before being appended.
        StyledString styledString = new StyledString(getSourceName());
        if (StringUtils.isNotBlank(getContainerName())) {
            styledString.append(" > ").append(NumberFormatter.format(getContainerName(), getContainerStyle()));
            if (StringUtils.isNotBlank(getTargetName())) {
                styledString.append(" > ").append(NumberFormatter.format(getTargetName(), getTargetStyle()));
            }
        }
        return styledString;
    }

    @Override
    public String getContainerName() {
        return aaM.getContainerName();
    }

    @Override
    public String getTargetName() {
        return aaM.getTargetName();
    }

    @Override
    public String getContainerStyle() {
        return aaM.getContainerStyle();
    }

    @Override
    public String getTargetStyle() {
        return aaM.getTargetStyle();
    }

    @Override
    public String getSourceName() {
        return aaM.getSourceName();
    }
}
