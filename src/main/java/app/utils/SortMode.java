package app.utils;

/**
 * What DependencySorter does with elements whose dependencies cannot be resolved.
 */
enum SortMode {
    /**
     * Package-private, so it is used only inside app.utils.
     */
    THROW,
    APPEND_REST
}
