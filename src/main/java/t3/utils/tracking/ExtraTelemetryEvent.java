package t3.utils.tracking;

/**
 * Usage events counted toward the usage categories besides those of the telemetry logger.
 */
public enum ExtraTelemetryEvent {
    QUERY_CODE_GENERATED,
    BULK_UPDATE,
    SEARCH_IN_EXECUTED
}
