package t3.utils.telemetry;

import org.bson.Document;

/**
 * Receives each telemetry event with its details; details may be null.
 */
public interface TelemetryListener {
   void receive(TelemetryEvent event, Document details);
}
