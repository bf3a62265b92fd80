/*
 * Compares two field trees and records the outcome on the fields themselves. compareField is the
 * dispatcher: a pair of DocumentArray nodes goes to compareDocument, which matches children by
 * name, a pair of ArrayNode nodes goes to compareArray, which matches elements by index, and both
 * hand each matched pair back to compareField. Differing pairs get the source-side and target-side
 * diff statuses, unmatched fields get a source-only or target-only status, and every pair passed
 * to compareField is linked as counterparts. diff walks the same trees through compareField and
 * gathers a Difference for each one-sided field and each pair where the descent stops.
 */
package app.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.bson.Document;

import app.compare.config.ComparisonConfig;
import app.compare.config.FieldFilterList;
import app.utils.document.ArrayNode;
import app.utils.document.DiffStatus;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.values.compare.ValueComparator;

public class DocumentComparator {
  /**
   * Passed to ValueComparator.valuesEqual for the final value check; it is null when the
   * boolean-only or no-argument constructor is used.
   */
  private final ComparisonConfig config;
  /**
   * When true, fields of different FieldType count as differing before their values are looked at;
   * it is false unless passed in explicitly.
   */
  private final boolean strictTypes;

  public DocumentComparator(ComparisonConfig config) {
    this(config, false);
  }

  public DocumentComparator(boolean strictTypes) {
    this(null, strictTypes);
  }

  public DocumentComparator(ComparisonConfig config, boolean strictTypes) {
    this.config = config;
    this.strictTypes = strictTypes;
  }

  public DocumentComparator() {
    this(false);
  }

  public boolean compare(Document2 source, Document2 target) {
    return compare(source, target, new FieldFilterList());
  }

  /**
   * Returns true when any difference was found anywhere in the two trees; statuses and counterpart
   * links stay on the fields as a side effect.
   */
  public boolean compare(Document2 source, Document2 target, FieldFilterList filter) {
    return compareField(source, target, filter);
  }

  /**
   * Tolerates a null filter by excluding nothing, and matches on the field's path prefix; the
   * per-child checks in compareDocument and compareArray pass the field itself and call the filter
   * without a null check.
   */
  private boolean isExcluded(DocumentField mdf, FieldFilterList fieldFilterList) {
    if (fieldFilterList == null) {
      return false;
    }
    return fieldFilterList.matchesFieldPath(mdf.getPathPrefix());
  }

  /**
   * Returns true when this pair differs. The first matching branch wins, so a pair of
   * DocumentArray nodes is never compared by value, and a container whose children differ is
   * marked as differing too.
   */
  private boolean compareField(DocumentField sourceField, DocumentField targetField, FieldFilterList filter) {
    boolean hasDifferences = false;

    // skip ignored field paths
    if (!isExcluded(sourceField, filter)) {
      if (sourceField instanceof DocumentArray && targetField instanceof DocumentArray) {
        if (compareDocument((DocumentArray) sourceField, (DocumentArray) targetField, filter)) {
          sourceField.setDiffStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
          targetField.setDiffStatus(DiffStatus.DIFFERING_TARGET_SIDE);
          hasDifferences = true;
        }
      } else if (sourceField instanceof ArrayNode && targetField instanceof ArrayNode) {
        if (compareArray((ArrayNode) sourceField, (ArrayNode) targetField, filter)) {
          sourceField.setDiffStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
          targetField.setDiffStatus(DiffStatus.DIFFERING_TARGET_SIDE);
          hasDifferences = true;
        }
      } else if (sourceField.getValue() instanceof byte[] && targetField.getValue() instanceof byte[]) {
        if (bytesDiffer((byte[]) sourceField.getValue(), (byte[]) targetField.getValue())) {
          sourceField.setDiffStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
          targetField.setDiffStatus(DiffStatus.DIFFERING_TARGET_SIDE);
          hasDifferences = true;
        }
      } else if (sourceField.getValue() instanceof Pattern && targetField.getValue() instanceof Pattern) {
        if (patternsDiffer((Pattern) sourceField.getValue(), (Pattern) targetField.getValue())) {
          sourceField.setDiffStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
          targetField.setDiffStatus(DiffStatus.DIFFERING_TARGET_SIDE);
          hasDifferences = true;
        }
      } else {
        // A pair with different names is never reported as differing by this branch.
        if (Objects.equals(sourceField.getName(), targetField.getName())) {
          FieldType targetFieldType = targetField.getFieldType();
          FieldType sourceFieldType = sourceField.getFieldType();
          // With strictTypes the type mismatch alone decides and the values are not compared.
          if (strictTypes && !sourceFieldType.equals(targetFieldType)) {
            sourceField.setDiffStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
            targetField.setDiffStatus(DiffStatus.DIFFERING_TARGET_SIDE);
            hasDifferences = true;
          } else {
            // Objects.equals is a quick exit; only unequal values go to ValueComparator, each
            // wrapped in a one-entry Document keyed by its field name, together with the config,
            // and a true result from it cancels the difference.
            if (!Objects.equals(sourceField.getValue(), targetField.getValue())) {
              if (!ValueComparator.valuesEqual(new Document(sourceField.getName(), sourceField.getValue()),
                  new Document(targetField.getName(), targetField.getValue()),
                  config
              )) {
                sourceField.setDiffStatus(DiffStatus.DIFFERING_SOURCE_SIDE);
                targetField.setDiffStatus(DiffStatus.DIFFERING_TARGET_SIDE);
                hasDifferences = true;
              }
            }
          }
        }
      }
    }
    // Linking runs for every pair, excluded or not and differing or not, so each side can reach
    // its counterpart afterwards.
    sourceField.linkCounterpart(targetField);
    targetField.linkCounterpart(sourceField);
    return hasDifferences;
  }

