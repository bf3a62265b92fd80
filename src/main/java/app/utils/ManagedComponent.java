package app.utils;

import java.io.Serializable;

/**
 * Marks a type whose instances are kept in the program's saved state.
 */
public interface ManagedComponent extends Serializable {
}
