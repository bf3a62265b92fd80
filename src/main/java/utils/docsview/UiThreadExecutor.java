/*
 * Single-method interface for handing a Runnable to be executed on the UI thread.
 */
package utils.docsview;

public interface UiThreadExecutor {
    void asyncExecOnUiThread(Runnable runnable);
}
