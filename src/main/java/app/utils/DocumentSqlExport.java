/*
 * Builds a FieldDefinition tree that describes document fields for SQL export. The list variant
 * gathers the children of every DocumentArray, copies them and merges them into one Document2 with
 * AbstractSchemaScanner.mergeLimited. Like the Document2 variant, it then passes the top-level
 * children to exportInternal, which wraps each one under a parentless definition named fieldName.
 * The three flags only pass through to FieldDefinition.wrapAll. collectPathPrefixes is separate:
 * it walks a document tree and gathers every path.
 */
package app.utils;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import t3.utils.schema.AbstractSchemaScanner;
import t3.utils.sqlexport.schema.FieldDefinition;
import t3.utils.sqlexport.schema.SqlExportList;

public class DocumentSqlExport {

    public static FieldDefinition export( String fieldName, List<DocumentArray> docs, boolean useDocumentKeys) {
        // Exports with both isArray and isMap turned off.
        return exportWithOptions( fieldName, docs, useDocumentKeys, false, false);
    }

    public static FieldDefinition exportWithOptions( String fieldName, List<DocumentArray> docs, boolean useDocumentKeys,
            boolean isArray, boolean isMap) {

        List<DocumentField> arrayContainers = docs.stream()
                .map(DocumentArray::getChildren)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        List<DocumentField> fields = arrayContainers.stream().map(DocumentField::copy)
                .collect(Collectors.toList());

        // merge the collected fields into a single document
        Document2 mergedDocument = AbstractSchemaScanner.mergeLimited(fields, false,100);
        return exportWithOptions( fieldName, mergedDocument, useDocumentKeys, isArray, isMap);
    }


    public static FieldDefinition exportWithOptions( String fieldName, Document2 doc, boolean useDocumentKeys,
            boolean isArray, boolean isMap) {
        return exportInternal( fieldName, doc.getChildren(), useDocumentKeys, isArray, isMap);
    }

    private static FieldDefinition exportInternal( String fieldName, List<DocumentField> fields,
            boolean useDocumentKeys, boolean isArray, boolean isMap) {

        SqlExportList list = new SqlExportList();

        // The top definition has a null parent and owns the list, and each field becomes one
        // nested entry in it, in field order.
        FieldDefinition topDefinition = new FieldDefinition( null, fieldName, list );
        for ( DocumentField field : fields ) {
            FieldDefinition nested = FieldDefinition.wrapAll( topDefinition, field, useDocumentKeys, isArray, isMap);
            list.addField( nested );
        }

        return topDefinition;
    }

    public static Set<String> collectPathPrefixes( Document2 document ) {

        Set<String> pathPrefixes = new LinkedHashSet <> (  );

        Deque <DocumentField> stack = new ArrayDeque <> (  );
        stack.add( document );

        while ( !stack.isEmpty() ) {
            DocumentField current = stack.pop();

            pathPrefixes.add( current.getPath() );

            // pop takes from the head while addAll appends at the tail, so the walk is
            // breadth-first: root r with children a and b yields r, a, b, then the children of a.
            // The set drops repeated paths and keeps the order in which they were first seen.
            stack.addAll( current.getChildren() );
        }

        return pathPrefixes;
    }

}