  /**
   * Returns true if any child pair differs or any unfiltered child is missing on the other side;
   * filtered children are neither compared nor marked.
   */
  private boolean compareDocument(DocumentArray sourceMDA,
      DocumentArray targetMDA,
      FieldFilterList filter) {
    boolean hasDifferences = false;
    // compare all source MDFs to target MDFs
    for (DocumentField sourceField : sourceMDA.getChildren()) {
      // skip ignored field paths
      if (filter.matchesDocumentPath(sourceField)) {
        continue;
      }
      DocumentField targetField = targetMDA.getField(sourceField.getName());
      // field exists only in the source
      if (targetField == null) {
        sourceField.markStatus(DiffStatus.SOURCE_ONLY_SOURCE_SIDE);
        hasDifferences = true;
      } else {
        // fields exist in both source & target, compare
        if (compareField(sourceField, targetField, filter)) {
          hasDifferences = true;
        }
      }
    }
    // compare all target MDFs to source MDFs
    for (DocumentField targetField : targetMDA.getChildren()) {
      // skip ignored field paths
      if (filter.matchesDocumentPath(targetField)) {
        continue;
      }
      // field exists only in target doc
      if (sourceMDA.getField(targetField.getName()) == null) {
        targetField.markStatus(DiffStatus.TARGET_ONLY_TARGET_SIDE);
        hasDifferences = true;
      }
    }
    return hasDifferences;
  }

  /**
   * A size difference alone makes the result true, even when every extra element is filtered and
   * so left unmarked. Example: sizes 3 and 1 mark source elements 1 and 2 as source-only, the
   * target loop does not run, and only index 0 is compared.
   */
  private boolean compareArray(ArrayNode source,
      ArrayNode target,
      FieldFilterList filter) {
    boolean different = source.size() != target.size();
    // mark extra elements in source
    for (int i = target.size(); i < source.size(); i++) {
      DocumentField field = source.get(i);
      if (!filter.matchesDocumentPath(field)) {
        field.markStatus(DiffStatus.SOURCE_ONLY_SOURCE_SIDE);
      }
    }
    // mark extra elements in target
    for (int i = source.size(); i < target.size(); i++) {
      DocumentField field = target.get(i);
      if (!filter.matchesDocumentPath(field)) {
        field.markStatus(DiffStatus.TARGET_ONLY_TARGET_SIDE);
      }
    }
    int minLength = Math.min(source.size(), target.size());
    // compare common elements
    for (int i = 0; i < minLength; i++) {
      DocumentField sourceChild = source.get(i);
      // A common position is skipped when either side is filtered, so that pair is neither
      // compared nor linked.
      if (filter.matchesDocumentPath(sourceChild)) {
        continue;
      }
      DocumentField targetChild = target.get(i);
      if (filter.matchesDocumentPath(targetChild)) {
        continue;
      }
      if (compareField(sourceChild, targetChild, filter)) {
        different = true;
      }
    }
    return different;
  }

