/*
 * Checks that stepping from the column view of two documents into an embedded object of one of
 * them gives that object's columns. It also checks that reload keeps the step, along with its
 * label and path.
 */
package app.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.docsview.tableview.TableRow;
import t3.utils.mongo.DocumentConverter;

class TableViewNodeTest {

	@Test
	void steppingIntoAnEmbeddedObjectByValueIsReplayedOnReload() {
		Document2 first = DocumentConverter.convert(new Document("_id", 1).append("a", new Document("b", 2)));
		Document2 second = DocumentConverter.convert(new Document("_id", 2).append("a", new Document("b", 3)));
		TableViewNode root = TableViewNode.forElements(List.of(first, second));
		assertEquals(List.of("_id", "a"), names(root));

		// The field comes from the first document, so the step follows that document's value of
		// "a".
		DocumentField embedded = first.getChildren().stream().filter(f -> f.getName().equals("a")).findFirst().get();
		TableViewNode node = root.withDocField(embedded);
		assertEquals("{selected doc} a", node.getLabel());
		assertEquals(List.of("b"), names(node));

		TableViewNode reloaded = node.reload();
		assertEquals("{selected doc} a", reloaded.getLabel());
		// The path text joins the root label and the step label, each followed by ">".
		assertEquals(root.getLabel() + ">{selected doc} a>", reloaded.getPathText());
	}

	private static List<String> names(TableViewNode node) {
		return node.getColumns().stream().map(TableRow::getName).collect(Collectors.toList());
	}
}
