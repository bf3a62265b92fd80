package app.utils.document;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.Formatter;
import t3.utils.mongo.DocumentReader;

/**
 * A root document whose named node (bII) is kept first and excluded from sorting. bSX marks a
 * document changed through addChild.
 */
public class Document2 extends DocumentArray {
  private String bII;
  private int bSW;
  protected volatile boolean bSX = false;
  // set on a document the user inserted into the shown page
  public boolean added = false;
  
  public Document2() {
    this("", "");
  }
  
  public Document2(String name, String nodeName) {
    super(name);
    
    bII = nodeName;
    // Every document is its own root. deepCopy sets this again on the copy.
    rootDocument = this;
    type = FieldType.DOCUMENT;
    bSW = 0;
  }
  
  public DocumentField getNamedNode() {
    return getChild(bII);
  }
  
  public Object getNodeValue() {
    DocumentField element = getNamedNode();
    return element == null ? null : element.getValue();
  }
  
  public Object query(Formatter Query) {
    DocumentField element = getNamedNode();
    return element == null ? null : element.format(Query);
  }
  
  public String getNodeName() {
    return bII;
  }
  
  /**
   * Finds all values in this document of type {@code type}. Optionally searches child groups for values of the given type.
   *
   * @param type     The type to find.
   * @param subNodes Whether to search child groups.
   *
   * @return The list of found nodes.
   */
  public List collectByType(FieldType type, boolean subNodes) {
    List found = getChildren()
        .stream()
        .filter(e -> e.getType() == type)
        .collect(Collectors.toList());
    
    // optionally also search child groups
    if (subNodes) {
      for (DocumentField subNode : getChildren()
          .stream()
          // match all child GroupNode instances
          .filter(e -> e instanceof GroupNode)
          .collect(Collectors.toList())) {
        // collect nodes of type 'type' from subNode
        found.addAll(((GroupNode) subNode).getChildrenByType(type));
      }
    }
    return found;
  }
  
  @Override
  /**
   * Sorts all direct children, except for the node representing {@code getNodeName()}
   */
  protected void sortChildren() {
    ArrayList oldElements = (ArrayList) value;
    
    // dump data array
    sortedChildren = new DocumentField[0];
    // The sorted view is a separate array; value keeps insertion order.
    sortedChildren = (DocumentField[]) oldElements.toArray(sortedChildren);
    
    // get size
    int size = oldElements.size();
    
    // if query node exists, ignore it when sorting
    int node_offset = !oldElements.isEmpty() && ((DocumentField) oldElements.get(0)).name.equals(bII) ? 1 : 0;
    
    // sort using the child comparator
    Arrays.sort(sortedChildren, node_offset, size, childComparator);
  }
  
  @Override
  public void addChild(DocumentField child) {
    // Set before delegating, so even a copy built through addChild reports isModified() as true.
    bSX = true;
    super.addChild(child);
  }
  
  public DocumentField getIdField() {
    return getNamedNode();
  }
  
  /**
   * The id's value as the driver takes it, null when the document has no id.
   */
  public Object getIdWith(DocumentReader reader) {
    DocumentField id = getIdField();
    return id == null ? null : reader.value(id);
  }

  public Object readId(DocumentReader reader) {
    return getIdWith(reader);
  }

  public String getIdKey() {
    return getNodeName();
  }
  
  public boolean hasField(String name) {
    return hasChild(name);
  }
  
  public Object getValue(String path) {
    return getValueAt(path);
  }
  
  public void setTitle(String title) {
    setName(title);
  }
  
  public void setIdText(String idText) {
    setName(idText);
  }
  
  /**
   * Gives the document and all its fields the status.
   */
  public void setStatus(DiffStatus status) {
    markStatus(status);
  }
  
  public void setNodeName(String nodeName) {
    this.bII = nodeName;
  }
  
  public int getCount() {
    return bSW;
  }
  
  public void setCount(int count) {
    bSW = count;
  }
  
  public boolean isModified() {
    return bSX;
  }
  
  /**
   * @return An empty path prefix, as a document is the root of its tree.
   */
  @Override
  public String getPathPrefix() {
    return "";
  }
  
  public Document2 deepCopy() {
    // bSW and added are not carried over, so the copy starts with count 0. Children are copied one
    // by one rather than shared.
    Document2 copy = new Document2();
    copy.bII = bII;
    copy.rootDocument = copy;
    copy.name = name;
  
    for (DocumentField child : getChildren()) {
      copy.addChild(child.copy());
    }
    return copy;
  }
  
  /**
   * Registers the XStream class alias and field aliases of this class.
   *
   * @param stream The stream to register the aliases with
   */
  public static void registerConverters(XStream stream) {
    // Fixed external names that must stay unchanged, or previously serialized data will no longer
    // map to these fields.
    stream.aliasType(
        "t3.utils.document.g",
        Document2.class);
    
    // register field aliases
    try {
      // Each field is registered under three aliases so that data written under any of them maps
      // to the same field.
      stream.aliasField("aWq",
          Document2.class,
          Document2.class
              .getDeclaredField("bII")
              .getName());
      stream.aliasField("bge",
          Document2.class,
          Document2.class
              .getDeclaredField("bSW")
              .getName());
      stream.aliasField("bgf",
          Document2.class,
          Document2.class
              .getDeclaredField("bSX")
              .getName());
      stream.aliasField("bgg",
          Document2.class,
          Document2.class
              .getDeclaredField("added")
              .getName());
  
      stream.aliasField("aXs",
          Document2.class,
          Document2.class
              .getDeclaredField("bII")
              .getName());
      stream.aliasField("bhg",
          Document2.class,
          Document2.class
              .getDeclaredField("bSW")
              .getName());
      stream.aliasField("bhh",
          Document2.class,
          Document2.class
              .getDeclaredField("bSX")
              .getName());
      stream.aliasField("bhi",
          Document2.class,
          Document2.class
              .getDeclaredField("added")
              .getName());
  
  
      stream.aliasField("aXO",
          Document2.class,
          Document2.class
              .getDeclaredField("bII")
              .getName());
      stream.aliasField("bhI",
          Document2.class,
          Document2.class
              .getDeclaredField("bSW")
              .getName());
      stream.aliasField("bhJ",
          Document2.class,
          Document2.class
              .getDeclaredField("bSX")
              .getName());
      stream.aliasField("bhK",
          Document2.class,
          Document2.class
              .getDeclaredField("added")
              .getName());
  
    } catch (NoSuchFieldException e) {
      // One missing field aborts the remaining registrations, since all calls share a single try
      // block.
      Logger.error(e, "Field not found");
    }
  
  }
  
  @Override
  public DocumentField copy() {
    return deepCopy();
  }
}
