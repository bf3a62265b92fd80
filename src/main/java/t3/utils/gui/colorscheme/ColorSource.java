/*
 * Names one entry in the copy menu and supplies the scheme to copy; the scheme is obtained from
 * the supplier only when that entry is chosen.
 */
package t3.utils.gui.colorscheme;

import java.util.function.Supplier;

public class ColorSource {

    private String tabTitle;
    private Supplier scheme;

    public ColorSource(String tabTitle, Supplier scheme) {
        this.tabTitle = tabTitle;
        this.scheme = scheme;
    }

    public String getTitle() {
        return tabTitle;
    }

    public Supplier getScheme() {
        return scheme;
    }
}
