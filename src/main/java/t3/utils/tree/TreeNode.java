/*
 * Base type for every node in the connection tree, holding per-node presentation data: an optional
 * color, alias, note and expanded state. Connection, database, server and color are found by
 * walking getParent upward until some subclass answers directly, so a node whose parent is null
 * must override the lookups it is asked for or the walk ends in a NullPointerException. The alias
 * and note feed the labels and the detail text that subclasses show when a node is expanded.
 */
package t3.utils.tree;

import com.google.common.base.Strings;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.NumberFormatter;

public abstract class TreeNode {
    private Color color = null;
    private String alias = null;
    private String note = null;
    /**
     * Boxed so that null can mean no saved expansion state, distinct from true or false;
     * clearExpanded puts it back to null.
     */
    private Boolean expanded = null;

    public abstract TreeNode getParent();

    public t3.utils.connman.ServerConnection getConnection() {
        return getParent().getConnection();
    }

    public MongoCollection2 getDatabase() {
        return getParent().getDatabase();
    }

    /**
     * The connection node the node is under; a replica-set member node gives its member instead.
     */
    public Object getServer() {
        return getParent().getServer();
    }

    public Color getColor() {
        // A node without a color of its own inherits the nearest ancestor's color; at the root the
        // search ends with null.
        if(color == null && getParent() != null) {
            return getParent().getColor();
        }
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void clearAlias() {
        setAlias(null);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void clearNote() {
        setNote(null);
    }

    public void clearDetails() {
        clearNote();
        clearAlias();
        clearExpanded();
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }

    public void clearExpanded() {
        setExpanded(null);
    }

    public abstract String getName();

    public String getLabel() {
        // Alias and name are joined with no separator, so alias "prod" with name "db1" gives
        // "proddb1".
        return Strings.isNullOrEmpty(getAlias()) ? getName() : getAlias() + getName();
    }

    public StyledString getStyledLabel() {
        return NumberFormatter.styledLabel(
                getName(),
                getAlias()
        );
    }

    public boolean isExpandable() {return false;}
    public void fillDetails(Consumer<StyledString> consumer, boolean showGridDetails) { }

    public String toString() {
        return getName();
    }

    protected static StyledString wrapNote(String note) {
        return t3.utils.widgets.StyleRangeApplier.wrap(
                NumberFormatter.labeled("Note:", note),
                100,
                true
        );
    }

    /**
     * Adds an alias line and then a note line, each only when it is non-null, so an empty string
     * still counts as set; when both are null the result is an empty StyledString, which NoteNode
     * treats as having no details.
     */
    protected StyledString buildDetails() {
        String alias = getAlias();
        String note = getNote();

        StyledString details = new StyledString();
        if(alias != null) {
            NumberFormatter.append(
                    details,
                    NumberFormatter.labeled("Alias:", alias)
            );
        }
        if(note != null) {
            NumberFormatter.append(
                    details,
                    wrapNote(note)
            );
        }
        return details;
    }
}
