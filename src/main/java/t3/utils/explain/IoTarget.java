package t3.utils.explain;

/**
 * Something an explained query reads from (a collection, an index), with the time span of the plan stage that
 * read it; subclasses name the kind and the resource that describes it.
 */
public abstract class IoTarget {
	private final String name;
	private final long start;
	private final long stop;

	protected IoTarget(String name, long start, long stop) {
		this.name = name;
		this.start = start;
		this.stop = stop;
	}

	public String getName() {
		return name;
	}

	public long getStart() {
		return start;
	}

	public long getStop() {
		return stop;
	}

	public abstract String getType();

	protected abstract String getInfoResource();
}
