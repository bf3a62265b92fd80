/*
 * Pairs a short title with a longer explanation of one problem found by validation.
 */
package t3.utils.sqlexport;

public class ValidationIssue {
    public final String title;
    public final String description;

    public ValidationIssue(String title, String description) {
        this.title = title;
        this.description = description;
    }

}
