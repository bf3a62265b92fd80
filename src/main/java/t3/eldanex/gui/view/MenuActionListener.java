/*
 * Menu listener that runs the first of its candidate edit actions that the schema tree currently
 * offers. Candidates are tried in list order and at most one runs, so earlier entries take
 * precedence. If none is offered, the selection does nothing.
 */
package t3.eldanex.gui.view;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuActionListener extends SelectionAdapter {
    final List actions;
    final SqlMigrationTab owner;

    MenuActionListener(SqlMigrationTab owner, List actions) {
        this.owner = owner;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Map actions_ = owner.schemaTree.getActions();
        Iterator iterator = actions.iterator();

        while(iterator.hasNext()) {
            EditAction action = (EditAction) iterator.next();
            if (actions_.containsKey(action)) {
                ((Runnable)actions_.get(action)).run();
                break;
            }
        }

    }
}
