package t3.utils.explain;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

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

	/**
	 * The text of the info resource that tells what this kind of target reads.
	 */
	public String getInfo() {
		try (InputStream in = IoTarget.class.getClassLoader().getResourceAsStream(getInfoResource())) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
