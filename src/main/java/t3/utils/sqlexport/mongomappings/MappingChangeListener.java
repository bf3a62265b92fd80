/*
 * Callback that receives a changed mapping node and its view changes.
 */
package t3.utils.sqlexport.mongomappings;

import java.util.List;

public interface MappingChangeListener {
    void mappingChanged(MappingNode fieldMapping, List viewChanges);
}
