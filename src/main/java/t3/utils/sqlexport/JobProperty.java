package t3.utils.sqlexport;

/**
 * The properties of a migration to SQL that its listeners are told about.
 */
public enum JobProperty {
    /**
     * Each constant matches a job setting the dialog sets before running.
     */
    ExportUnits,
    SourceConnectionId,
    ExportToServer,
    TargetConnectionId,
    TargetDirectoryPath,
    TargetSqlFormat
}
