/*
 * A root folder labelled "Starred" that keeps a list of GridLayoutBuilder items. Having no parent,
 * it answers null for connection and database instead of delegating up the tree.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

public class StarredFolder extends TreeNode {
    private List<GridLayoutBuilder> items = new ArrayList<>();

    public StarredFolder() {
    }

    @Override
    public TreeNode getParent() {
        return null;
    }

    @Override
    public t3.utils.connman.ServerConnection getConnection() {
        return null;
    }

    @Override
    public MongoCollection2 getDatabase() {
        return null;
    }

    @Override
    public String getName() {
        return "Starred";
    }

    public List<GridLayoutBuilder> getItems() {
        // Returns the live list, so callers' changes alter the folder itself.
        return items;
    }

    public void addItem(GridLayoutBuilder x) {
        items.add(x);
    }

    public void removeItem(GridLayoutBuilder x) {
        items.remove(x);
    }
}
