package app.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.utils.DefaultValueMap;

/**
 * <p>
 * Groups a list of {@link DocumentField} instances by their path prefixes and converts them into a
 * {@link GroupNode} tree representing the top-level {@link Document2}.
 */
public class PathTreeBuilder {
  
  // pattern used to split the leading segment from the rest of the path
  private static final Pattern
      FIRST_SEGMENT_PATTERN = Pattern.compile("^([^.]+)[.](.+)$"),
      // pattern matching a plain key optionally followed by numeric index segments
      INDEXED_PATH_PATTERN = Pattern.compile("^([^.$][^.]*([.]([0-9]+))*)?$"),
      // pattern used to ensure that every path segment consists of a sequence of decimal digits
      NUMERIC_PATH_PATTERN = Pattern.compile("^[0-9]+([.]([0-9]+))*$"),
      // pattern used to prevent empty or '$'-prefixed key segments if options.isMongo() is true
      PLAIN_PATH_PATTERN = Pattern.compile("^([^.$][^.]*([.]([^.$][^.]*))*)?$");
  
  /**
   * Configuration of this {@code PathTreeBuilder}.
   */
  protected final Options options;
  
  /**
   * Set to {@code true} if {@link Options#getArrayDetectionMode()} is not {@link ArrayMode#DO_NOT_DETECT},
   * {@code false} otherwise.
   */
  protected final boolean detectionEnabled;
  
  /**
   * Constructs a {@code PathTreeBuilder} with the specified options.
   *
   * @param options the {@code Options} to use
   */
  public PathTreeBuilder(Options options) {
    this.options = options;
    
    // Only DO_NOT_DETECT disables detection; every other mode, including ones the switch in
    // buildTree does not handle, counts as enabled.
    detectionEnabled =
        options.getArrayDetectionMode() != ArrayMode.DO_NOT_DETECT;
  }
  
  /**
   * @return the options used by this {@code PathTreeBuilder}
   */
  public Options getOptions() {
    return options;
  }
  
  /**
   * find() with the ^...$ anchors needs the whole string to match, so "0.12" passes while "",
   * "0.a" and "1." fail.
   */
  private static boolean isNumericPath(String str) {
    return NUMERIC_PATH_PATTERN.matcher(str).find();
  }
  
  /**
   * <p>
   * Returns the set of proper path prefixes of {@code path}, excluding the path itself.
   * <p>
   * Example output for "a.b.c.d":
   * <pre>
   * a
   * a.b
   * a.b.c
   * </pre>
   *
   * @param path the path to expand
   *
   * @return a set of path prefixes
   */
  static Set expandPathPrefixes(String path) {
    // Stays empty for a single-segment path such as "a", because FIRST_SEGMENT_PATTERN needs at
    // least one dot followed by text.
    Set prefixes = new HashSet<>();
    
    String
        remaining = path,
        processed = "";
    Matcher m;
    
    // iterate over remaining path segments
    while (remaining != null && (m = FIRST_SEGMENT_PATTERN.matcher(remaining)).find()) {
      String
          firstPathSegment = m.group(1), // current segment
          nextPathSegment = m.group(2); // next segment
      
      // For "a.b.c" the loop sees "a" then "b", building "a" and then "a.b"; the final segment "c"
      // never matches, so the full path is never added.
      processed += processed.isEmpty()
          ? firstPathSegment
          : "." + firstPathSegment;
      
      prefixes.add(processed);
      remaining = nextPathSegment;
    }
    
    return prefixes;
  }
  
