/*
 * Java side of a JavaScript language service running in the GraalVM context of the shared
 * TypeScriptEngine. File text is kept in the engine's virtual file system, and the service is told
 * only the path. Queries run through the engine's evaluate or execute, call a member of the
 * service object, and turn the returned polyglot values into Java objects: diagnostics, completion
 * info, entry details, and formatted text with a mapped cursor position. One instance is cached
 * and rebuilt once the engine holds a different context.
 */
package t3.utils.typescript;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.proxy.ProxyObject;

public class LanguageServiceClient {
	/**
	 * Cached instance; getInstance replaces it once isStale reports a new engine context.
	 */
	private static LanguageServiceClient instance;
	final TypeScriptEngine engine;
	private final Context context;
	/**
	 * Object returned by createLanguageServiceAccess(); every call looks up a member on it by
	 * name.
	 */
	private final Value service;

	private LanguageServiceClient() throws EngineException {
		engine = TypeScriptEngine.getInstance();
		context = engine.context;
		service = this.createService();
	}

	public static LanguageServiceClient getInstance() throws EngineException {
		// A new client also creates a new service object in the current context.
		if ((instance == null) || instance.isStale()) {
			instance = new LanguageServiceClient();
		}
		return instance;
	}

	private Value createService() throws EngineException {
		return (Value) engine.evaluate(() -> {
			return context.eval("js", "createLanguageServiceAccess()");
		});
	}

	/**
	 * True when the context captured at construction no longer equals the engine's current one.
	 */
	private boolean isStale() {
		return !engine.context.equals(context);
	}

	/**
	 * The JavaScript call receives only the path, so the source is stored in the virtual file
	 * system before it runs; updateFile follows the same order.
	 */
	public void addFile(String path, String source) throws EngineException {
		engine.getVirtualFileSystem().putValue(path, source);
		engine.execute(() -> {
			invokeVoid("addFile", path);
		});
	}

	public void removeFile(String path) throws EngineException {
		engine.getVirtualFileSystem().removeKey(path);
		engine.execute(() -> {
			invokeVoid("removeFile", path);
		});
	}

	public void updateFile(String path, String source) throws EngineException {
		engine.getVirtualFileSystem().putValue(path, source);
		engine.execute(() -> {
			invokeVoid("updateFile", path);
		});
	}

	public List getCompilerOptionsDiagnostics() throws EngineException {
		return (List) engine.evaluate(() -> {
			return toDiagnostics(invoke("getCompilerOptionsDiagnostics"));
		});
	}

	public List getSyntacticDiagnostics(String path) throws EngineException {
		return (List) engine.evaluate(() -> {
			return toDiagnostics(invoke("getSyntacticDiagnostics", path));
		});
	}

	public List getSemanticDiagnostics(String path) throws EngineException {
		return (List) engine.evaluate(() -> {
			return toDiagnostics(invoke("getSemanticDiagnostics", path));
		});
	}

	public CompletionInfo getCompletionsAtPosition(String path, int position) throws EngineException {
		return (CompletionInfo) engine.evaluate(() -> {
			return toCompletionInfo(invoke("getCompletionsAtPosition", path, position));
		});
	}

	/**
	 * Results are keyed by entry name. Null elements are skipped, and when names repeat the later
	 * element wins.
	 */
	public Map getAllCompletionEntryDetails(String path, int position, List names) throws EngineException {
		return (Map) engine.evaluate(() -> {
			Map details = new HashMap();

			Value result = invoke("getAllCompletionEntryDetails", path, position, names);
			if (result.hasArrayElements()) {
				for (int i = 0; i < result.getArraySize(); i++) {
					CompletionEntryDetails detail = toEntryDetails(result.getArrayElement(i));
					if (null != detail) {
						details.put(detail.getName(), detail);
					}
				}
			}

			return details;
		});
	}

