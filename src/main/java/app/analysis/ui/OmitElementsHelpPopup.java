/*
 * Tool-style window holding wrapped help text for the omit-array-elements option. The constructor
 * builds the shell hidden, on the system info background, with a fixed DPI-scaled size of 300 by
 * 250 and a label filling it. Callers place it with setPosition and then call show, which makes it
 * visible and gives it focus.
 */
package app.analysis.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class OmitElementsHelpPopup {

    final Shell shell;

    public OmitElementsHelpPopup(Shell parent) {
        shell = new Shell(parent, SWT.TOOL | SWT.CLOSE);
        shell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        shell.setLayout(GridLayoutBuilder.newBuilderNoMargin().numColumns(1).equalWidth(false).build());
        // The size is fixed rather than computed from the label's text.
        shell.setSize(DisplayDpi.scaleWidth(300), DisplayDpi.scaleHeight(250));
        Label label = new Label(shell, SWT.WRAP);
        label.setText("For an array field, the default analysis will summarize all of the field's array elements across all documents into one result node.\n" +
              "\n" +
              "Select this option if you also want to generate analysis results for array elements on a per-index basis across documents:\n" +
              "i.e. always compare all found field[0] instances across all documents, all found field[1] instances, etc.\n" +
              "\n" +
              "(This option may need significantly more memory)");
        label.setLayoutData(GridDataBuilder.newBuilder()
              .alignment(SWT.FILL, SWT.FILL)
              .span(1, 1)
              .grab(true, true)
              .build());

        // Shell focus events go to a PopupFocusListener that receives this popup.
        shell.addFocusListener(new PopupFocusListener(this));
    }

    public void setPosition(int x, int y) {
        shell.setLocation(x, y);
    }

    public void show() {
        shell.setVisible(true);
        shell.setFocus();
    }
}
