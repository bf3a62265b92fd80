/*
 * A view of one row in an ImportCollectionSet that stores only the row index and reads or writes
 * the set's parallel lists and arrays directly, so edits made through an entry change the shared
 * table.
 */
package t3.utils.export.dialogs;

import t3.utils.export.FieldInfo;

public class MappingEntry
{
    private final int index;
    final ImportCollectionSet table;

    MappingEntry(ImportCollectionSet table, int index)
    {
        this.table = table;
        this.index = index;
    }

    int getIndex()
    {
        return index;
    }
    ImportCollectionSet getTable()
    {
        return table;
    }

    public String getLabel()
    {
        return (String) table.databases.get(index);
    }

    FieldInfo getType()
    {
        return table.fieldInfos[index];
    }
    void setType(FieldInfo value)
    {
        table.fieldInfos[index] = value;
    }

    /**
     * The selections array stores the inverse, where true means disabled, so isEnabled and
     * setEnabled both negate it.
     */
    boolean isEnabled()
    {
        return !table.selections[index];
    }
    void setEnabled(boolean value)
    {
        table.selections[index] = !value;
    }

    public String getAlias()
    {
        return (String) table.collections.get(index);
    }
    public void setAlias(String value)
    {
        table.collections.set(index, value);
    }
}
