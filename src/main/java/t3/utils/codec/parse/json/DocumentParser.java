package t3.utils.codec.parse.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import org.bson.BSONException;
import org.bson.BsonType;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonParseException;
import org.bson.json.JsonReader;

import app.utils.document.Document2;
import t3.utils.errors.ParseFailure;
import t3.utils.mongo.DocumentConverter;

/**
 * Parses documents written as the shell writes them (unquoted keys, single quotes, {@code ObjectId("...")},
 * {@code ISODate("...")}, {@code /regex/}, ...) into document trees.
 */
public class DocumentParser {

	/**
	 * Shared by every parse in this class.
	 */
	private static final DocumentCodec CODEC = new DocumentCodec();

	/**
	 * @param documentsOnly whether the text must hold a document; when false an empty text stands for an empty
	 *                      document (as in a query field)
	 * @throws ParseFailure when the text is not one document
	 */
	public Document2 parse(String text, boolean documentsOnly) throws ParseFailure {
		return DocumentConverter.convert(parseDocument(text, documentsOnly));
	}

	/**
	 * The document and the names of the script variables its values refer to. The shell's document syntax read
	 * here has no such references (a bare name in place of a value fails the parse), so the names are always none.
	 *
	 * @param allowReferences whether names of script variables may stand as values; this reader allows none
	 */
	public Pair<List<String>, Document2> parse(String text, boolean documentsOnly, boolean allowReferences)
			throws ParseFailure {
		// No references are ever collected, so the list is always empty whatever allowReferences
		// says.
		return new Pair<>(List.of(), parse(text, documentsOnly));
	}

	public Document2 parseJson(String text, boolean documentsOnly) throws ParseFailure {
		return parse(text, documentsOnly);
	}

	/**
	 * Checks that a text is one document.
	 */
	public void validate(String text, boolean documentsOnly) throws ParseFailure {
		parseDocument(text, documentsOnly);
	}

	/**
	 * Whether the text holds an array (starts with "[").
	 */
	public boolean isArray(String text) {
		// Leading whitespace is ignored and null is not an array. Only the first character is
		// checked, so a malformed array still goes on to parseList.
		return text != null && text.strip().startsWith("[");
	}

	/**
	 * Parses an array of documents.
	 *
	 * @param documentsOnly whether every element must be a document; when false, null elements are kept as null
	 */
	public List<Document2> parseList(String text, boolean documentsOnly) throws ParseFailure {
		// Counts the characters the reader takes, so a failure can point at where it stopped.
		CountingReader in = new CountingReader(text);
		List<Document2> documents = new ArrayList<>();
		try (JsonReader reader = new JsonReader(in)) {
			reader.readStartArray();
			// Inside an array, END_OF_DOCUMENT marks the closing bracket.
			for (BsonType type = reader.readBsonType(); type != BsonType.END_OF_DOCUMENT; type = reader.readBsonType()) {
				if (type == BsonType.DOCUMENT) {
					documents.add(DocumentConverter.convert(CODEC.decode(reader, DecoderContext.builder().build())));
				} else if (type == BsonType.NULL && !documentsOnly) {
					// The null value must be read, or the next readBsonType would find the reader
					// still on this element.
					reader.readNull();
					documents.add(null);
				} else {
					// The index counts the nulls kept before it, so it is the element's place in
					// the array.
					throw ParseFailure.at("Element " + documents.size() + " of the array is not a document", text,
							in.position());
				}
			}
			reader.readEndArray();
		} catch (JsonParseException | BSONException e) {
			throw ParseFailure.at(e.getMessage(), text, in.position());
		}
		// Text after what the reader consumed must be whitespace only.
		in.requireEnd();
		return documents;
	}

	private static Document parseDocument(String text, boolean documentsOnly) throws ParseFailure {
		// Blank text is an empty document unless a document is required. Null is reported as empty
		// text at offset 0.
		if (text == null || text.isBlank()) {
			if (documentsOnly) {
				throw ParseFailure.at("A document is expected", text == null ? "" : text, 0);
			}
			return new Document();
		}
		CountingReader in = new CountingReader(text);
		Document document;
		try (JsonReader reader = new JsonReader(in)) {
			// Decodes one document; anything after it is left for requireEnd.
			document = CODEC.decode(reader, DecoderContext.builder().build());
		} catch (JsonParseException | BSONException e) {
			throw ParseFailure.at(e.getMessage(), text, in.position());
		}
		in.requireEnd();
		return document;
	}

	/**
	 * Reads a text and knows how far it was read, to tell where parsing stopped.
	 */
	private static final class CountingReader extends Reader {
		private final String text;
		private final Reader in;
		private int read;

		CountingReader(String text) {
			this.text = text;
			this.in = new StringReader(text);
		}

		int position() {
			// Index of the last character read, kept within the text. Before any read it is 0, and
			// after 5 characters it is 4.
			return Math.max(0, Math.min(read, text.length()) - 1);
		}

		void requireEnd() throws ParseFailure {
			for (int i = read; i < text.length(); i++) {
				if (!Character.isWhitespace(text.charAt(i))) {
					throw ParseFailure.at("Unexpected text after the end", text, i);
				}
			}
		}

		@Override
		public int read(char[] buffer, int offset, int length) throws IOException {
			int n = in.read(buffer, offset, length);
			// At the end read returns -1, which must not lower the count.
			if (n > 0) {
				read += n;
			}
			return n;
		}

		@Override
		public void close() {
		}
	}
}
