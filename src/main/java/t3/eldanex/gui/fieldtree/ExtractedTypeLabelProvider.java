/*
 * Builds the type column text for a DocumentField. It looks up the field's full path in the
 * owner's typeStatistics and joins each type with its formatted number.
 */
package t3.eldanex.gui.fieldtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.NumberFormatter;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Provides the type description field for the extractor field tree.
 */
class ExtractedTypeLabelProvider extends ColumnLabelProvider {

    ExtractedTypeLabelProvider(ExtractorView extractorView) {
        this.owner = extractorView;
    }
    final ExtractorView owner;
    @Override
    public String getText(Object element) {
        if(element instanceof DocumentField) {
            var dField = (DocumentField)element;
            Map<FieldType, Double> fieldType = owner.typeStatistics.getFieldTypes().get(dField.getFullPath());
            List<String> strList = new ArrayList<>();

            // A path absent from the statistics becomes an empty map, so its label ends up as the
            // UNKNOWN description.
            if(fieldType == null) {
                fieldType = new HashMap<>();
            }
            for(Map.Entry<FieldType, Double> t: fieldType.entrySet()) {
                strList.add(t.getKey().toString() + "(" + NumberFormatter.format(t.getValue()) + ")");
            }

            if(strList.isEmpty()) {
                return FieldType.UNKNOWN.getDescription();
            }

            // For example, two entries give "A(x), B(y)" in the map's iteration order, where A and
            // B are the types' toString values.
            return String.join(", ", strList);
        }
        
        // Elements that are not DocumentFields get an empty label.
        return "";
    }
}
