package t3.utils.export.dialogs;


/**
 * Row view over the parallel arrays and lists of a mapping table; every accessor reads or writes
 * the table at this index.
 */
public class MappingEntry
{
    private final int index;
    final MappingTable table;

    /**
     * The index must stay valid in all of the table's collections, which must stay the same
     * length.
     */
    MappingEntry(MappingTable table, int index)
    {
        this.table = table;
        this.index = index;
    }

    int getIndex()
    {
        return index;
    }
    MappingTable getTable()
    {
        return table;
    }

    public String getLabel()
    {
        return table.labels.get(index);
    }

    ExportFormat getType()
    {
        return table.types[index];
    }
    void setType(ExportFormat value)
    {
        table.types[index] = value;
    }

    boolean isEnabled()
    {
        // The table stores a disabled flag, so enabled is its inverse.
        return !table.disabled[index];
    }
    void setEnabled(boolean value)
    {
        table.disabled[index] = !value;
    }

    public String getAlias()
    {
        return table.aliases.get(index);
    }
    public void setAlias(String value)
    {
        table.aliases.set(index, value);
    }
}
