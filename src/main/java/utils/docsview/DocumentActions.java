/*
 * Turns edits made in a document view into MongoDB writes. Most edit methods capture what they
 * need, run the write on the common fork-join pool, and only when it succeeds change the view's
 * model and notify the view on the UI thread; on failure they report the error and don't touch the
 * model. Most return true at once, before the write has run, so the value says nothing about the
 * outcome. The job methods further down return futures instead, and the copy and format methods
 * work on the model alone.
 */
package utils.docsview;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.Binary;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import app.utils.Formatter;
import app.utils.OutputMode;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.history.model.OperationOptions;
import t3.utils.codec.result.JobResult;
import t3.utils.connman.Connection;
import t3.utils.connman.ServerConnection;
import t3.utils.errors.ParseFailure;
import t3.utils.mongo.DocumentConverter;
import t3.utils.session.SessionContext;

/**
 * The database writes of one result view: each changes the view's documents on the server in the background and
 * reports back to the view on its UI thread.
 */
public class DocumentActions {

	/**
	 * Gets the error reports and the UI-thread work. Edit methods also take a view parameter, and
	 * that one is notified of changes.
	 */
	private final ResultsView view;
	private final Formatter formatter;
	private final SessionContext session;

	public DocumentActions(ResultsView view, Formatter formatter, SessionContext session) {
		this.view = view;
		this.formatter = formatter;
		this.session = session;
	}

	public boolean isReadOnly() {
		return view.isReadOnly();
	}

	public void copyDocuments() {
		view.copyDocuments();
	}

	private static DocumentWrites writes(Connection connection, String database, String collection) {
		// A new writer is made on each call; the cast requires a ServerConnection, otherwise it
		// throws ClassCastException inside the background task.
		return new DocumentWrites((ServerConnection) connection, database, collection);
	}

	private static MongoCollection<Document> collectionOf(Connection connection, String database, String collection) {
		return writes(connection, database, collection).getCollection();
	}

	private void failed(String message, Throwable error) {
		Logger.error(error, message);
		// String.valueOf keeps a null exception message from failing the report.
		view.showErrorAsync(message, String.valueOf(error.getMessage()), error);
	}

	private void ui(Runnable runnable) {
		view.asyncExecOnUiThread(runnable);
	}

	/**
	 * The documents a field change is applied to: the field's own document, those the query matches, or all.
	 */
	private static Bson scopeFilter(DocumentField field, UpdateScope scope, String query) {
		if (scope == UpdateScope.COLLECTION) {
			// An empty filter matches every document in the collection.
			return new Document();
		}
		if (scope == UpdateScope.QUERY) {
			// A blank or missing query widens the scope to the whole collection. A query that
			// isn't valid JSON makes Document.parse throw inside the task, so the write fails.
			return query == null || query.isBlank() ? new Document() : Document.parse(query);
		}
		return Filters.eq("_id", field.getDocumentId());
	}

	private static void updateScope(Connection connection, String database, String collection, DocumentField field,
			UpdateScope scope, String query, Bson update) {
		MongoCollection<Document> target = collectionOf(connection, database, collection);
		// A null scope is treated as the field's own document, and that case uses updateOne; wider
		// scopes use updateMany.
		if (scope == null || scope == UpdateScope.CURRENT_DOCUMENT) {
			target.updateOne(scopeFilter(field, UpdateScope.CURRENT_DOCUMENT, query), update);
		} else {
			target.updateMany(scopeFilter(field, scope, query), update);
		}
	}

	public boolean setValue(Connection connection, String database, String collection, ResultsView view,
			DocumentField field, FieldType type, Object value, Optional<OperationOptions> options) {
		// Captured before the write, so the failure handler gets the value shown before the edit.
		Object oldValue = field.getValue();
		CompletableFuture.runAsync(() -> writes(connection, database, collection).setValue(field, value)).whenComplete((r, e) -> ui(() -> {
			if (e != null) {
				view.onSetValueFailed(field, oldValue, e);
				return;
			}
			// The model changes only after the server has accepted the write.
			field.setType(type);
			field.setValue(value);
			view.onFieldChanged(field);
			view.stopBusy();
		}));
		return true;
	}

