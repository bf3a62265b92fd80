/*
 * Keeps a ProfilerCanvas's hovered flag in step with the mouse. Enter and hover set the flag and
 * exit clears it, and the canvas is redrawn after each change so painting can reflect it.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;

class ProfilerHoverListener implements MouseTrackListener {

    private final ProfilerCanvas owner;

    ProfilerHoverListener(ProfilerCanvas owner) {
        this.owner = owner;
    }

    @Override
    public void mouseHover(MouseEvent event) {
        owner.hovered = true;
        owner.redraw();
    }

    @Override
    public void mouseExit(MouseEvent event) {
        owner.hovered = false;
        owner.redraw();
    }

    @Override
    public void mouseEnter(MouseEvent event) {
        owner.hovered = true;
        owner.redraw();
    }
}
