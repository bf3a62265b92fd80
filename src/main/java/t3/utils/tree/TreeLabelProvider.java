/*
 * Supplies text, icons, foreground colors and fonts for the connection tree in a JFace viewer.
 * Text for tree nodes comes from a styled label built from name and alias, and view references
 * also show the source they are defined on. getImage picks an icon by testing the element's type
 * in a fixed order, so an element matching an earlier check never reaches a later one, and hidden
 * nodes get no icon. Foreground colors depend on the connection-coloring feature, and fonts depend
 * on whether the element is a MongoDatabase2.
 */
package t3.utils.tree;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.NumberFormatter;
import app.utils.Platform;
import t3.utils.auth.roles.RoleType;
import t3.utils.gui.FontIds;
import t3.utils.gui.FontFactory;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.DisplayDpi;

public class TreeLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {
    /**
     * Icons are fetched once per provider instance and reused for every element drawn.
     */
    private final Image connectionIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeConnection);
    private final Image lockedConnectionIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeConnectionLock);
    private final Image databaseIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeDatabase);
    private final Image collectionIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeCollection);
    private final Image timeSeriesIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeCollectionTimeSeries);
    private final Image clusteredIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeCollectionClustered);
    private final Image viewIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeView);
    private final Image codeIcon = ColorPalette.getImage(IconKey.Code);
    private final Image gridFsIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeGridFsBucket);
    private final Image usersIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeUsers);
    private final Image rolesIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeRoles);
    private final Image userRoleIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeUserRole);
    private final Image indexIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeIndex);
    private final Image sessionIcon = ColorPalette.getImage(IconKey.Session);
    private final Image replicaSetIcon = ColorPalette.getImage(IconKey.ReplicaSet);
    private final Image primaryIcon = ColorPalette.getImage(IconKey.ServerPrimary);
    private final Image secondaryIcon = ColorPalette.getImage(IconKey.ServerSecondary);
    private final Image macFolderIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeFolder);
    private final Image folderIcon = ColorPalette.getImage(IconKey.OpenConnectionsTreeFolder);
    private final Image favoriteIcon = ColorPalette.getImage(IconKey.FavoriteSelected);

    /**
     * These keys name entries in the global JFace color registry, which all provider instances
     * share.
     */
    private static final String NORMAL_COLOR_KEY = "__stack__viewer_normal_color";
    private static final String PALE_COLOR_KEY = "__stack__viewer_pale_color";
    private static final String ACCENT_COLOR_KEY = "__stack__viewer_accent_color";

    static {
        // Runs once when the class loads and registers black, grey and navy under the three keys,
        // which the stylers below look up.
        ColorRegistry colors = JFaceResources.getColorRegistry();
        colors.put(NORMAL_COLOR_KEY, new RGB(0, 0, 0));
        colors.put(PALE_COLOR_KEY, new RGB(112, 112, 112));
        colors.put(ACCENT_COLOR_KEY, new RGB(0, 0, 128));
    }

    private static final Styler normalStyler = StyledString.createColorRegistryStyler(NORMAL_COLOR_KEY, null);
    private static final Styler paleStyler = StyledString.createColorRegistryStyler(PALE_COLOR_KEY, null);
    private static final Styler accentStyler = StyledString.createColorRegistryStyler(ACCENT_COLOR_KEY, null);

    public TreeLabelProvider() {
    }

    /**
     * Tree nodes take the plain text of their styled label, so text and styled rendering agree;
     * any other element goes through NumberFormatter.toText.
     */
    public String getText(Object element) {
        if(element instanceof TreeNode) {
            return getStyledText(element).toString();
        }
        return NumberFormatter.toText(element);
    }

    public StyledString getStyledText(Object element) {
        // A view's label appends " (on: " plus the text form of its viewOn value and ")" before
        // the alias styling is applied.
        if(element instanceof ViewRef) {
            ViewRef cd = (ViewRef)element;
            return NumberFormatter.styledLabel(
                    cd.getName() + " (on: " + NumberFormatter.toText(cd.definition.viewOn) + ")",
                    cd.getAlias()
            );
        }
        if(element instanceof TreeNode) {
            TreeNode node = (TreeNode)element;
            return NumberFormatter.styledLabel(
                    node.getName(),
                    node.getAlias()
            );
        }

        // Other elements fall back to unstyled toString, which throws for a null element.
        return new StyledString(element.toString());
    }

    public Image getImage(Object element) {
        if(element instanceof StarredFolder) {
            return favoriteIcon;
        }
        // A starred layout has no icon of its own and reuses whatever icon getImage returns for
        // the object its getDatabase gives.
        if(element instanceof GridLayoutBuilder) {
            return getImage(((GridLayoutBuilder) element).getDatabase());
        }

        if(element instanceof MongoDatabase2) {
            MongoDatabase2 db = (MongoDatabase2)element;

            // The lock icon appears only when the read-only feature is enabled and this
            // connection's config is also read-only; either condition alone gives the normal
            // connection icon.
            if(AppEnvironment.hasFeature(AppFeature.READ_ONLY_LOCK) && db.getConnection().getConfig().isReadOnly()) {
                return lockedConnectionIcon;
            }
            return connectionIcon;
        }
        if(element instanceof MongoCollection2) {
            return databaseIcon;
        }
        if(element instanceof ReplicaSetNode) {
            return replicaSetIcon;
        }
        if(element instanceof ServerNode) {
            // Any status that is not primary, secondary or otherwise, gets the secondary icon.
            if(((ServerNode)element).getServer().getStatus().isPrimary()) {
                return primaryIcon;
            }
            return secondaryIcon;
        }
        if(element instanceof ViewRef) {
            // Hidden items return null so the viewer draws no image; each later type that can be
            // hidden makes the same check first.
            if (((ViewRef)element).isHidden()) return null;

            return viewIcon;
        }
        if(element instanceof t3.utils.tree.folder.FolderNode) {
            return Platform.isMac() ? macFolderIcon : folderIcon;
        }
        if(element instanceof NoteNode) {
            return gridFsIcon;
        }
        if(element instanceof HistoryNode) {
            return ColorPalette.getImage(IconKey.CollectionHistory);
        }
        if(element instanceof t3.utils.tree.folder.IndexesFolder) {
            return indexIcon;
        }
        // The special-collection checks run in order, so a collection flagged as more than one
        // kind shows the first matching icon; a capped ordinary collection gets the time-series
        // icon.
        if(element instanceof CollectionNode) {
            CollectionNode item = (CollectionNode)element;
            if(item.isHidden()) return null;
            if(item.isCodeCollection()) {
                return codeIcon;
            }
            if(item.isUsersCollection()) {
                return usersIcon;
            }
            if(item.isRolesCollection()) {
                return rolesIcon;
            }
            if(item.isIndexesCollection()) {
                return indexIcon;
            }
            if(item.isSessionsCollection()) {
                return sessionIcon;
            }
            if(Boolean.TRUE.equals(item.getCapped())) {
                return timeSeriesIcon;
            }
            return collectionIcon;
        }
        if(element instanceof CollectionRef) {
            CollectionRef node = (CollectionRef)element;
            if(node.isHidden()) return null;

            // Capped is tested before clustered, so a reference that is both shows the time-series
            // icon.
            if(Boolean.TRUE.equals(node.getCapped())) {
                return timeSeriesIcon;
            }
            if(Boolean.TRUE.equals(node.getClustered())) {
                return clusteredIcon;
            }
            return collectionIcon;
        }
        if(element instanceof IndexNode) {
            if(((IndexNode)element).isHidden()) return null;
            return indexIcon;
        }
        if(element instanceof FunctionRef) {
            if(((FunctionRef)element).isHidden()) return null;
            return codeIcon;
        }
        if(element instanceof UsersNode) {
            if(((UsersNode)element).isHidden()) return null;
            return usersIcon;
        }
        if(element instanceof RoleNode) {
            RoleNode node = ((RoleNode)element);
            if(node.isHidden()) return null;
            // Nodes built from text alone have no role yet. These, and any type other than
            // USER, get the general roles icon.
            if(node.getRole() != null && node.getRole().getRoleType() == RoleType.USER) {
                return userRoleIcon;
            }
            else {
                return rolesIcon;
            }
        }

        // Types not matched above get ColumnLabelProvider's default, which gives no image.
        return super.getImage(element);
    }

    public Color getForeground(Object element) {
        // With connection coloring on, a node shows its own color or the nearest ancestor's; a
        // null result leaves the viewer's default foreground.
        if(element instanceof TreeNode && AppEnvironment.hasFeature(AppFeature.CONNECTION_COLORING)) {
            TreeNode node = (TreeNode)element;
            return node.getColor();
        }
        else {
            return super.getForeground(element);
        }
    }

    public Font getFont(Object element) {
        // Only MongoDatabase2 elements, the same ones that get connection icons above, use the
        // dialog title font.
        if(element instanceof MongoDatabase2) {
            return FontFactory.getFont(FontIds.DIALOG_TITLE_MAIN_FONT, DisplayDpi.getDisplay());
        }
        else {
            return super.getFont(element);
        }
    }
}
