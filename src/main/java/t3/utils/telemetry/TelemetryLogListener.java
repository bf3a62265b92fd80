package t3.utils.telemetry;

import org.bson.Document;
import org.pmw.tinylog.Logger;

/**
 * A telemetry listener that only writes each event to the local log; nothing leaves this machine.
 */
public class TelemetryLogListener implements TelemetryListener {

   @Override
   public void receive(TelemetryEvent event, Document details) {
      Logger.info("Telemetry event {}: {}", event, details == null ? "{}" : details.toJson());
   }
}
