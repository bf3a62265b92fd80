package utils.docsview;

/**
 * The views a documents result can be shown in, in the order of the view type combo.
 */
public enum ViewType {
   /**
    * Declaration order is the combo order, so reordering the constants reorders the combo.
    */
   TREE("Tree View"),
   TABLE("Table View"),
   JSON("JSON View");

   private final String label;

   ViewType(String label) {
      this.label = label;
   }

   public String getLabel() {
      return label;
   }
}
