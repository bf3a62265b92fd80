package t3.utils.auth.roles;

import java.util.Objects;

/**
 * A privilege action of a role grant, such as "find" or "enableProfiler"; equal by name.
 */
public class ActionType {

    private final String name;

    public ActionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ActionType && Objects.equals(name, ((ActionType) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