  /**
   * <p>
   * Returns the set of duplicate keys in {@code stream}.
   * <p>
   * If {@code detectPaths} is set to {@code true}, each key is also evaluated as a dot-delineated path,
   * and a key is counted as a duplicate when it is a path prefix of another key or when one of its
   * path prefixes is itself a key.
   * If {@code detectPaths} is set to {@code false}, only exact duplicates will be counted.
   *
   * @param stream      the stream of keys to test for duplicates
   * @param detectPaths if {@code true}, evaluates {@code stream} elements as paths
   *
   * @return a set of duplicate keys contained in {@code stream}
   */
  static Set findDuplicateKeys(Stream<String> stream, boolean detectPaths) {
    final Set
        acceptedKeys = new HashSet<>(),
        compositePaths = new HashSet<>(),
        duplicateKeys = new LinkedHashSet<>();
    
    // comparator used to ensure that longer key sequences are processed before shorter 'prefix' keys
    final Comparator<String> comparator = Comparator.reverseOrder();
    
    // Reverse natural order puts "a.b" before "a", since a string sorts after its own prefix.
    // Composite paths are therefore recorded before the shorter key that names them is seen.
    stream
        .sorted(comparator)
        .forEach(next -> {
          // An exact repeat or a key already recorded as a prefix of a longer key is reported, and
          // the first occurrence stays accepted. For "a", "a.b", "a" the result is {"a"} and "a.b"
          // is not flagged.
          if (acceptedKeys.contains(next) || compositePaths.contains(next)) {
            duplicateKeys.add(next);
          }
          else {
            acceptedKeys.add(next);
            
            if (detectPaths) {
              Set prefixes = PathTreeBuilder.expandPathPrefixes(next);
              
              // a key whose path prefix is already a key is a duplicate
              if (prefixes.stream().anyMatch(acceptedKeys::contains)) {
                // This branch mainly catches exact-prefix pairs that reverse order does not place
                // next to each other. The key is reported without adding its prefixes, so they
                // cannot flag later keys.
                duplicateKeys.add(next);
                return;
              }
              
              // remember the prefixes so that shorter keys naming them are detected as duplicates
              compositePaths.addAll(prefixes);
            }
          }
        });
    
    return duplicateKeys;
  }
  
  /**
   * <p>
   * Checks if {@code keys} contains any invalid keys and throws an appropriate {@link KeyNameException}
   * if necessary.
   * <p>
   * May throw {@link KeyNameException} containing:
   * <ul>
   *   <li>dollar-prefixed keys, or (if {@link Options#isMongo()} is enabled) keys with empty or
   * '$'-prefixed path segments.</li>
   *   <li>non-indexed path keys (example: "foo.bar.a") if array detection is enabled, or dot-contained keys
   * (example: "foo.bar") if array detection is disabled.</li>
   *   <li>duplicate keys.</li>
   * </ul>
   * If all parts of {@code keys} are valid, does nothing.
   *
   * @param keys the keys to validate
   */
  public void validateKeys(Collection<String> keys) throws KeyNameException {
    // Works on a copy so the caller's collection is never modified. Each check removes its
    // failures so a bad key is reported under one category only.
    Collection<String> remainingKeys = new ArrayList<>(keys);
    boolean isMongo = options.isMongo();
    
    // drop dollar-prefixed keys
    List dollarPrefixedKeys = remainingKeys
        .stream()
        .filter(k -> k.startsWith("$"))
        .collect(Collectors.toList());
    remainingKeys.removeAll(dollarPrefixedKeys);
    
    // drop path keys that don't match the index path pattern, or dot-contained keys,
    // or (if isMongo is enabled) keys with empty or '$'-prefixed segments
    List indexedFailingKeys = Collections.emptyList();
    List dotContainedKeys = Collections.emptyList();
    // Index checking applies only when detection is on and isMongo is off. With isMongo on, dotted
    // keys of any kind are allowed and only segment shape is checked.
    if (detectionEnabled && !isMongo) {
      indexedFailingKeys = remainingKeys
          .stream()
          .filter(k -> !INDEXED_PATH_PATTERN.matcher(k).find())
          .collect(Collectors.toList());
      // After this, any remaining dotted key is all-numeric past its first segment, as in "a.0.1".
      // The first segment of a key may also be digits.
      remainingKeys.removeAll(indexedFailingKeys);
    }
    else if (!isMongo) {
      dotContainedKeys = remainingKeys
          .stream()
          .filter(k -> k.contains("."))
          .collect(Collectors.toList());
      remainingKeys.removeAll(dotContainedKeys);
    }
    else {
      // Collectors.toList() currently returns a mutable ArrayList, which lets malformed Mongo keys
      // be appended here. They are reported together with dollar-prefixed keys.
      remainingKeys.stream()
          .filter(k -> !PLAIN_PATH_PATTERN.matcher(k).find())
          .forEach(dollarPrefixedKeys::add);
      
      // remove keys with empty or '$'-prefixed segments before looking for duplicates
      remainingKeys.removeAll(dollarPrefixedKeys);
    }
    
    // finally, drop duplicate keys
    Set duplicateKeys = findDuplicateKeys(remainingKeys.stream(), options.isMongo() || detectionEnabled);
    // Path-prefix conflicts are checked in Mongo mode or when array detection is enabled. In other
    // modes only exact duplicates are reported.
    remainingKeys.removeAll(duplicateKeys);
    
    // throw KeyNameException if any error field contains elements
    if (!Stream.of(dollarPrefixedKeys, indexedFailingKeys, dotContainedKeys, duplicateKeys)
             .allMatch(Collection::isEmpty)) {
      throw new KeyNameException(dollarPrefixedKeys, dotContainedKeys, indexedFailingKeys, duplicateKeys);
    }
  }
  
