package t3.tasks;

import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.command.DataMaskingCommand;

/**
 * Builds the telemetry details of data masking runs: counts and command names only, never data.
 */
public final class DataMaskingTelemetry {

	private DataMaskingTelemetry() {
	}

	/**
	 * Only the number of units goes into the details.
	 */
	public static Document buildDetails(List units) {
		return new Document("numUnits", units.size());
	}

	public static String buildCommandDetails(DataMaskingCommand command) {
		// Relies on the command's toString; a null command gives "null".
		return String.valueOf(command);
	}
}
