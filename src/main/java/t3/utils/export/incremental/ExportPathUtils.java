/*
 * Derives export output paths for a unit from its filter's source, target and split-files setting.
 * It also breaks a path into sanitized segments. resolvePath picks among a built path, a
 * container's text, the given path and an empty string, and leaves the actual joining to
 * buildFilePath.
 */
package t3.utils.export.incremental;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.utils.NameValidator;
import app.utils.NumberFormatter;
import app.utils.Platform;
import t3.utils.export.ExportConfig;
import t3.utils.export.TargetContainer;
import t3.utils.export.unit.CollectionUnitFilter;
import t3.utils.export.unit.ExportUnitFilter;
import t3.utils.common.files.PathUtils;

public class ExportPathUtils {

  /**
   * With no target the path is built. A non-delegated target yields the ExportConfig container's
   * text, a built path when files are split, or otherwise the given path unchanged. A delegated
   * target yields an empty string.
   */
  public static String resolvePath(String targetFilePath, ExportUnitFilter filter, String dbName, String collName) {
    if (filter.getTarget() == null) {
      return buildFilePath(targetFilePath, filter, dbName, collName);
    } else if (!filter.getTarget().isDelegated()) {
      TargetContainer container = filter.getTarget().getContainer();
      if (container instanceof ExportConfig) {
        return container.toString();
      }
      return filter.isSplitFiles() ? buildFilePath(targetFilePath, filter, dbName, collName) : targetFilePath;
    } else {
      return "";
    }
  }

  public static String buildFilePath(String targetFilePath, ExportUnitFilter unitFilter, String databaseName, String collectionName) {
    if (unitFilter.isSplitFiles()) {
      // Split mode gives one file per collection: the database-derived file name joined with the
      // collection name, plus the filter's extension, under the target directory.
      String filepath = PathUtils.combine(unitFilter.getSource().getFileNameFor(databaseName), collectionName);
      return new File(targetFilePath, filepath + unitFilter.getExtension()).getPath();
    } else {
      // Unsplit mode names the file after the database alone and appends no extension. Collection
      // filters use the source's path for the database rather than its file name.
      String fileName = unitFilter instanceof CollectionUnitFilter ?
        unitFilter.getSource().getPathFor(databaseName).toString():
        unitFilter.getSource().getFileNameFor(databaseName).toString();
      return new File(targetFilePath, fileName).getPath();
    }
  }

  public static List splitPathSegments(String path, String patternReplace) {
    // The separator is quoted so that a Windows backslash is matched literally instead of being
    // read as a regex escape.
    String[] segments = path.split(Pattern.quote(File.separator));
    List newSegments = new ArrayList<>();
    // On Windows the first segment, such as a drive like C:, is kept untouched and skipped below.
    // For example, C:\a\b gives C: followed by a and b, each sanitized and then passed through
    // trimChars with dot and space.
    if (Platform.isWindows() && segments.length > 0) {
      newSegments.add(segments[0]);
    }
    newSegments.addAll(Arrays
        .stream(segments).skip(Platform.isWindows() ? 1 : 0)
        .map(segment -> NameValidator.sanitize(segment, patternReplace))
        .map(segment -> Platform.isWindows() ? NumberFormatter.trimChars(segment, patternReplace,
          Arrays.asList('.', ' ')) : segment)
        .collect(Collectors.toList()));
    return newSegments;
  }
}
