/*
 * Loads the TypeScript compiler library and then the glue script into one lazily created, shared
 * GraalVM JavaScript context, with a Java-backed virtual file system bound into it. Callers run
 * JavaScript work through evaluate or execute, which share the engine's lock so tasks run one at a
 * time. Both wrap script errors in EngineException.
 */
package t3.utils.typescript;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.proxy.ProxyExecutable;
import org.graalvm.polyglot.proxy.ProxyObject;
import org.pmw.tinylog.Logger;

/**
 * The JavaScript context that runs the TypeScript compiler library and the glue script of the language service.
 * The library file is read from the system property {@code app.typescript.lib} (default
 * {@code node_modules/typescript/lib/typescript.js} in the working directory); the scripts see the files through
 * the virtual file system.
 */
class TypeScriptEngine {
	private static final String LIBRARY_PROPERTY = "app.typescript.lib";
	private static final String GLUE_SCRIPT = "language-service.js";

	private static TypeScriptEngine instance;

	final Context context;
	final FileContentCache virtualFileSystem = new FileContentCache();

	private TypeScriptEngine() throws EngineException {
		File library = new File(System.getProperty(LIBRARY_PROPERTY, "node_modules/typescript/lib/typescript.js"));
		context = Context.newBuilder("js").allowHostAccess(HostAccess.ALL).option("engine.WarnInterpreterOnly", "false")
				.build();
		try (Reader glue = new InputStreamReader(TypeScriptEngine.class.getResourceAsStream(GLUE_SCRIPT),
				StandardCharsets.UTF_8)) {
			// The binding is set before either script is evaluated, so both scripts can reach the
			// file cache while they load; each proxy reads its first argument as a string path.
			context.getBindings("js").putMember("virtualFileSystem", ProxyObject.fromMap(Map.of(
					"getValue", (ProxyExecutable) args -> virtualFileSystem.getValue(args[0].asString()),
					"containsKey", (ProxyExecutable) args -> virtualFileSystem.containsKey(args[0].asString()))));
			context.eval(Source.newBuilder("js", library).build());
			// The glue script runs after the library, so it can use what the library defines.
			context.eval(Source.newBuilder("js", glue, GLUE_SCRIPT).build());
		} catch (IOException | PolyglotException e) {
			// A context that failed to load is closed and not kept; the exception leaves the
			// instance null.
			context.close();
			throw new EngineException("Cannot load the TypeScript library " + library, e);
		}
		Logger.info("TypeScript engine loaded from {}", library);
	}

	static synchronized TypeScriptEngine getInstance() throws EngineException {
		// When construction throws, instance stays null, so the next call tries to load again.
		if (instance == null) {
			instance = new TypeScriptEngine();
		}
		return instance;
	}

	FileContentCache getVirtualFileSystem() {
		return virtualFileSystem;
	}

	/**
	 * Synchronized on the engine, the same lock as execute, so tasks from different threads never
	 * enter the context at the same time.
	 */
	synchronized Object evaluate(Supplier<Object> task) throws EngineException {
		try {
			return task.get();
		} catch (PolyglotException e) {
			throw new EngineException("TypeScript call failed: " + e.getMessage(), e);
		}
	}

	synchronized void execute(Runnable task) throws EngineException {
		try {
			task.run();
		} catch (PolyglotException e) {
			throw new EngineException("TypeScript call failed: " + e.getMessage(), e);
		}
	}
}
