/*
 * Unchecked exception with no message; JsonValueConverter throws it for unparsable JSON.
 */
package app.veltavio;

public class ConversionException extends RuntimeException {
}
