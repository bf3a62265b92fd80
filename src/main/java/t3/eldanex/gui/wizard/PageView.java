/*
 * Contract for a page view: load a model, write edits back into it, and supply a title.
 */
package t3.eldanex.gui.wizard;

import java.io.Serializable;

public interface PageView {
    void loadModel(Serializable model);

    void saveModel(Serializable model);

    String getTitle();
}
