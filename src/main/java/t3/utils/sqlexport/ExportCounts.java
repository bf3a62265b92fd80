/*
 * Holds precomputed export item counts in three views: per item type, per category, and per
 * position as a list of per-type maps. Each getter answers a lookup against one view. It returns
 * null rather than throwing when that view was given as null, when the key has no entry, or when
 * the position is out of range.
 */
package t3.utils.sqlexport;

import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.model.ExportCategory;
import t3.utils.sqlexport.model.ExportItemType;

public class ExportCounts {

    private Map<ExportItemType, Long> countsByKind;
    private Map<ExportCategory, Long> countsByCategory;
    private List<Map<ExportItemType, Long>> countsByPosition;

    public ExportCounts(Map<ExportItemType, Long> countsByKind, Map<ExportCategory, Long> countsByCategory, List<Map<ExportItemType, Long>> countsByPosition) {
        this.countsByKind = countsByKind;
        this.countsByCategory = countsByCategory;
        this.countsByPosition = countsByPosition;
    }

    public Long getCountByKind(ExportItemType exportItemType) {
        if (countsByKind == null) return null;
        return countsByKind.get(exportItemType);
    }

    public Long getCountByCategory(ExportCategory exportCategory) {
        if (countsByCategory == null) return null;
        return countsByCategory.get(exportCategory);
    }

    /**
     * The position must lie in [0, size). For example, with three per-position maps, pos -1 or pos
     * 3 returns null, while pos 2 looks up the last map.
     */
    public Long getCountByPosition(int pos, ExportItemType exportItemType) {
        if (countsByPosition == null) return null;
        if (pos < 0) return null;
        if (pos >= countsByPosition.size()) return null;
        Map<ExportItemType, Long> retVal = countsByPosition.get(pos);
        return retVal.get(exportItemType);
    }


}
