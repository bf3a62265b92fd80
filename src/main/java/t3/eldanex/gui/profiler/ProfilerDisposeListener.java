/*
 * Releases one graphics resource through ProfilerCanvas.disposeResource when the widget it listens
 * to is disposed, so the resource lives exactly as long as that widget.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Resource;

class ProfilerDisposeListener implements DisposeListener {

    final Resource resource;

    ProfilerDisposeListener(Resource resource) {
        this.resource = resource;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        ProfilerCanvas.disposeResource(resource);
    }

}
