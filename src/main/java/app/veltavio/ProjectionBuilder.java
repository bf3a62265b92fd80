/*
 * Builds SQL projection statements from lists of projection items. Both default methods delegate
 * to buildProjection.
 */
package app.veltavio;

import java.util.Collections;
import java.util.List;

import t3.veltavio.tosql.ProjectionItem;

public interface ProjectionBuilder {
	SqlStatement buildProjection(List drivers);

	default SqlStatement projectDrivers(ProjectionItem... drivers) {
		// List.of rejects null elements, so a null item fails here.
		return buildProjection(List.of(drivers));
	}

	default SqlStatement buildEmpty() {
		return buildProjection(Collections.emptyList());
	}

	String toSqlString();
}
