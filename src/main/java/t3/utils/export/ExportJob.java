package t3.utils.export;

import java.util.List;

import t3.utils.export.unit.ExportUnitFilter;

/**
 * An export run over a list of units.
 */
public class ExportJob {
	/**
	 * The list is kept as given, so the caller's later changes show here.
	 */
	private final List<ExportUnitFilter> units;

	public ExportJob(List<ExportUnitFilter> units) {
		this.units = units;
	}

	public List<ExportUnitFilter> getUnits() {
		return units;
	}
}