  /**
   * <p>
   * Builds a {@link Document2} from a list of pre-processed {@link DocumentField} nodes.
   * <p>
   * If the nodes cannot be mapped to a tree, returns a {@link Document2} containing the nodes unchanged.
   *
   * @param flattenedFields the pre-processed nodes to map
   *
   * @return a mapped {@link Document2}, or an un-mapped document on failure
   */
  public Document2 buildDocument(List<DocumentField> flattenedFields) {
    // construct nested Document2 from flattenedFields
    try {
      // only build the tree structure if isMongo or array detection is enabled
      if (options.isMongo() || detectionEnabled) {
        Document2 document = new Document2();
        
        // buildTree throws NoSuchElementException when the top level turns out to be an array
        // under an unhandled mode. The whole build then falls back to the flat list below.
        buildTree(flattenedFields)
            .getChildren()
            .forEach(document::addChild);
        
        return document;
      }
    }
    // the tree could not be built, fall back to the flat list
    catch (NoSuchElementException ignored) {
    }
    
    // return un-parsed element array
    Document2 document = new Document2();
    // Some names may already have been rewritten or re-prefixed by buildTree before the failure.
    flattenedFields.forEach(document::addChild);
    return document;
  }
  
  /**
   * <p>
   * Processes {@code nodes}, building its respective document or array tree recursively
   * and returns the root of the resulting tree.
   *
   * @param nodes the nodes to process
   *
   * @return the root {@code GroupNode} of the new tree
   *
   * @throws NoSuchElementException if nodes cannot be mapped to a tree
   */
  protected GroupNode buildTree(List<DocumentField> nodes) throws NoSuchElementException {
    // Linked maps keep the input order, so the resulting document children appear in first-seen
    // order.
    Map<String, DocumentField> treeNodeData = new LinkedHashMap<>(nodes.size());
    
    // group nodes by first path segment
    Map<String, List<DocumentField>> groupedOnFirstPathSegment = new DefaultValueMap<>(
        new LinkedHashMap<>(),
        k -> new ArrayList<>());
    
    // iterate over all child nodes
    for (DocumentField child : nodes) {
      // Only the first dot splits the name: "a.b.c" becomes prefix "a" with remainder "b.c", which
      // is handled on the recursive call.
      Matcher m = FIRST_SEGMENT_PATTERN.matcher(child.getName());
      
      // if the name consists of more than one segment, process it appropriately
      if (m.find()) {
        String
            pfx = m.group(1),
            extractedName = m.group(2);
        
        // if Options.isMongo() is set, group as a field under pfx
        if (options.isMongo() ||
            // similarly, group as a field under pfx if detectionEnabled is set and the rest of the path is an array index
            detectionEnabled && isNumericPath(extractedName)) {
          // set child name to extractedName
          child.setName(extractedName);
          // add child to the group of pfx
          groupedOnFirstPathSegment.get(pfx).add(child);
        }
        else {
          // add directly to treeNodeData
          treeNodeData.put(child.getName(), child);
        }
      }
      // if no match, add this node to treeNodeData without altering its name
      else {
        // A later field with the same name replaces the earlier one here. validateKeys is what
        // rejects such duplicates.
        treeNodeData.put(child.getName(), child);
      }
    }
    
    // attempt to construct objects under each path prefix
    // if this cannot be done in a satisfactory manner, skip the current prefix and pass its raw data as-is
    for (Map.Entry<String, List<DocumentField>> entry : groupedOnFirstPathSegment.entrySet()) {
      String pathSegment = entry.getKey();
      List<DocumentField> childrenToProcess = entry.getValue();
      
      // neither isMongo nor array detection is enabled, keep the children flat
      if (!options.isMongo() && !detectionEnabled) {
        // restore children names to previous state
        childrenToProcess.forEach(child -> {
          child.setName(pathSegment + "." + child.getName());
          treeNodeData.put(child.getName(), child);
        });
        continue;
      }
      
      DocumentField childSegment;
      try {
        // recursively call buildTree to construct the child object
        childSegment = buildTree(childrenToProcess);
        
        // ensure that object can be placed at this key
        // arrays require array detection, documents require isMongo
        if (!detectionEnabled && childSegment instanceof ArrayNode ||
            !options.isMongo() && childSegment instanceof DocumentArray) {
          throw new NoSuchElementException();
        }
      }
      // if no child object could be built, keep the children flat
      catch (NoSuchElementException e) {
        // restore child names to previous state
        childrenToProcess.forEach(child -> {
          // Restores the original dotted name, e.g. "0" under "a" becomes "a.0" again, and keeps
          // the field at this level.
          child.setName(pathSegment + "." + child.getName());
          treeNodeData.put(child.getName(), child);
        });
        
        // iterate to next parent child
        continue;
      }
      
      // name the child object after the path segment it was grouped under
      childSegment.setName(pathSegment);
      treeNodeData.put(pathSegment, childSegment);
    }
    
    // check this node for array indices if detection is enabled
    if (detectionEnabled && treeNodeData.keySet()
                                              .stream()
                                              .allMatch(PathTreeBuilder::isNumericPath)) {
      // put children into map and iterate over indexed children in numerical order
      Map<Integer, DocumentField> treeNodeIndexedChildren = new HashMap<>();
      // Integer.parseInt can throw NumberFormatException for indices beyond int range, and that
      // exception is not caught by buildDocument.
      treeNodeData.values()
            .forEach(child -> treeNodeIndexedChildren.put(Integer.parseInt(child.getName()), child));
      ArrayNode array = new ArrayNode("");
      
      // determine how child nodes will be added to array instance based on the array detection mode
      switch (options.getArrayDetectionMode()) {
        // Any mode without a case, e.g. one added later, rejects the array form. The parent then
        // flattens these children.
        default:
          throw new NoSuchElementException();
        
        // add all children in index order, skipping empty ones
        case REMOVE_EMPTY:
          // Input indices 0, 3 and 5 become positions 0, 1 and 2, and empty fields are skipped.
          treeNodeIndexedChildren
              .entrySet()
              .stream()
              .sorted(Comparator.comparing(Map.Entry::getKey))
              .map(Map.Entry::getValue)
              .filter(DocumentField::isNotEmpty)
              .forEach(array::addElement);
          break;
        
        // add all children in index order, ignoring gaps between indices
        case SQUASH:
          treeNodeIndexedChildren
              .entrySet()
              .stream()
              .sorted(Comparator.comparing(Map.Entry::getKey))
              .map(Map.Entry::getValue)
              .forEach(array::addElement);
          break;
        
        // add all values at their exact index, filling gaps with null fields
        case EXACT:
          // iteratively construct element array
          for (int n = 0; !treeNodeIndexedChildren.isEmpty(); ++n) {
            // Consumes indices from 0 until the map is empty. Indices 0 and 2 give [v0, null, v2],
            // and the null placeholders are named "".
            DocumentField valueNodeElement = treeNodeIndexedChildren.remove(n);
            
            // use a null field for a missing index
            if (valueNodeElement == null) {
              valueNodeElement = new DocumentField("", FieldType.NULL, null);
            }
            
            array.addElement(valueNodeElement);
          }
          break;
      }
      
      // array valid, return
      return array;
    }
    
    // cannot build array, construct and return document instead
    DocumentArray document = new DocumentArray("");
    treeNodeData.values().forEach(document::addChild);
    return document;
  }
}
