package utils.docsview;

import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

/**
 * The field type icons of the light theme. The images are cached and owned by the image registry.
 */
public final class ImageCache {

    private static final TypeIconProvider ICONS = new TypeIconProvider() {
        @Override
        protected String getIconDirectory() {
            // The light theme's icons are looked up in this directory.
            return "types/";
        }
    };

    /**
     * No instances; all use goes through get.
     */
    private ImageCache() {
    }

    /**
     * The icon of the type, or null for a type without one.
     */
    public static Image get(FieldType type) {
        return ICONS.getIcon(type);
    }
}
