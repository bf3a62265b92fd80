/*
 * Reads JSON through one shared ObjectMapper. readAs binds a string to the given class.
 * parseDocument reads the tree, looks up both a documents list and a single document node, and
 * builds a ParsedDocument from one of them.
 */
package app.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.json.document.model.DocumentDto;
import t3.eldanex.gui.json.document.model.DocumentMapper;
import t3.eldanex.gui.json.document.model.DocumentNode;
import t3.eldanex.gui.json.document.model.ParsedDocument;

public class JsonUtil {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    public static Object readAs( String input, Class c ) throws JsonProcessingException {
        return objectMapper.readValue ( input, c );
    }

    public static ParsedDocument parseDocument( String json ) throws JsonProcessingException {
        JsonNode root = objectMapper.readTree(json);

        JsonNode documentsNode = ParsedDocument.getDocumentsNode( root );

        List documents = new ArrayList <> (  );
        // A missing or JSON-null documents node leaves the list empty instead of failing.
        if ( documentsNode != null && !documentsNode.isNull() ) {
            for (JsonNode docNode : documentsNode) {
                DocumentDto dto = objectMapper.treeToValue( docNode, DocumentDto.class );
                documents.add( DocumentMapper.fromDto( dto ) );
            }
        }

        DocumentNode singleDocNode = null;
        JsonNode single = ParsedDocument.getDocumentNode( root );
        if ( single != null && !single.isNull() ) {
            singleDocNode = objectMapper.treeToValue( single, DocumentNode.class );
        }

        // If a single document is present it wins and any parsed list is discarded; otherwise the
        // list is used, even when it is empty.
        return singleDocNode != null ? new ParsedDocument ( singleDocNode ) : new ParsedDocument( documents );
    }

}
