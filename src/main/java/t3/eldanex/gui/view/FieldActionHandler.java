/*
 * Declares one operation for each edit the field tree offers, each given the model node it works
 * on. A DatasetNode is used for a new one-to-one join, a ContentNode alone or with a field name
 * for object fields, a ColumnNode for a column, and a JoinNode for an array's content.
 */
package t3.eldanex.gui.view;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.datasets.ColumnNode;
import t3.utils.datasets.ContentNode;
import t3.utils.datasets.DatasetNode;
import t3.utils.datasets.JoinNode;

/**
 * Carries out the edits the field tree offers on the dataset model.
 */
interface FieldActionHandler {
    void addOneToOne(DatasetNode dataset);

    void addFinalField(ContentNode object);

    void addArrayField(ContentNode object);

    void addObjectField(ContentNode object);

    void edit(ContentNode object, String field);

    void edit(ColumnNode column);

    void setObjectAsContent(JoinNode array);

    void setFinalValueAsContent(JoinNode array);

    void setArrayAsContent(JoinNode array);

    void clearArray(JoinNode array);

    void moveFieldUp(ContentNode object, String field);

    void moveFieldDown(ContentNode object, String field);

    /**
     * Each pair names an object and one of its fields, so fields of several objects can be removed
     * in one call.
     */
    void removeFields(List<Pair<ContentNode, String>> fields);
}