	/**
	 * Adds a field to the parent of {@code field} at {@code startPosition}; an existing field of that name is
	 * overwritten only when {@code overwrite} answers true for it.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean addValue(Connection connection, String database, String collection, ResultsView view,
			DocumentField field, List fields, int startPosition, DocumentField newField, UpdateScope scope, String query,
			Function overwrite, Optional<OperationOptions> options) {
		// A DocumentArray is itself the target object; any other field adds to its own parent.
		DocumentField parent = field instanceof DocumentArray ? field : field.getParent();
		if (parent instanceof DocumentArray && ((DocumentArray) parent).hasChild(newField.getName())) {
			DocumentField existing = null;
			// The loop keeps the last child with that name, and overwrite is asked about that one;
			// any answer other than Boolean.TRUE cancels the add with nothing written.
			for (Object child : parent.getChildren()) {
				if (newField.getName().equals(((DocumentField) child).getName())) {
					existing = (DocumentField) child;
				}
			}
			if (existing != null && !Boolean.TRUE.equals(overwrite.apply(existing))) {
				return false;
			}
		}
		// Top-level fields use the bare name and nested ones get the parent's dotted path: parent
		// address with name zip gives address.zip.
		String path = parent instanceof Document2 ? newField.getName() : parent.getPath() + "." + newField.getName();
		Object value = newField.getValue();
		// The parent, not the new field, decides the document for the current-document scope.
		CompletableFuture.runAsync(() -> updateScope(connection, database, collection, parent, scope, query, Updates.set(path, value)))
				.whenComplete((r, e) -> ui(() -> {
					if (e != null) {
						failed("Couldn't add field '" + path + "'", e);
						return;
					}
					// Only a DocumentArray parent gets the field in the model; the old field is
					// removed first, so the name doesn't appear twice.
					if (parent instanceof DocumentArray) {
						((DocumentArray) parent).removeField(newField.getName());
						((DocumentArray) parent).addChild(newField);
					}
					view.onFieldChanged(parent);
					view.stopBusy();
				}));
		return true;
	}

	public boolean renameField(Connection connection, String database, String collection, ResultsView view,
			DocumentField field, String newKey) {
		String oldKey = field.getName();
		CompletableFuture.runAsync(() -> writes(connection, database, collection).renameField(field, newKey)).whenComplete((r, e) -> ui(() -> {
			if (e != null) {
				view.onRenameFailed(field, oldKey, e);
				view.stopBusy();
				return;
			}
			field.setName(newKey);
			view.onFieldChanged(field);
			view.stopBusy();
		}));
		return true;
	}

	public boolean renameFieldAcross(Connection connection, String database, String collection, ResultsView view,
			DocumentField field, String query, String newName, UpdateScope scope, OperationOptions options) {
		String path = field.getPath();
		int dot = path.lastIndexOf('.');
		// $rename keeps the field at its level: path a.b.c with new name d becomes a.b.d, and a
		// top-level path becomes the bare new name.
		String target = dot < 0 ? newName : path.substring(0, dot + 1) + newName;
		String oldKey = field.getName();
		CompletableFuture.runAsync(() -> updateScope(connection, database, collection, field, scope, query, Updates.rename(path, target)))
				.whenComplete((r, e) -> ui(() -> {
					if (e != null) {
						view.onRenameFailed(field, oldKey, e);
						view.stopBusy();
						return;
					}
					field.setName(newName);
					view.onFieldChanged(field);
					view.stopBusy();
				}));
		return true;
	}

	/**
	 * Adds a field to an object; answers the field's name.
	 */
	public String addField(Connection connection, String database, String collection, ResultsView view,
			DocumentArray object, String query, FieldType type, String name, Object value, UpdateScope scope) {
		String path = object instanceof Document2 ? name : object.getPath() + "." + name;
		CompletableFuture.runAsync(() -> updateScope(connection, database, collection, object, scope, query, Updates.set(path, value)))
				.whenComplete((r, e) -> ui(() -> {
					if (e != null) {
						failed("Couldn't add field '" + path + "'", e);
						return;
					}
					object.removeField(name);
					object.addChild(new DocumentField(name, type, value));
					view.onFieldChanged(object);
					view.stopBusy();
				}));
		// Returns before the write has run; the name is known either way.
		return name;
	}

	public boolean addElement(Connection connection, String database, String collection, ResultsView view,
			ArrayNode array, FieldType type, Object value, OperationOptions options) {
		CompletableFuture.runAsync(() -> writes(connection, database, collection).addElement(array, value)).whenComplete((r, e) -> ui(() -> {
			if (e != null) {
				failed("Couldn't add element to '" + array.getPath() + "'", e);
				return;
			}
			// Named after the array's size before the add, which is the new element's index: an
			// array of 3 elements gets element 3.
			array.addElement(new DocumentField(String.valueOf(array.size()), type, value));
			view.onFieldChanged(array);
			view.stopBusy();
		}));
		return true;
	}

