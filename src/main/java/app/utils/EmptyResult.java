package app.utils;

/**
 * A retrieval result without documents, shown to clear a view.
 */
public class EmptyResult extends ProfilerFailure {

	public EmptyResult() {
		super(null);
		markExhausted();
	}
}
