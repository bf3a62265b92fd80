package app.utils.document;

/**
 * The settings of a PathTreeBuilder.
 */
public interface Options {
    ArrayMode getArrayDetectionMode();

    /**
     * Whether dotted keys are MongoDB paths into embedded documents.
     */
    boolean isMongo();
}