	/**
	 * Removes the element named by its index from an array.
	 */
	public boolean removeElement(Connection connection, String database, String collection, ResultsView view,
			ArrayNode array, String name, OperationOptions options) {
		// A name that isn't a number throws NumberFormatException here, before any write is
		// started.
		int index = Integer.parseInt(name);
		CompletableFuture.runAsync(() -> writes(connection, database, collection).removeElement(array, index)).whenComplete((r, e) -> ui(() -> {
			if (e != null) {
				failed("Couldn't remove element " + name + " from '" + array.getPath() + "'", e);
				return;
			}
			array.removeElement(index);
			array.reindex();
			view.fireChange(array, ChangeEvent.ELEMENT_REMOVED);
			view.stopBusy();
		}));
		return true;
	}

	/**
	 * Removes the first or the last element of an array.
	 */
	public boolean removeEndElement(Connection connection, String database, String collection, ResultsView view,
			ArrayNode array, boolean last, String name, OperationOptions options) {
		// The index comes from the model's size before the write; $pop then drops the stored last
		// or first element.
		int index = last ? array.size() - 1 : 0;
		Bson update = last ? Updates.popLast(array.getPath()) : Updates.popFirst(array.getPath());
		CompletableFuture.runAsync(() -> collectionOf(connection, database, collection).updateOne(Filters.eq("_id", array.getDocumentId()), update))
				.whenComplete((r, e) -> ui(() -> {
					if (e != null) {
						failed("Couldn't remove element " + name + " from '" + array.getPath() + "'", e);
						return;
					}
					array.removeElement(index);
					array.reindex();
					view.fireChange(array, ChangeEvent.ELEMENT_REMOVED);
					view.stopBusy();
				}));
		return true;
	}

	/**
	 * Removes a field from its document, or with a query from every document the query matches (skip and limit
	 * when positive). A null query means the field's own document.
	 */
	public boolean removeField(Connection connection, String database, String collection, ResultsView view,
			DocumentField field, String query, int limit, int skip, OperationOptions options) {
		String path = field.getPath();
		CompletableFuture.runAsync(() -> {
			MongoCollection<Document> target = collectionOf(connection, database, collection);
			if (query == null) {
				target.updateOne(Filters.eq("_id", field.getDocumentId()), Updates.unset(path));
			} else if (limit > 0 || skip > 0) {
				List<Object> ids = new ArrayList<>();
				var found = target.find(Document.parse(query)).projection(new Document("_id", 1)).skip(skip).limit(limit);
				for (Document d : found) {
					ids.add(d.get("_id"));
				}
				target.updateMany(Filters.in("_id", ids), Updates.unset(path));
			} else {
				target.updateMany(Document.parse(query), Updates.unset(path));
			}
		}).whenComplete((r, e) -> ui(() -> {
			if (e != null) {
				failed("Couldn't remove field '" + path + "'", e);
				return;
			}
			view.onFieldRemoved(field);
			// Removals by query also ask the view to refresh, since documents other than the one
			// shown may have changed.
			if (query != null) {
				view.onOperationFinishedWithRefresh("Remove Field", "Field '" + path + "' removed.", true);
			}
			view.stopBusy();
		}));
		return true;
	}

	/**
	 * Sets a value, in the field's document or in every document of the scope; with {@code convert} the new type
	 * comes from converting the existing values on the server.
	 */
	public boolean editValue(Connection connection, String database, String collection, ResultsView view,
			DocumentField field, String query, Object value, UpdateScope scope, boolean convert, FieldType type,
			OperationOptions options) {
		Object oldValue = field.getValue();
		String path = field.getPath();
		CompletableFuture.runAsync(() -> {
			// Conversion runs only for a wider scope; the field's own document takes value as
			// given.
			if (convert && scope != null && scope != UpdateScope.CURRENT_DOCUMENT) {
				MongoCollection<Document> target = collectionOf(connection, database, collection);
				// Matches the scope's documents that have the field and projects each one's value
				// converted by $convert to the type's id, then writes each result back one
				// document at a time.
				for (Document d : target.aggregate(List.of(Aggregates.match(Filters.and(scopeFilter(field, scope, query), Filters.exists(path))),
						Aggregates.project(new Document("v", new Document("$convert", new Document("input", "$" + path).append("to", type.getMongoTypeId()))))))) {
					target.updateOne(Filters.eq("_id", d.get("_id")), Updates.set(path, d.get("v")));
				}
			} else {
				updateScope(connection, database, collection, field, scope, query, Updates.set(path, value));
			}
		})
				.whenComplete((r, e) -> ui(() -> {
					if (e != null) {
						view.onSetValueFailed(field, oldValue, e);
						return;
					}
					// The shown field gets value and type in both branches, even when the server
					// converted the other documents' values.
					field.setType(type);
					field.setValue(value);
					view.onFieldChanged(field);
					if (scope != null && scope != UpdateScope.CURRENT_DOCUMENT) {
						view.onOperationFinishedWithRefresh("Edit Value", "Value of '" + path + "' set.", true);
					}
					view.stopBusy();
				}));
		return true;
	}