	/**
	 * Formats the whole document and returns the formatted text together with the
	 * position mapped into it.
	 */
	public Pair getFormattingEdits(String path, int position, int tabSize) throws EngineException {
		return (Pair) engine.evaluate(() -> {
			// Keys use the TypeScript formatting setting names; the indent equals the tab size and
			// tabs are turned into spaces.
			HashMap opts = new HashMap();
			opts.put("tabSize", tabSize);
			opts.put("indentSize", tabSize);
			opts.put("convertTabsToSpaces", true);
			// Line breaks use the platform separator, so output on Windows gets CR LF.
			opts.put("newLineCharacter", System.lineSeparator());
			opts.put("insertSpaceAfterConstructor", false);
			opts.put("insertSpaceAfterFunctionKeywordForAnonymousFunctions", true);
			opts.put("insertSpaceAfterKeywordsInControlFlowStatements", true);
			opts.put("insertSpaceAfterOpeningAndBeforeClosingJsxExpressionBraces", false);
			opts.put("insertSpaceAfterCommaDelimiter", true);
			opts.put("insertSpaceAfterSemicolonInForStatements", true);
			opts.put("insertSpaceAfterOpeningAndBeforeClosingNonemptyBrackets", false);
			opts.put("insertSpaceAfterOpeningAndBeforeClosingNonemptyParenthesis", false);
			opts.put("insertSpaceAfterOpeningAndBeforeClosingTemplateStringBraces", false);
			opts.put("insertSpaceBeforeAndAfterBinaryOperators", true);
			opts.put("insertSpaceBeforeFunctionParenthesis", false);
			opts.put("placeOpenBraceOnNewLineForControlBlocks", false);
			opts.put("placeOpenBraceOnNewLineForFunctions", false);

			// The current text is read from the virtual file system, so the path must have been
			// added first. The service only returns edits, which are applied here.
			return this.applyTextEdits(engine.virtualFileSystem.getValue(path), position, invoke("getFormattingEditsForDocument", path, ProxyObject.fromMap(opts)));
		});
	}

	public void dispose() throws EngineException {
		engine.execute(() -> {
			invokeVoid("dispose");
		});
	}

	/**
	 * Enters the context for the call and leaves it in finally, so an exception from JavaScript
	 * still leaves the context.
	 */
	private void invokeVoid(String name, Object... args) {
		engine.context.enter();
		try {
			service.getMember(name).executeVoid(args);
		} finally {
			engine.context.leave();
		}
	}

	private Value invoke(String name, Object... args) {
		engine.context.enter();
		try {
			return service.getMember(name).execute(args);
		} finally {
			engine.context.leave();
		}
	}

	/**
	 * A non-array reply gives an empty list, and each null element becomes a null entry.
	 */
	private List toDiagnostics(Value diagnostics) {
		List result = new LinkedList();

		if (diagnostics.hasArrayElements()) {
			for (int i = 0; i < diagnostics.getArraySize(); i++) {
				result.add(toDiagnostic(diagnostics.getArrayElement(i)));
			}
		}

		return result;
	}

	private Diagnostic toDiagnostic(Value diagnostic) {
		Diagnostic result = null;

		if (!diagnostic.isNull()) {
			// Only indexes from 1 up to the last enum constant are mapped, and 0 or anything out
			// of range leaves the category null. For example, with four constants, id 2 gives the
			// third and id 4 gives null.
			Number categoryId = (Number) diagnostic.getMember("category").asInt();
			DiagnosticCategory category = null;
			DiagnosticCategory[] categories = DiagnosticCategory.values();

			if (categoryId.intValue() > 0 && categoryId.intValue() < categories.length) {
				category = categories[categoryId.intValue()];
			}

			// Start and length default to 0 when the service gives no number.
			int start = 0;
			Value startValue = diagnostic.getMember("start");
			if (startValue.isNumber()) {
				start = startValue.asInt();
			}

			int length = 0;
			Value lengthValue = diagnostic.getMember("length");
			if (lengthValue.isNumber()) {
				length = lengthValue.asInt();
			}

			String message = diagnostic.getMember("messageText").asString();
			result = new Diagnostic(category, start, length, message);
		}

		return result;
	}

	private CompletionInfo toCompletionInfo(Value completions) {
		// A null reply yields an empty result with every flag false.
		if (!completions.isNull()) {

			boolean globalCompletion = completions.getMember("isGlobalCompletion").asBoolean();
			boolean memberCompletion = completions.getMember("isMemberCompletion").asBoolean();
			boolean newIdentifierLocation = completions.getMember("isNewIdentifierLocation").asBoolean();

			Value entriesValue = completions.getMember("entries");
			List entries = new LinkedList();
			if (entriesValue.hasArrayElements()) {
				for (int i = 0; i < entriesValue.getArraySize(); i++) {
					entries.add(toCompletionEntry(entriesValue.getArrayElement(i)));
				}
			}

			return new CompletionInfo(globalCompletion, memberCompletion, newIdentifierLocation, entries);
		} else {
			return new CompletionInfo(false, false, false, Collections.emptyList());
		}
	}

