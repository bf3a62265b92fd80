/*
 * Opens a URL with the desktop's default handler through SWT.
 */
package t3.common.login;

import org.eclipse.swt.program.Program;

class BrowserLauncher {

    void open(String url) {
        Program.launch(url);
    }
}
