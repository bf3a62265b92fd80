/*
 * A two-DataNode callback whose accept may throw any checked exception to its caller.
 */
package t3.utils.gui.dialogs.settings.pages;

import t3.utils.data.DataNode;

public interface ThrowingBiConsumer {
   void accept(DataNode first, DataNode second) throws Exception;
}