	private DisplayPart toDisplayPart(Value displayPart) {
		DisplayPart result = null;

		if (!displayPart.isNull()) {
			String text = asNullableString(displayPart.getMember("text"));
			String kind = asNullableString(displayPart.getMember("kind"));
			result = new DisplayPart(text, kind);
		}

		return result;
	}

	/**
	 * Never returns null: a non-array value gives an empty array, while null elements stay null
	 * inside it.
	 */
	private DisplayPart[] toDisplayParts(Value displayParts) {
		if (displayParts.hasArrayElements()) {
			List results = new ArrayList((int) displayParts.getArraySize());
			for (int i = 0; i < displayParts.getArraySize(); i++) {
				results.add(toDisplayPart(displayParts.getArrayElement(i)));
			}
			return (DisplayPart[]) results.toArray(i -> new DisplayPart[i]);
		}

		return new DisplayPart[0];
	}

	private CompletionEntryDetails toEntryDetails(Value result) {
		// A null reply is returned as null, and getAllCompletionEntryDetails skips it.
		if (result.isNull()) {
			return null;
		}

		String name = asNullableString(result.getMember("name"));
		String kind = asNullableString(result.getMember("kind"));
		String kindModifiers = asNullableString(result.getMember("kindModifiers"));
		DisplayPart[] displayParts = toDisplayParts(result.getMember("displayParts"));
		DisplayPart[] documentation = toDisplayParts(result.getMember("documentation"));

		return new CompletionEntryDetails(name, kind, kindModifiers, displayParts, documentation);
	}

	/**
	 * Anything that is not a JavaScript string, including null and numbers, becomes null.
	 */
	private String asNullableString(Value v) {
		String result = null;

		if (v.isString()) {
			result = v.asString();
		}

		return result;
	}

	private CompletionEntry toCompletionEntry(Value entry) {
		CompletionEntry result = null;

		if (!entry.isNull()) {
			String name = asNullableString(entry.getMember("name"));
			String kind = asNullableString(entry.getMember("kind"));
			String kindModifiers = asNullableString(entry.getMember("kindModifiers"));
			result = new CompletionEntry(name, kind, kindModifiers);
		}

		return result;
	}

	/**
	 * Applies the text edits to the original contents and maps the old position
	 * into the edited text.
	 */
	private Pair applyTextEdits(String originalContents, int oldPosition, Value textEdits) {
		// Edits are taken in array order and must be sorted by start without overlap, because
		// copyIndex only moves forward. Untouched text before each edit is copied, then the edit's
		// newText replaces its span.
		int copyIndex = 0;
		int position = oldPosition;
		StringBuilder sb = new StringBuilder();

		if (textEdits.hasArrayElements()) {
			List edits = new ArrayList();

			for (int i = 0; i < textEdits.getArraySize(); i++) {
				edits.add(textEdits.getArrayElement(i));
			}

			for (Value edit : (List<Value>) edits) {
				Value span = edit.getMember("span");
				int start = span.getMember("start").asInt();
				int length = span.getMember("length").asInt();

				if (copyIndex < start) {
					sb.append(originalContents, copyIndex, start);
				}

				String newText = "";
				Value newTextValue = edit.getMember("newText");
				if (newTextValue.isString()) {
					newText = newTextValue.asString();
				}

				int oldLen = sb.length();
				sb.append(newText);

				// Each edit starting at or before the cursor recomputes the position from the
				// output length so far, so earlier shifts carry over. A negative offset, from a
				// cursor inside a shrunk span, is clamped to where the new text begins. Example:
				// "a  b" with cursor 3 and an edit at start 1, length 2, newText " ". The output
				// "a" has length 1 before the insertion, so newPos = 3 - 1 + (1 - 2) = 1 and the
				// position is 1 + 1 = 2, just before b in "a b".
				if (oldPosition >= start) {
					int newPos = oldPosition - start + (newText.length() - length);
					position = oldLen + Math.max(0, newPos);
				}

				copyIndex = start + length;
			}

			if (copyIndex < originalContents.length()) {
				sb.append(originalContents, copyIndex, originalContents.length());
			}
		}

		// The pair holds the new text first and the mapped position second.
		return new Pair(sb.toString(), position);
	}

}
