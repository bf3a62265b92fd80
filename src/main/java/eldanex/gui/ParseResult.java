package eldanex.gui;

/**
 * The outcome of an inline markdown parser at one position: the span it read and the position after it, or a
 * failure.
 */
public record ParseResult(TextSpan span, int nextPosition) {

    public static ParseResult success(TextSpan span, int nextPosition) {
        return new ParseResult(span, nextPosition);
    }

    /**
     * Keeps the position so the caller can try another parser at the same place.
     */
    public static ParseResult failed(int position) {
        return new ParseResult(null, position);
    }

    public boolean isSuccess() {
        // Success is told only by a non-null span: success(null, n) reads as a failure.
        return span != null;
    }
}
