/*
 * Forwards every paint event to its ProfilerCanvas, so all drawing for that canvas stays in the
 * canvas's paint method.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class ProfilerPaintListener implements PaintListener {

    private final ProfilerCanvas owner;

    ProfilerPaintListener(ProfilerCanvas owner) {
        this.owner = owner;
    }

    @Override
    public void paintControl(PaintEvent event) {
        owner.paint(event);
    }

}
