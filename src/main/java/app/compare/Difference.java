/*
 * Holds one entry of a comparison result: the source and the target field, with an empty Optional
 * on the side where the field is missing.
 */
package app.compare;

import java.util.Optional;

public class Difference {
  private Optional source;
  private Optional target;
  final DocumentComparator documentComparator;

  public Difference(DocumentComparator documentComparator, Optional source, Optional target) {
    this.documentComparator = documentComparator;
    this.source = source;
    this.target = target;
  }

  public Optional getSource() {
    return source;
  }

  public Optional getTarget() {
    return target;
  }

}
