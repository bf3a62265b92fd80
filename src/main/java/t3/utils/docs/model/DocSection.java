package t3.utils.docs.model;

/**
 * The kinds of section in the help text of a completion entry.
 */
public enum DocSection {
    DESCRIPTION,
    EXAMPLE
}
