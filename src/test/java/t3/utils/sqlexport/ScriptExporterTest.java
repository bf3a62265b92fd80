/*
 * Builds a SQL mapping from sample documents, runs the script exporter over them, and checks the
 * SQL text it writes and the counts it keeps. Each test uses the same call order: populate the
 * mapping, create the exporter on a file path, call export, call exportDocument once per document,
 * then close, and only after that read the script. The first test checks quoting, a generated key
 * and a child table for an array under PostgreSQL. The second makes a document field the primary
 * key and checks that child rows refer to it.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.DocumentSqlExport;
import app.utils.document.Document2;
import app.veltavio.SqlFormat;
import t3.utils.mongo.DocumentConverter;
import t3.utils.sqlexport.mongomappings.AutomaticMapping;
import t3.utils.sqlexport.mongomappings.DropOption;
import t3.utils.sqlexport.mongomappings.MappingContext;
import t3.utils.sqlexport.mongomappings.MappingNode;
import t3.utils.sqlexport.mongomappings.ReferenceMapping;
import t3.utils.sqlexport.mongomappings.SourceCollection;
import t3.utils.sqlexport.mongomappings.TableMapping;
import t3.utils.schema.AbstractSchemaScanner;

class ScriptExporterTest {

	@TempDir
	Path dir;

	@Test
	void writesTablesAndRowsOfDocumentsAndTheirArraysToAScript() throws Exception {
		Document2 first = DocumentConverter.convert(new Document("_id", 1).append("name", "O'Brien")
				.append("address", new Document("city", "Cork")).append("tags", List.of("a", "b")));
		Document2 second = DocumentConverter.convert(new Document("_id", 2).append("name", "Ann")
				.append("address", new Document("city", "Bray")).append("tags", List.of("c")));
		// The schema is merged from both documents, so the mapping has a people table with the
		// nested city as an address_city column, plus a separate people_tags table for the array.
		TableMapping mapping = new TableMapping(DocumentSqlExport.exportWithOptions("people",
				AbstractSchemaScanner.merge(List.of(first, second), false), true, false, false), "people");
		mapping.populate(new MappingContext());
		// The dialect is chosen after populate and before the exporter is built, and the expected
		// text uses PostgreSQL double quotes, TEXT and BIGINT.
		mapping.getSqlSettings().getTypeSettings().setSqlFormat(SqlFormat.POSTGRE);
		// The out folder does not exist yet under the temporary directory, so the script can only
		// be read back if the exporter creates missing parent folders.
		File script = dir.resolve("out/people.sql").toFile();

		ScriptExporter exporter = new ScriptExporter(script.getPath(),
				new SourceCollection(mapping, DropOption.DROP), null, true, Map.of());
		exporter.export();
		exporter.exportDocument(first, null);
		exporter.exportDocument(second, null);
		exporter.close();

		String sql = Files.readString(script.toPath());
		assertTrue(sql.contains("DROP TABLE IF EXISTS \"people_tags\";"), sql);
		assertTrue(sql.contains("CREATE TABLE \"people\" (\n  \"ID\" BIGINT NOT NULL,\n  \"_id\" INTEGER,\n  \"name\" TEXT,\n  \"address_city\" TEXT,\n  PRIMARY KEY (\"ID\")\n);"), sql);
		assertTrue(sql.contains("FOREIGN KEY (\"people_ID\") REFERENCES \"people\" (\"ID\")"), sql);
		// The generated ID is 1 for the first document written, and the single quote in O'Brien is
		// doubled inside the SQL literal.
		assertTrue(sql.contains("INSERT INTO \"people\" (\"ID\", \"_id\", \"name\", \"address_city\") VALUES (1, 1, 'O''Brien', 'Cork');"), sql);
		// Child rows carry the parent's generated ID as people_ID plus the element's zero-based
		// position: 'b' is the second element of ["a","b"], so its INDEX is 1.
		assertTrue(sql.contains("INSERT INTO \"people_tags\" (\"people_ID\", \"value\", \"INDEX\") VALUES (1, 'b', 1);"), sql);
		assertTrue(sql.contains("INSERT INTO \"people_tags\" (\"people_ID\", \"value\", \"INDEX\") VALUES (2, 'c', 0);"), sql);
		assertEquals(2, exporter.getStats().getDocumentCount());
		// Five rows in all: one per document in people (2), plus one per tag in people_tags (2 for
		// the first document and 1 for the second).
		assertEquals(5, exporter.getStats().getRowCount());
	}

	@Test
	void referencePrimaryKeyMakesTheFieldTheKeyUntilTheFieldIsRemoved() throws Exception {
		Document2 doc = DocumentConverter.convert(new Document("_id", "k1").append("tags", List.of("a")));
		TableMapping mapping = new TableMapping(DocumentSqlExport.exportWithOptions("items",
				AbstractSchemaScanner.merge(List.of(doc), false), true, false, false), "items");
		mapping.populate(new MappingContext());
		MappingNode id = mapping.getChildByName("_id");
		// Replacing the automatic key with a reference to the _id node makes _id the table key, so
		// no ID column is expected.
		mapping.setPrimaryKey(new ReferenceMapping("_id", id));
		File script = dir.resolve("items.sql").toFile();

		// No SQL format is set here, and the expected script uses backtick quoting and
		// VARCHAR(255) for the string _id.
		ScriptExporter exporter = new ScriptExporter(script.getPath(), new SourceCollection(mapping, DropOption.NO_DROP), null, true, Map.of());
		exporter.export();
		exporter.exportDocument(doc, null);
		exporter.close();

		String sql = Files.readString(script.toPath());
		assertTrue(sql.contains("CREATE TABLE `items` (\n  `_id` VARCHAR(255) NOT NULL,\n  PRIMARY KEY (`_id`)\n);"), sql);
		assertTrue(sql.contains("INSERT INTO `items` (`_id`) VALUES ('k1');"), sql);
		// The foreign key column joins the table name and the key column with an underscore:
		// "items" + "_" + "_id" gives items__id, just as "people" + "_" + "ID" gave people_ID.
		assertTrue(sql.contains("INSERT INTO `items_tags` (`items__id`, `value`, `INDEX`) VALUES ('k1', 'a', 0);"), sql);
		// Once the referenced field is removed, the mapping falls back to an automatic primary
		// key.
		mapping.removeChild(id);
		assertTrue(mapping.getPrimaryKey() instanceof AutomaticMapping);
	}
}
