/*
 * Raw Consumer that disposes a WeightSource and then, if the source's parent is a Shell, disposes
 * that shell as well.
 */
package t3.utils.tabfolder.support;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.WeightSource;

@SuppressWarnings("rawtypes")
class ShellDisposer implements Consumer {

	final DockManager owner;

	ShellDisposer(DockManager owner) {
		this.owner = owner;
	}

	public void disposeWithShell(WeightSource source) {
		// The parent is read before dispose, because SWT rejects calls on a disposed widget.
		Composite parent = source.getParent();
		source.dispose();
		if (parent instanceof Shell) {
			parent.dispose();
		}
	}

	@Override
	public void accept(Object source) {
		disposeWithShell((WeightSource) source);
	}

}
