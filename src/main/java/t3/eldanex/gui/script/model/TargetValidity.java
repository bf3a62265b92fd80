/*
 * Holds a valid flag and an optional invalid path for a ScriptTarget.
 */
package t3.eldanex.gui.script.model;

import java.util.Optional;

public class TargetValidity {

    public Optional  abt;
    /**
     * volatile, so a flag written by one thread is seen by reads on other threads.
     */
    private volatile boolean abu;

    public static TargetValidity createValid() {
        return new TargetValidity(true, Optional.empty());
    }

    public TargetValidity(Boolean valid, Optional invalidPath) {
        this.abu = valid;
        this.abt = invalidPath;
    }

    public boolean isValid() {
        return abu;
    }

    public void setValid(Boolean valid) {
        this.abu = valid;
    }

    public void setInvalidPath(String invalidPath) {
        this.abt = Optional.ofNullable(invalidPath);
    }

    /**
     * An empty Optional, including one set from a null path, reads as "".
     */
    public String getInvalidPath() {
        return (String) abt.orElse("");
    }
}
