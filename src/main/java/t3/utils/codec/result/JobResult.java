package t3.utils.codec.result;

/**
 * The outcome of a background write: its value, or the error it failed with.
 */
public class JobResult<T> {

	private final T value;
	private final Throwable error;

	private JobResult(T value, Throwable error) {
		this.value = value;
		this.error = error;
	}

	public static <T> JobResult<T> success(T value) {
		return new JobResult<>(value, null);
	}

	public static <T> JobResult<T> failure(Throwable error) {
		return new JobResult<>(null, error);
	}

	public T getValue() {
		return value;
	}

	/**
	 * A failure is known by its error alone, so failure(null) reads as not failed. A success may
	 * carry a null value.
	 */
	public boolean isFailed() {
		return error != null;
	}

	public Throwable getError() {
		return error;
	}
}
