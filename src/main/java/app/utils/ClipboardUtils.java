/*
 * Copies text to the system clipboard and reads text back from it. Each call opens a fresh
 * Clipboard on the shared display and disposes it in a finally block, so no native handle outlives
 * the call. copyTextQuietly wraps copyText so that failures are logged instead of thrown.
 */
package app.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.DisplayDpi;

public class ClipboardUtils {

  public static void copyTextQuietly(String text) {
    try {
      copyText(text);
    } catch (Exception e) {
      Logger.error(e, "Failed to copy text to clipboard");
    }
  }

  public static void copyText(String text) {
    // Empty text returns without touching the clipboard; a null text throws NullPointerException
    // here, which copyTextQuietly logs.
    if (text.isEmpty()) {
      return;
    }

    setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
  }

  public static void setContents(final Object[] content, final Transfer[] transfer) {
    Clipboard cb = null;
    try {
      cb = new Clipboard(DisplayDpi.getDisplay());
      cb.setContents(content, transfer);
    } finally {
      if (null != cb && !cb.isDisposed()) {
        cb.dispose();
      }
    }
  }

  public static String getText() {
    // The cast assumes text content; when the clipboard holds no text, SWT returns null, which
    // casts without error.
    return (String) getContents(TextTransfer.getInstance());
  }

  public static Object getClipboardObject() {
    return getContents(TextTransfer.getInstance());
  }

  public static Object getContents(Transfer transfer) {
    Clipboard cb = null;
    try {
      cb = new Clipboard(DisplayDpi.getDisplay());
      return cb.getContents(transfer);
    }
    finally {
      if (null != cb && !cb.isDisposed()) {
        cb.dispose();
      }
    }
  }
}
