package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * A drop listener that hands the dropped data to a callback.
 */
public abstract class DropTargetBase extends DropTargetAdapter {

    protected final Consumer callback;

    protected DropTargetBase(Consumer callback) {
        this.callback = callback;
    }

    @Override
    public void drop(DropTargetEvent event) {
        // The raw Consumer gets the data uncast; it may be null, and the callback must know the
        // transfer's type.
        callback.accept(event.data);
    }
}
