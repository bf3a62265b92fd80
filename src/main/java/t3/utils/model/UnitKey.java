package t3.utils.model;

import t3.utils.mapping.MigrationUnit;

/**
 * Names an import unit to the controller that holds its mapping.
 */
public final class UnitKey {
	private final MigrationUnit unit;

	private UnitKey(MigrationUnit unit) {
		this.unit = unit;
	}

	/**
	 * A value that is not a MigrationUnit fails the cast with ClassCastException, but null passes.
	 */
	public static UnitKey forUnit(Object unit) {
		return new UnitKey((MigrationUnit) unit);
	}

	public MigrationUnit getUnit() {
		return unit;
	}
}
