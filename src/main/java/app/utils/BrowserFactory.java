package app.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.jspecify.annotations.NonNull;
import org.pmw.tinylog.Logger;

public class BrowserFactory {

  /**
   * Creates the platform's web browser component.
   *
   * @param shell The parent component.
   * @return The new instance.
   */
  public static Browser create(Composite shell) {
    Browser browser;
    try {
      browser = new Browser(shell, SWT.NONE);
    } catch (SWTError e) {
      Logger.error(e, "Failed to initialize the Browser");
      // Only one failure falls back to Internet Explorer: a missing WebView2 runtime on Windows.
      // Any other failure disposes the parent and rethrows.
      if (! Platform.isWindows() || ! "Not implemented [WebView2 runtime not found]".equals(e.getMessage())) {
        shell.dispose();
        throw e;
      }

      browser = createIe(shell);
    }

    return browser;
  }

  /**
   * This is the last resort after the default engine has failed. A failure here also disposes the
   * parent before rethrowing.
   */
  private static @NonNull Browser createIe(Composite shell) {
    Browser browser;
    try {
      // style bit selecting the Internet Explorer engine
      browser = new Browser(shell, 524288);
    } catch (SWTError f) {
      Logger.error(f, "Failed to initialize the Browser with IE");
      shell.dispose();
      throw f;
    }
    return browser;
  }

}
