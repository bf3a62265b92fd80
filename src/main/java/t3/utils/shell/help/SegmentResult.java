package t3.utils.shell.help;

/**
 * What a {@link SegmentProcessor} hands on: the normalized text and the current and last index.
 */
final class SegmentResult {

    /**
     * Read directly inside the package. The fields are final, so a result never changes.
     */
    final String normalized;
    final int index;
    final int maxIndex;

    SegmentResult(String normalized, int index, int maxIndex) {
        this.normalized = normalized;
        this.index = index;
        this.maxIndex = maxIndex;
    }
}