  private boolean bytesDiffer(byte[] sourceBytes, byte[] targetBytes) {
    return !Arrays.equals(sourceBytes, targetBytes);
  }

  private static boolean patternsDiffer(Pattern p1, Pattern p2) {
    return !p1.pattern().equals(p2.pattern()) || p1.flags() != p2.flags();
  }

  /**
   * Writes statuses and counterpart links on the fields as well, since it runs compareField on
   * each nested pair; entries appear in the order the walk meets them.
   */
  public List diff(DocumentField sourceField, DocumentField targetField) {
    List diffList = new ArrayList<>();
    collectDifferences(sourceField, targetField, diffList);
    return diffList;
  }

  /**
   * Descends only into pairs that compareField reports as differing, using an empty filter, so a
   * filter given to compare plays no part here.
   */
  private void collectDifferences(DocumentField sourceField, DocumentField targetField, List diffList) {
    if (sourceField instanceof DocumentArray) {
      DocumentArray sourceDocArray = (DocumentArray) sourceField;
      if (targetField instanceof DocumentArray) {
        DocumentArray targetDocArray = (DocumentArray) targetField;
        // Compare source fields against target
        for (DocumentField sourceChild : sourceDocArray.getChildren()) {
          DocumentField targetChild = targetDocArray.getField(sourceChild.getName());
          // child exists only in source
          if (targetChild == null) {
            diffList.add(new Difference(this, Optional.of(sourceChild), Optional.empty()));
          } else {
            // Child exists in both, compare recursively
            if (compareField(sourceChild, targetChild, new FieldFilterList())) {
              collectDifferences(sourceChild, targetChild, diffList);
            }
          }
        }
        // compare target fields against source
        for (DocumentField targetChild : targetDocArray.getChildren()) {
          DocumentField sourceChild = sourceDocArray.getField(targetChild.getName());
          // child exists only in target; children in both were collected in the first pass
          if (sourceChild == null) {
            diffList.add(new Difference(this, Optional.empty(), Optional.of(targetChild)));
          }
        }
        return;
      }
    }
    // Also reached when the source is a DocumentArray and the target is not; such a mixed pair
    // then falls through to the leaf case.
    if (sourceField instanceof ArrayNode) {
      ArrayNode sourceArrayNode = (ArrayNode) sourceField;
      if (targetField instanceof ArrayNode) {
        ArrayNode targetArrayNode = (ArrayNode) targetField;
        // source has more elements than target
        for (int i = targetArrayNode.size(); i < sourceArrayNode.size(); i++) {
          DocumentField childNode = sourceArrayNode.get(i);
          diffList.add(new Difference(this, Optional.of(childNode), Optional.empty()));
        }
        // target has more elements than source
        for (int i = sourceArrayNode.size(); i < targetArrayNode.size(); i++) {
          DocumentField childNode = targetArrayNode.get(i);
          diffList.add(new Difference(this, Optional.empty(), Optional.of(childNode)));
        }
        int commonSize = Math.min(sourceArrayNode.size(), targetArrayNode.size());
        // Compare common elements
        for (int i = 0; i < commonSize; i++) {
          DocumentField sourceElement = sourceArrayNode.get(i);
          DocumentField targetElement = targetArrayNode.get(i);
          if (compareField(sourceElement, targetElement, new FieldFilterList())) {
            collectDifferences(sourceElement, targetElement, diffList);
          }
        }
        return;
      }
    }
    // Base case: leaf nodes
    diffList.add(new Difference(this, Optional.ofNullable(sourceField), Optional.ofNullable(targetField)));
  }
}