	/**
	 * Inserts a document; {@code done} gets the error or the inserted document as the server has it.
	 */
	public boolean insertDocument(Connection connection, String database, String collection, Document2 document,
			BiConsumer<Throwable, Document2> done) {
		CompletableFuture.supplyAsync(() -> {
			// The driver adds an _id when the document has none, so the document converted back
			// carries it. done is not routed through the UI thread, and it gets the error first.
			Document d = DocumentConverter.convert(document);
			collectionOf(connection, database, collection).insertOne(d);
			return DocumentConverter.convert(d);
		}).whenComplete((inserted, e) -> done.accept(e, inserted));
		return true;
	}

	/**
	 * Reloads one document into the view; null when the document has no _id.
	 */
	public ResultSet refreshDocument(Connection connection, String database, String collection, Document2 document,
			ResultsView view) {
		Object id = document.getDocumentId();
		// Without an _id the document can't be found again, so no task is started.
		if (id == null) {
			return null;
		}
		// The task is registered with the session while the fetch runs, and it is marked finished
		// on the UI thread before the result is handled.
		ResultSet task = new ResultSet(null);
		session.register(task, CompletableFuture.supplyAsync(() -> writes(connection, database, collection).fetch(id)).whenComplete((fresh, e) -> ui(() -> {
			session.finished(task);
			if (e != null) {
				failed("Couldn't refresh document", e);
				return;
			}
			// A null result leaves the view's document as it was.
			if (fresh != null) {
				view.onDocumentReplaced(document, fresh);
			}
			view.stopBusy();
		})));
		return task;
	}

	public ResultSet fetchDocument(Connection connection, String database, String collection, Object id,
			ResultsView view, BiConsumer<Document2, Throwable> done) {
		ResultSet task = new ResultSet(null);
		session.register(task, CompletableFuture.supplyAsync(() -> writes(connection, database, collection).fetch(id))
				.whenComplete((fetched, e) -> ui(() -> {
					session.finished(task);
					// done gets the document first and the error second, the reverse of
					// insertDocument's callback.
					done.accept(fetched, e);
				})));
		return task;
	}

	/**
	 * Replaces a document with the edited JSON; fields the projection left out are kept. {@code documents[0]}
	 * holds the document as stored when {@code done} runs.
	 */
	public boolean updateDocument(Connection connection, String database, String collection, ResultsView view,
			Document2 document, String json, Document projection, Consumer<Throwable> done, Document2[] documents,
			OperationOptions options) throws ParseFailure {
		// Invalid JSON throws ParseFailure to the caller before anything is started.
		DocumentWrites.validateJson(json, true);
		Object id = document.getDocumentId();
		Document replacement = Document.parse(json);
		CompletableFuture.runAsync(() -> {
			MongoCollection<Document> target = collectionOf(connection, database, collection);
			// The edited JSON can't change the id: the original _id is always put back.
			replacement.put("_id", id);
			if (projection != null && !projection.isEmpty()) {
				Document stored = target.find(Filters.eq("_id", id)).first();
				if (stored != null) {
					for (Map.Entry<String, Object> entry : stored.entrySet()) {
						if (!isProjected(projection, entry.getKey())) {
							// Fields the view didn't show are copied from the stored document
							// unless the JSON already has them; a shown field that was deleted in
							// the editor stays deleted.
							replacement.putIfAbsent(entry.getKey(), entry.getValue());
						}
					}
				}
			}
			target.replaceOne(Filters.eq("_id", id), replacement);
			// Read back on the worker thread, so documents[0] is set before done runs on the UI
			// thread.
			documents[0] = writes(connection, database, collection).fetch(id);
		}).whenComplete((r, e) -> ui(() -> done.accept(e)));
		return true;
	}

