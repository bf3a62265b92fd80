/*
 * Pairs the set of names already in use with the current name, for the name-editing dialogs to
 * check against.
 */
package t3.eldanex.gui.view;

import java.util.Set;

class ExistingNames {
    final Set takenNames;
    final String name;

    public ExistingNames(Set takenNames, String name) {
        this.takenNames = takenNames;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
