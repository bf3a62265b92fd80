package t3.features.types;

/**
 * The screens the main window launches from its global toolbar.
 */
public enum FeatureType {
	/**
	 * The only screen launched from the global toolbar.
	 */
	MIGRATION_TO_SQL
}
