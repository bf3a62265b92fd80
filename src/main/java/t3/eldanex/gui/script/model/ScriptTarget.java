/*
 * Pairs an export options container with a validity flag and an invalid-path text, and converts
 * both to and from a map. The map always carries the container, but carries the invalid path only
 * when the target is invalid, so fromMap treats that key as the invalid marker. Equality and
 * hashing use only the container, so two targets with the same container match whatever their
 * validity.
 */
package t3.eldanex.gui.script.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.ExportOptionsPage;

public class ScriptTarget {

    /**
     * Each target starts valid with no invalid path, and the final reference means validity
     * changes only through the setters.
     */
    private final TargetValidity abr = TargetValidity.createValid();
    private ExportOptionsPage    abs;

    public ScriptTarget(ExportOptionsPage container) {
        this.abs = container;
    }

    public ExportOptionsPage getContainer() {
        return abs;
    }

    public String getContainerType() {
        return abs.getType();
    }

    public Map toMap() {
        Map map = new HashMap();

        map.put("container", abs.toMap());
        // An invalid target whose path was never set still writes "", because getInvalidPath never
        // returns null, so fromMap brings it back as invalid.
        if (!isValid()) {
            map.put("invalidPath", getInvalidPath());
        }

        return map;
    }

    public static ScriptTarget fromMap(Map map) {
        ScriptTarget target = new ScriptTarget(ExportOptionsPage
                .fromMap((Map) map.get("container")));

        // A missing or null invalidPath leaves the new target valid.
        if (null != map.get("invalidPath")) {
            target.setInvalidPath((String) map.get("invalidPath"));
            target.setValid(false);
        }

        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ScriptTarget that = (ScriptTarget) o;
        return Objects.equals(abs, that.abs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(abs);
    }

    public String describe() {
        return this.abs.toString();
    }

    public void setValid(boolean valid) {
        abr.setValid(valid);
    }

    public void setInvalidPath(String invalidPath) {
        abr.setInvalidPath(invalidPath);
    }

    public boolean isValid() {
        return abr.isValid();
    }

    public String getInvalidPath() {
        return abr.getInvalidPath();
    }
}
