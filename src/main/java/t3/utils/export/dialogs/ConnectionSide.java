/*
 * The two ends of a transfer, each carrying its capitalized display word.
 */
package t3.utils.export.dialogs;

public enum ConnectionSide
{
    SOURCE("Source"),
    TARGET("Target");

    public final String string;

    ConnectionSide(String string)
    {
        this.string = string;
    }
}
