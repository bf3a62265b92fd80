/*
 * Names what started a download; downloadUpdates picks its completion callback from it.
 */
package t3.utils.online.updates;

public enum UpdateTrigger {
    STARTUP, MANUAL, AUTO
}
