/*
 * Column label provider that can also be wrapped by JFace's delegating styled-text label provider.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;

public abstract class LabelProviderBase 
  extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider
    .IStyledLabelProvider {

  
}