	private static boolean isProjected(Document projection, String key) {
		// Inclusive when any entry other than _id is non-zero. For {name: 1}, name is projected
		// and age isn't. For {secret: 0}, secret isn't projected and every other key is.
		boolean inclusive = projection.entrySet().stream()
				.anyMatch(e -> !"_id".equals(e.getKey()) && !Integer.valueOf(0).equals(toInt(e.getValue())));
		Object v = projection.get(key);
		return inclusive ? v != null && toInt(v) != 0 : v == null || toInt(v) != 0;
	}

	private static int toInt(Object v) {
		// Numbers count by their int value and false as 0; any other value, true included, counts
		// as 1.
		return v instanceof Number ? ((Number) v).intValue() : Boolean.FALSE.equals(v) ? 0 : 1;
	}

	public CompletableFuture<JobResult<Long>> deleteDocument(Connection connection, String database, String collection,
			Document filter) {
		return CompletableFuture.supplyAsync(() -> {
			// Runtime exceptions become a failed JobResult, so the future itself completes
			// normally.
			try {
				return JobResult.success(collectionOf(connection, database, collection).deleteOne(filter).getDeletedCount());
			} catch (RuntimeException e) {
				return JobResult.failure(e);
			}
		});
	}

	public CompletableFuture<UpdateResult> updateDocuments(Connection connection, String database, String collection,
			Document query, Document update, boolean multi, boolean upsert, boolean caseSensitive) {
		// The query and the update are passed on as JSON text.
		return CompletableFuture.supplyAsync(() -> writes(connection, database, collection)
				.updateDocuments(query.toJson(), update.toJson(), multi, upsert));
	}

	public CompletableFuture<DeleteResult> deleteDocuments(Connection connection, String database, String collection,
			Document query) {
		// Unlike deleteDocument, a failure here completes the future exceptionally.
		return CompletableFuture.supplyAsync(() -> collectionOf(connection, database, collection).deleteMany(query));
	}

