/*
 * Represents a field-tree node that pairs a document field with the SQL column mapping it exports
 * to, along with its check state and custom flag. A node built with a null field acts as a root,
 * and most of its name and mapping lookups fall back to empty or null. toMap flattens the
 * descendants into records keyed by dotted path, and fromMap rebuilds a tree by walking those
 * paths from a fresh root. copy chains the two, then copies this node's own field, mapping and
 * flags.
 */
package t3.utils.export.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;

import t3.eldanex.gui.fieldtree.CheckState;
import t3.veltavio.tosql.SqlType;
import app.utils.NumberFormatter;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;

public class SqlFieldTreeEntry extends FieldTreeNode
{
    private DocumentField documentField;
    private SqlColumnMapping mapping;

    public SqlFieldTreeEntry(DocumentField document)
    {
        this(document, false);
    }

    public SqlFieldTreeEntry(DocumentField documentField, boolean isCustom)
    {
        super(CheckState.UNCHECKED, isCustom);

        if (documentField != null)
        {
            this.documentField = documentField;
            // Each field starts with a mapping derived from it; with a null field, both the field
            // and the mapping stay null.
            this.mapping = new SqlColumnMapping(documentField);
        }
    }

    @Override
    public String getFieldName()
    {
        if (documentField == null)
            return "";
        
        return documentField.getName();
    }
    
    @Override
    public String getDisplayName()
    {
        // Appends a marker for custom fields, so a custom field named "price" shows as "price
        // (custom field)".
        return documentField.getName() + (isCustom() ? " (custom field)" : "");
    }

    public DocumentField getDocumentField()
    {
        return this.documentField;
    }
    
    @Override
    public void setFieldName(String name)
    {
        if (documentField == null)
            return;
        
        this.documentField.setName(name);
    }

    @Override
    public boolean isEquivalentTo(FieldTreeNode other)
    {
        // Any other node type is never equivalent; for two entries, name, custom flag, check
        // state, type summary, mapping name and mapping type must all agree, and children are not
        // compared.
        boolean isEquivalent = false;
        
        if (other instanceof SqlFieldTreeEntry)
        {
            SqlFieldTreeEntry sqlEntry = (SqlFieldTreeEntry) other;
            isEquivalent = sqlEntry.getFieldName().equals(this.getFieldName())
                    && sqlEntry.isCustom() == this.isCustom() && sqlEntry.getCheckState() == this.getCheckState()
                    && Objects.equals(sqlEntry.getFieldName(), this.getFieldName())
                    && Objects.equals(sqlEntry.getTypeSummary(), this.getTypeSummary())
                    && Objects.equals(sqlEntry.getMappingName(), this.getMappingName())
                    && Objects.equals(sqlEntry.getMappingType(), this.getMappingType());
        }
        
        return isEquivalent;
    }

    public void setMapping(SqlColumnMapping newMapping)
    {
        this.mapping = newMapping;
    }

    @SuppressWarnings("unchecked")
    public void sortChildren(Comparator comparator)
    {
        // Sorts depth-first, so each child's subtree is ordered before this node's own child list
        // and the comparator applies at every level.
        if (getChildren().isEmpty())
        {
            return;
        }

        for (FieldTreeNode child : (List<FieldTreeNode>) this.getChildren())
        {
            // The cast assumes every child is a SqlFieldTreeEntry.
            SqlFieldTreeEntry childEntry = (SqlFieldTreeEntry) child;
            childEntry.sortChildren(comparator);
        }

        this.getChildren().sort(comparator);
    }

    public String getTypeSummary()
    {
        if (documentField == null)
            return null;
        
        // Uses only the first weighted type, shown as the type followed by its formatted weight in
        // parentheses; with no weighted types the summary is "[No Data]".
        Optional<Entry<FieldType, Double>> topType = SqlColumnMapping.getWeightedTypes(
                documentField).stream().findFirst();

        return topType.map(e -> e.getKey() + " ("
                + NumberFormatter.format(e.getValue()) + ")").orElse("[No Data]");
    }

    public SqlColumnMapping getMapping()
    {
        return mapping;
    }

