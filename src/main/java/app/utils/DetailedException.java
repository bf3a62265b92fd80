/*
 * A checked exception that carries a free-form detail string beside the usual message and cause;
 * subclasses can change the detail.
 */
package app.utils;

public class DetailedException extends Exception {

    protected String detail;

    public DetailedException ( String message, Throwable cause, String detail ) {
        super ( message, cause );
        this.detail = detail;
    }

    public String getDetail () {
        return detail;
    }

}
