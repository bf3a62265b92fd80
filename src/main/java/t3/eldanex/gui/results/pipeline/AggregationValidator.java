package t3.eldanex.gui.results.pipeline;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;

/**
 * Checks the text of a saved aggregation before it is stored: it must be valid shell (JavaScript) syntax and
 * call aggregate(). The script is parsed, never run.
 */
public class AggregationValidator {

	private final String aggregation;

	public AggregationValidator(String aggregation) {
		this.aggregation = aggregation;
	}

	/**
	 * @throws IllegalArgumentException when the text does not parse or holds no aggregate() call
	 */
	public void validate() {
		// The context is closed after the parse. Turning off the interpreter-only warning keeps a
		// JVM without Graal's compiler from printing one on every check.
		try (Context context = Context.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build()) {
			context.parse(Source.create("js", aggregation));
		} catch (PolyglotException e) {
			throw new IllegalArgumentException("Syntax error: " + e.getMessage(), e);
		}
		// The syntax check comes first. (?s) lets the call stand on any line. A dot must come
		// before aggregate, so "db.c.aggregate (" passes and a bare "aggregate(" does not.
		if (!aggregation.matches("(?s).*\\.aggregate\\s*\\(.*")) {
			throw new IllegalArgumentException("The script holds no aggregate() call.");
		}
	}
}