    public void setMappingName(String name)
    {
        // Writes into the current mapping object, so the entry needs a mapping, which a root built
        // with a null field does not have.
        mapping.name = name;
    }

    public String getMappingName()
    {
        if (mapping == null) return "";
        
        return mapping.name;
    }

    public void setMappingType(SqlType type)
    {
        mapping.type = type;
    }

    public SqlType getMappingType()
    {
        if (mapping == null)
            return null;
        
        return mapping.type;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Map toMap()
    {
        Map asMap = new HashMap();
        asMap.put("type", "SQLFieldTreeEntry");

        List treeEntries = new ArrayList();
        // Each descendant that is a SqlFieldTreeEntry becomes one flat record keyed by its path,
        // and fromMap splits that path on dots to rebuild the nesting.
        for (FieldTreeNode entryObject : (List<FieldTreeNode>) this.getDescendants())
        {
            if (!(entryObject instanceof SqlFieldTreeEntry)) continue;
            Map entry = new HashMap();

            entry.put("path", entryObject.getPath());
            // Assumes each listed entry has a document field.
            entry.put("typeName", ((SqlFieldTreeEntry)entryObject).getDocumentField().getFieldType().getDescription());
            entry.put("isChecked", entryObject.getCheckState() == CheckState.CHECKED);
            entry.put("mapping", ((SqlFieldTreeEntry)entryObject).mapping.toMap());
            entry.put("isCustom", entryObject.isCustom());

            treeEntries.add(entry);
        }

        asMap.put("treeEntries", treeEntries);
        return asMap;
    }

    @Override
    public FieldTreeNode copy()
    {
        // The toMap and deserialize round trip rebuilds the child structure, while the visible and
        // enabled flags, which the map does not carry, are copied over explicitly.
        SqlFieldTreeEntry copy = (SqlFieldTreeEntry) deserialize(toMap());
        copy.visible = this.visible;
        copy.enabled = this.enabled;
        // A root whose field is null keeps a null field and mapping in the copy.
        copy.documentField = this.documentField == null ? null : this.documentField.createCopy();
        copy.mapping = this.mapping == null ? null : SqlColumnMapping.fromMap(this.mapping.toMap());
        // Re-applies this node's name to the copied field, and does nothing when the field is
        // null.
        copy.setFieldName(getFieldName());
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static SqlFieldTreeEntry fromMap(Map map)
    {
        // The rebuilt root has no field and no mapping.
        SqlFieldTreeEntry rootEntry = new SqlFieldTreeEntry(null);

        for (Map entry : (List<Map>) map.get("treeEntries"))
        {
            String path = (String)entry.get("path");
            List parts = Arrays.asList(path.split("\\."));

            // Walk the dotted path, creating any missing nodes along the way
            SqlFieldTreeEntry currentEntry = rootEntry;
            for (String part : (List<String>) parts)
            {
                // Skips empty parts left by leading, trailing or doubled dots, so ".a..b" walks a
                // and then b.
                if (part.isEmpty())
                    continue;

                SqlFieldTreeEntry nextEntry = (SqlFieldTreeEntry)currentEntry.getChild(part);

                // Only a missing node is created, and it takes the type, flags and mapping of the
                // record whose path reaches it first. For example, a record "a.b" read before any
                // "a" record creates "a" with b's data, and a later "a" record then leaves that
                // node unchanged.
                if (nextEntry == null)
                {
                    CheckState checkState = (Boolean) entry.get("isChecked") ? CheckState.CHECKED
                            : CheckState.UNCHECKED;

                    boolean isCustom = (Boolean)entry.get("isCustom");
                    SqlColumnMapping mapping = SqlColumnMapping.fromMap((Map) entry.get("mapping"));
                    String typeName = (String)entry.get("typeName");

                    // The rebuilt field holds only its name part and type, because the record
                    // stores no other field data.
                    DocumentField documentField = new DocumentField(part, FieldType.fromString(typeName));
                    nextEntry = new SqlFieldTreeEntry(documentField, isCustom);
                    nextEntry.setMapping(mapping);

                    nextEntry.setCheckState(checkState);

                    currentEntry.addChild(nextEntry);
                }

                currentEntry = nextEntry;
            }
        }

        return rootEntry;
    }
}
