/*
 * Unchecked exception carrying no message or cause.
 */
package app.veltavio;

public class VeltaVioException extends RuntimeException {
}
