package t3.eldanex.gui.json.document.model;

import java.util.LinkedHashMap;

/**
 * One entry of a JSON document list as read by Jackson: its fields by name, in the order read.
 */
public class DocumentDto extends LinkedHashMap<String, Object> {
}
