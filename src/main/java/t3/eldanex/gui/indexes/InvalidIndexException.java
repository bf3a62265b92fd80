/*
 * An unchecked argument error that carries a numeric code with its message. getMessage returns the
 * stored text.
 */
package t3.eldanex.gui.indexes;

/**
 * Error for passing invalid index info.
 */
public class InvalidIndexException extends IllegalArgumentException {

    private String message; 
    
    /**
     * A caller-defined error code, returned unchanged by getCode.
     */
    private int code;

    public InvalidIndexException (String message, int errCode) {
        super(message);
        this.message = message;
        this.code = errCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
