/*
 * Maps each FieldType to an IconKey and each IconKey to an image resource path, then loads images
 * on demand as SWT, JavaFX or AWT images. Both maps are filled once in the constructor. Type icon
 * paths join the current theme's icon base path, the subclass's icon directory and a file name,
 * while the three collection icons take their paths from ColorPalette. Lookups go type, key, path,
 * image; a miss at any step yields null or an empty Optional, except AWT loading, which throws
 * when the resource is missing.
 */
package utils.docsview;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import app.utils.document.FieldType;
import t3.utils.gui.ColorImages;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Type icon provider for dark and light theme
 */
public abstract class TypeIconProvider {

    /**
     * Subclasses return the folder placed between the theme base path and each file name; it is
     * called from the constructor, before the subclass's own fields are set.
     */
    protected abstract String getIconDirectory();

    /**
     * IconKey to resource path; a key without an entry has no image.
     */
    private final Map<IconKey, String> colorIconsByImage = new HashMap<>();
    /**
     * FieldType to IconKey; several types can share one key.
     */
    private final Map<FieldType, IconKey> iconsByFieldType = new HashMap<>();

    public TypeIconProvider() {
        registerColorIcons();
        registerFieldIcons();
    }

    private void registerFieldIcons() {
        // OBJECT and DOCUMENT share the object icon, and MIXED and MULTIPLE further down share the
        // multiple-types icon.
        iconsByFieldType.put(FieldType.OBJECT, IconKey.iconObject);
        iconsByFieldType.put(FieldType.DOCUMENT, IconKey.iconObject);

        iconsByFieldType.put(FieldType.UNKNOWN, IconKey.iconOther);
        iconsByFieldType.put(FieldType.ARRAY, IconKey.iconArray);
        iconsByFieldType.put(FieldType.BINARY, IconKey.iconBinary);
        iconsByFieldType.put(FieldType.BOOLEAN, IconKey.iconBool);
        iconsByFieldType.put(FieldType.CODE, IconKey.iconCode);
        iconsByFieldType.put(FieldType.CODE_WITH_SCOPE, IconKey.iconCodePlus);
        iconsByFieldType.put(FieldType.DATE, IconKey.iconDate);
        iconsByFieldType.put(FieldType.OBJECT_ID, IconKey.iconId);
        iconsByFieldType.put(FieldType.NUMBER, IconKey.iconNumber);
        iconsByFieldType.put(FieldType.NUMBER_INT, IconKey.iconInt32);
        iconsByFieldType.put(FieldType.NUMBER_LONG, IconKey.iconInt64);
        iconsByFieldType.put(FieldType.NUMBER_DECIMAL, IconKey.iconDecimal128);
        iconsByFieldType.put(FieldType.DBREF, IconKey.iconDBRef);
        iconsByFieldType.put(FieldType.STRING, IconKey.iconString);
        iconsByFieldType.put(FieldType.SYMBOL, IconKey.iconSymbol);
        iconsByFieldType.put(FieldType.TIMESTAMP, IconKey.iconTimestamp);
        iconsByFieldType.put(FieldType.REGEX, IconKey.iconRegex);
        iconsByFieldType.put(FieldType.MIN_KEY, IconKey.iconMinKey);
        iconsByFieldType.put(FieldType.MAX_KEY, IconKey.iconMaxKey);
        iconsByFieldType.put(FieldType.MIXED, IconKey.multipleTypes);
        iconsByFieldType.put(FieldType.NULL, IconKey.iconNull);
        iconsByFieldType.put(FieldType.MULTIPLE, IconKey.multipleTypes);
        // The three collection types use keys whose paths come from ColorPalette rather than the
        // theme folder.
        iconsByFieldType.put(FieldType.COLLECTION, IconKey.Collection);
        iconsByFieldType.put(FieldType.TIMESERIES_COLLECTION, IconKey.CollectionTimeSeries);
        iconsByFieldType.put(FieldType.CLUSTERED_COLLECTION, IconKey.CollectionClustered);
    }

