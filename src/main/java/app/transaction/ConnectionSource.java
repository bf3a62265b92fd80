/*
 * Marker annotation declaring no elements, so it is applied bare as @ConnectionSource.
 */
package app.transaction;

public @interface ConnectionSource {
}
