/*
 * Pairs one Resource2 with a raw list of action names, describing a grant or a denial. A Grant
 * made with no arguments starts on an empty namespace. clone builds that default and then
 * overwrites both fields through copyTo, so a copy gets its own resource object and its own action
 * list.
 */
package t3.utils.auth.roles;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * A role grant or denial.</br>
 * Grant example: {resource:{db:'d1', collection:''}, actions:['find','insert']}</br>
 * Denial example: {resource:{cluster:true}, actions:['replSetStateChange']}
 *
 */
public class Grant implements Cloneable {

    protected Resource2 resource;
    protected List actions;

    {
        // This instance initializer runs before either constructor body, so both constructors
        // start with an empty, mutable action list.
        actions = new ArrayList();
    }

    public Grant() {
        resource = Resource2.forNamespace("", "");
    }

    public Grant(Resource2 resource) {
        this.resource = resource;
    }

    public Resource2 getResource() {
        return resource;
    }

    public void setResource(Resource2 resource) {
        this.resource = resource;
    }

    public List getActions() {
        return actions;
    }

    public void setActions(List actions) {
        this.actions = actions;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        Grant copy = new Grant();
        copyTo(copy);
        return copy;
    }

    public void copyTo(Grant copy) {
        try {
            copy.resource = (Resource2) this.resource.clone();
        } catch ( CloneNotSupportedException e) {
          // This won't happen
        }
        // The action list is copied into a new ArrayList, but the action elements themselves are
        // shared with this grant.
        copy.actions = new ArrayList(this.actions);
    }

    static public Image getIcon() {
        return ColorPalette.getIcon(IconKey.Privilege);
    }
}
