package t3.utils.shell.signature.model;

/**
 * A shell method, known by its name.
 */
public class MethodSignature {

    private final String name;

    private MethodSignature(String name) {
        this.name = name;
    }

    /**
     * The signature of the named method, or null when there is no name.
     */
    public static MethodSignature forName(String name) {
        // A null name gives null rather than a signature, so callers check before calling getName.
        return name == null ? null : new MethodSignature(name);
    }

    public String getName() {
        return name;
    }
}
