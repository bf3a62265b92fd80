package t3.access.model;

/**
 * Enum representing the access level a user has to a connection.
 */
public enum AccessLevel {
    /**
     * User has no access to the connection.
     */
    NONE,

    /**
     * User can view the connection but not modify it.
     */
    VIEW_ONLY,

    /**
     * Meaning not documented; deserialization accepts it only by this exact constant name.
     */
    RESTRICTED
}
