package t3.utils.shell.help;

/**
 * Processes a segment of a script while lexing. Processors can be chained
 * with {@link #andThen(SegmentProcessor)}, where the next processor receives
 * the normalized segment and indices produced by the previous one.
 */
interface SegmentProcessor {

    /**
     * Only the normalized text and the two indices pass from one processor to the next. orig,
     * script and seg reach every processor unchanged.
     */
    default SegmentProcessor andThen(final SegmentProcessor next) {
        return (orig, script, seg, sNorm, i, iMax) -> {
            final SegmentResult result = process(orig, script, seg, sNorm, i, iMax);
            return next.process(orig, script, seg, result.normalized, result.index, result.maxIndex);
        };
    }

    SegmentResult process(String orig, String script, String seg, String sNorm, int i, int iMax);
}
