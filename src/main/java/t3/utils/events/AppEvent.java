package t3.utils.events;

/**
 * An event the application sends to the panels that listen for it.
 */
public class AppEvent {
}
