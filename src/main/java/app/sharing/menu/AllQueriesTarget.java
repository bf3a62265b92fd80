package app.sharing.menu;

/**
 * The local saved queries, as the place new queries are created in.
 */
public class AllQueriesTarget implements QueryFolder {
}