	/**
	 * Sorts a selection into whole documents and, per document, the fields and the array element indices to
	 * remove, counting both into {@code summary}.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void collectSelection(List items, LinkedHashSet docs, LinkedHashMap elements, ChangeSummary summary) {
		// Whole documents are collected in a first pass, so in the second pass a selected field of
		// a selected document is skipped, whatever the order of the items.
		for (Object item : items) {
			if (item instanceof Document2) {
				docs.add(item);
				summary.fullDocuments++;
			}
		}
		for (Object item : items) {
			if (item instanceof Document2 || !(item instanceof DocumentField)) {
				continue;
			}
			DocumentField field = (DocumentField) item;
			Document2 root = field.getRoot();
			if (docs.contains(root)) {
				continue;
			}
			// Per document: the fields to unset, and per array the indices of the elements to
			// drop, kept sorted. documentCount counts only documents with such partial removals.
			Pair<List<DocumentField>, Map<ArrayNode, List<Integer>>> pair = (Pair) elements.get(root);
			if (pair == null) {
				pair = new Pair<>(new ArrayList<>(), new LinkedHashMap<>());
				elements.put(root, pair);
				summary.documentCount++;
			}
			if (field.isChildOfArray()) {
				ArrayNode array = (ArrayNode) field.getParent();
				List<Integer> indices = pair.getSecond().computeIfAbsent(array, a -> new ArrayList<>());
				// indexOf finds the element by equals among the array's elements.
				indices.add(array.getElements().indexOf(field));
				indices.sort(null);
			} else {
				pair.getFirst().add(field);
			}
			summary.fieldCount++;
		}
	}

	/**
	 * Deletes the selected documents, or removes the selected fields and elements from theirs.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public CompletableFuture<JobResult<Long>> removeSelection(Connection connection, String database,
			String collection, LinkedHashSet docs, LinkedHashMap elements) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				DocumentWrites writes = writes(connection, database, collection);
				// The count is the deleted documents plus one for each document that has fields or
				// elements removed.
				long count = docs.isEmpty() ? 0 : writes.delete(new ArrayList<>((Collection<Document2>) docs));
				for (Map.Entry<Document2, Pair<List<DocumentField>, Map<ArrayNode, List<Integer>>>> entry
						: ((Map<Document2, Pair<List<DocumentField>, Map<ArrayNode, List<Integer>>>>) elements).entrySet()) {
					Object id = entry.getKey().getDocumentId();
					List<Bson> updates = new ArrayList<>();
					for (DocumentField field : entry.getValue().getFirst()) {
						updates.add(Updates.unset(field.getPath()));
					}
					for (Map.Entry<ArrayNode, List<Integer>> array : entry.getValue().getSecond().entrySet()) {
						List<Object> values = new ArrayList<>(DocumentConverter.toList(array.getKey()));
						List<Integer> indices = array.getValue();
						// Removed from the highest index down, so earlier removals don't shift
						// later ones: indices 1 and 3 of [a, b, c, d] leave [a, c]. The int cast
						// picks removal by index, not by value.
						for (int i = indices.size() - 1; i >= 0; i--) {
							values.remove((int) indices.get(i));
						}
						// The whole array is written back with $set rather than removed element by
						// element.
						updates.add(Updates.set(array.getKey().getPath(), values));
					}
					// All unsets and array sets of one document go in a single update.
					writes.getCollection().updateOne(Filters.eq("_id", id), Updates.combine(updates));
					count++;
				}
				return JobResult.success(count);
			} catch (RuntimeException e) {
				return JobResult.failure(e);
			}
		});
	}

	public void exportBinary(DocumentField field, File file, Consumer<Exception> onError, Runnable onDone) {
		CompletableFuture.runAsync(() -> {
			try {
				// A value that isn't Binary fails the cast and goes to onError; both callbacks run
				// on the worker thread.
				Files.write(file.toPath(), ((Binary) field.getValue()).getData());
				onDone.run();
			} catch (Exception e) {
				onError.accept(e);
			}
		});
	}

	/**
	 * Stores a file's bytes as the field's value, keeping the field's binary subtype.
	 */
	public void importBinary(Connection connection, String database, String collection, ResultsView view,
			DocumentField field, File file, Consumer<Exception> onError) {
		Object oldValue = field.getValue();
		CompletableFuture.runAsync(() -> {
			try {
				// Subtype 0 when the old value wasn't Binary.
				byte subType = oldValue instanceof Binary ? ((Binary) oldValue).getType() : 0;
				Binary value = new Binary(subType, Files.readAllBytes(file.toPath()));
				writes(connection, database, collection).setValue(field, value);
				// Only the model change goes to the UI thread; onError runs on the worker thread.
				ui(() -> {
					field.setValue(value);
					view.onFieldChanged(field);
				});
			} catch (Exception e) {
				onError.accept(e);
			}
		});
	}

	public String copyField(DocumentField field, CopyMode mode) {
		switch (mode) {
		case VALUE_AS_TEXT:
			return formatter.format(field);
		case VALUE:
			return formatter.formatField(field);
		case PATH:
			return field.getPath();
		default:
			// Any other mode copies the field as "path": value.
			return format(field, OutputMode.FIELD_WITH_FULL_PATHNAME);
		}
	}

	@SuppressWarnings("rawtypes")
	public String copyFields(List fields) {
		StringBuilder sb = new StringBuilder();
		for (Object field : fields) {
			if (sb.length() > 0) {
				sb.append(System.lineSeparator());
			}
			// Documents are copied whole and fields with their full path; entries are separated by
			// the platform's line separator.
			sb.append(field instanceof Document2 ? format((Document2) field, OutputMode.NONE)
					: format((DocumentField) field, OutputMode.FIELD_WITH_FULL_PATHNAME));
		}
		return sb.toString();
	}

	/**
	 * A field as text: its whole value, its value alone, or {@code "path": value}.
	 */
	public String format(DocumentField field, OutputMode mode) {
		if (mode == OutputMode.FIELD_WITH_FULL_PATHNAME) {
			return "\"" + field.getPath() + "\": " + formatter.formatField(field);
		}
		return formatter.formatField(field);
	}

	public boolean validateJson(String json, boolean documentsOnly) throws ParseFailure {
		DocumentWrites.validateJson(json, documentsOnly);
		return true;
	}

	/**
	 * The driver documents of a list of view documents.
	 */
	@SuppressWarnings("rawtypes")
	public static List<Document> toDocuments(List documents) {
		List<Document> result = new ArrayList<>();
		for (Object document : documents) {
			// Every element must be a Document2, otherwise the cast throws.
			result.add(DocumentConverter.convert((Document2) document));
		}
		return result;
	}
}
