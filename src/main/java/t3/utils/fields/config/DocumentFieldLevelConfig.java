package t3.utils.fields.config;

/**
 * Field-level settings and statistics a results panel is given with its documents.
 */
public class DocumentFieldLevelConfig {
}
