package app.utils.document;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The outcome of comparing a document or field with its counterpart. The *_SOURCE_SIDE and
 * *_TARGET_SIDE values mark a field on one side of a compared pair.
 */
public enum DiffStatus {
    IDENTICAL,
    DIFFERING,
    DIFFERING_SOURCE_SIDE,
    DIFFERING_TARGET_SIDE,
    /**
     * From here on every value is in ONE_SIDE_ONLY; IDENTICAL and the DIFFERING values are not.
     */
    SOURCE_ONLY,
    SOURCE_ONLY_SOURCE_SIDE,
    SOURCE_ONLY_TARGET_SIDE,
    TARGET_ONLY,
    TARGET_ONLY_SOURCE_SIDE,
    TARGET_ONLY_TARGET_SIDE;

    /**
     * The statuses of something present on one side only.
     */
    public static final Set<DiffStatus> ONE_SIDE_ONLY = Collections.unmodifiableSet(EnumSet.of(
            SOURCE_ONLY, SOURCE_ONLY_SOURCE_SIDE, SOURCE_ONLY_TARGET_SIDE,
            TARGET_ONLY, TARGET_ONLY_SOURCE_SIDE, TARGET_ONLY_TARGET_SIDE));
}
