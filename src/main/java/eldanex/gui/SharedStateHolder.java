/*
 * Holds one eagerly created SharedState shared across the package; the private constructor
 * prevents instances.
 */
package eldanex.gui;

class SharedStateHolder {

  static final SharedState instance = new SharedState();

  private SharedStateHolder() { /* hidden */ }
}
