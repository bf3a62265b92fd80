package t3.utils.transfer.source.cursor;

import java.util.function.Consumer;

/**
 * A source of documents for an import: opened once, read through cursors, then closed.
 */
public interface DataSource extends AutoCloseable {

  /**
   * Connects and prepares reading; progress texts go to the receiver.
   */
  void open(Consumer<String> progressReceiver);

  /**
   * The number of documents, or a negative number when it is not known in advance.
   */
  long getRowCount();

  String getDisplayString();

  DataCursor createCursor();
}
