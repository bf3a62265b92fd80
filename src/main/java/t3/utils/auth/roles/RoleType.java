package t3.utils.auth.roles;

/**
 * Kind of role: built in, user-defined or unknown
 *
 */
public enum RoleType {
    /**
     * Kinds of role; USER roles get a custom icon.
     */
    BUILTIN,
    USER,
    UNKNOWN,
}
