/*
 * JFace message dialog that adds a clickable link below the standard message. createCustomArea
 * builds a composite that takes the horizontal space and holds one Link, whose visible text and
 * target are both the url. A LinkOpenListener is attached and receives this dialog.
 */
package eldanex.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class LinkMessageDialog extends MessageDialog
{
  /**
   * Used as both the link text and its href; a null url would appear as the text "null".
   */
  final String url;
  final MainWindow owner;
  LinkMessageDialog(MainWindow owner,
                    Shell parentShell,
                    String dialogTitle,
                    Image image,
                    String dialogMessage,
                    int dialogImageType,
                    String[] dialogButtonLabels,
                    int defaultIndex,
                    String url)
  {
    super(parentShell, dialogTitle, image, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
    this.owner = owner;
    this.url = url;
  }
  @Override
  protected Control createCustomArea(Composite parent)
  {
    // The link sits in its own grid composite, so it can be centred across the dialog width rather
    // than left-aligned.
    Composite area = new Composite(parent, SWT.NONE);
    area.setLayoutData(GridDataBuilder.create()
      .grab(true,false)
      .build());

    area.setLayout(GridLayoutBuilder.create()
      .build());

    Link link = new Link(area, SWT.NONE);
    link.setText("<a href=\"" + url + "\">" + url + "</a>");
    link.setLayoutData(GridDataBuilder.create()
      .align(SWT.CENTER,SWT.CENTER)
      .grab(true,false)
      .build());
    // The listener receives the dialog instead of the bare url, so it can reach the dialog's
    // fields.
    link.addSelectionListener(new LinkOpenListener(this));
    return area;
  }
}