    private void registerColorIcons() {
        // The theme base path is read once here, so later theme changes do not alter the stored
        // paths.
        String iconDirectory = ThemeSettings.CURRENT.getIconBasePath();
        // With base path B and subclass directory D, the object icon becomes B + D +
        // "Type-object-color.png", joined with no separator added, so any separators must already
        // be part of B and D.
        colorIconsByImage.put(IconKey.iconObject, iconDirectory + getIconDirectory() + "Type-object-color.png");
        colorIconsByImage.put(IconKey.iconOther, iconDirectory + getIconDirectory() + "Type-other-color.png");
        colorIconsByImage.put(IconKey.iconArray, iconDirectory + getIconDirectory() + "Type-array-color.png");
        colorIconsByImage.put(IconKey.iconBinary, iconDirectory + getIconDirectory() + "Type-binary-color.png");
        colorIconsByImage.put(IconKey.iconBool, iconDirectory + getIconDirectory() + "Type-boolean-color.png");
        colorIconsByImage.put(IconKey.iconCode, iconDirectory + getIconDirectory() + "Type-code-color.png");
        colorIconsByImage.put(IconKey.iconCodePlus, iconDirectory + getIconDirectory() + "Type-code-plus-color.png");
        colorIconsByImage.put(IconKey.iconDate, iconDirectory + getIconDirectory() + "Type-date-color.png");
        colorIconsByImage.put(IconKey.iconId, iconDirectory + getIconDirectory() + "Type-id-color.png");
        colorIconsByImage.put(IconKey.iconNumber, iconDirectory + getIconDirectory() + "Type-number-color.png");
        colorIconsByImage.put(IconKey.iconInt32, iconDirectory + getIconDirectory() + "Type-int32-color.png");
        colorIconsByImage.put(IconKey.iconInt64, iconDirectory + getIconDirectory() + "Type-int64-color.png");
        colorIconsByImage.put(IconKey.iconDecimal128, iconDirectory + getIconDirectory() + "Type-decimal128-color.png");
        colorIconsByImage.put(IconKey.iconDBRef, iconDirectory + getIconDirectory() + "Type-ref-color.png");
        colorIconsByImage.put(IconKey.iconString, iconDirectory + getIconDirectory() + "Type-string-color.png");
        colorIconsByImage.put(IconKey.iconSymbol, iconDirectory + getIconDirectory() + "Type-symbol-color.png");
        colorIconsByImage.put(IconKey.iconTimestamp, iconDirectory + getIconDirectory() + "Type-timestamp-color.png");
        colorIconsByImage.put(IconKey.iconRegex, iconDirectory + getIconDirectory() + "Type-regex-color.png");
        colorIconsByImage.put(IconKey.iconMinKey, iconDirectory + getIconDirectory() + "Type-minkey-color.png");
        colorIconsByImage.put(IconKey.iconMaxKey, iconDirectory + getIconDirectory() + "Type-maxkey-color.png");
        colorIconsByImage.put(IconKey.iconNull, iconDirectory + getIconDirectory() + "Type-null-color.png");
        colorIconsByImage.put(IconKey.multipleTypes, iconDirectory + getIconDirectory() + "Type-multiple-color.png");
        colorIconsByImage.put(IconKey.Collection, ColorPalette.getPath(IconKey.Collection));
        colorIconsByImage.put(IconKey.CollectionTimeSeries, ColorPalette.getPath(IconKey.CollectionTimeSeries));
        colorIconsByImage.put(IconKey.CollectionClustered, ColorPalette.getPath(IconKey.CollectionClustered));
    }

    /**
     * Convenience method to grab the icon images given a fields type
     *
     * @param type FieldType of the icon you're looking for
     * @return Image or null
     */
    public Image getIcon(FieldType type) {
        // An unregistered type gives null rather than a default icon; a registered type whose key
        // has no path also gives null through getIconImage.
        if (this.iconsByFieldType.containsKey(type))
            return getIconImage(this.iconsByFieldType.get(type));
        else
            return null;
    }

    /**
     * A key without a path gives null; otherwise ColorImages loads the image from the path, with
     * the cache flag passed through unchanged.
     */
    public Image getIconImage(IconKey iconKey, boolean cache) {
        String path = this.colorIconsByImage.get(iconKey);
        if (path == null)
            return null;
        return ColorImages.getImage(path, cache);
    }

    /**
     * Passes true as the cache flag.
     */
    public Image getIconImage(IconKey iconKey) {
        return getIconImage(iconKey, true);
    }

    /**
     * Either lookup can miss: an unregistered type or a key without a path each give an empty
     * result.
     */
    public Optional<String> getIconPath(FieldType fieldType) {
        IconKey iconKey = this.iconsByFieldType.get(fieldType);
        if (iconKey == null)
            return Optional.empty();
        return Optional.ofNullable(this.colorIconsByImage.get(iconKey));
    }

    /**
     * Convenience method to grab the JavaFX icon image given a fields type
     *
     * @param type FieldType of the icon you're looking for
     * @return the image, empty if the type has no icon
     */
    public Optional<javafx.scene.image.Image> getIconFxImage(FieldType type) {
        // The path is resolved first, so loading is reached only for registered types that have a
        // path.
        return getIconPath(type).map(TypeIconProvider::loadFxImage);
    }

    public static javafx.scene.image.Image loadFxImage(String iconPath) {
        return ColorImages.getFxImage(iconPath);
    }

    /**
     * Convenience method to grab the AWT icon image given a fields type
     *
     * @param type FieldType of the icon you're looking for
     * @return the image, empty if the type has no icon
     */
    public Optional<BufferedImage> getIconBufferedImage(FieldType type) {
        return getIconPath(type).map(TypeIconProvider::loadBufferedImage);
    }

    /**
     * The path is opened as a classpath resource through this class's class loader, so it must be
     * a resource name, not a file system path.
     */
    public static BufferedImage loadBufferedImage(String iconPath) {
        try (InputStream stream = TypeIconProvider.class.getClassLoader().getResourceAsStream(iconPath)) {
            if (stream == null) {
                // A missing resource gives a null stream; turning it into an IOException sends it
                // through the same logging and rethrow as a read failure.
                throw new IOException();
            }
            // ImageIO.read returns null when no installed reader can decode the data, and
            // getIconBufferedImage then turns that null into an empty Optional.
            return ImageIO.read(stream);
        } catch (IOException e) {
            // Failures are logged and rethrown unchecked, so callers of getIconBufferedImage get
            // an exception here, not an empty Optional.
            Logger.error(e, "Could not load image at resource path '" + iconPath + "'.");
            throw new RuntimeException("Could not load image at resource path '" + iconPath + "'.", e);
        }
    }
}
