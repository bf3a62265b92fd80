/*
 * Logs a telemetry event when a tab is selected in a tab folder, but only for a CTabItem whose
 * text is exactly "Explain plan".
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.telemetry.TelemetryLogger;

/**
 * Logs when the explain plan section of a profiler tab is opened.
 */
class ExportOptionsPage extends SelectionAdapter {

	final QueryProfilerTab tab;

	ExportOptionsPage(QueryProfilerTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Any other item type, or a tab whose text differs even slightly, logs nothing.
		if (event.item instanceof CTabItem && "Explain plan".equals(((CTabItem) event.item).getText())) {
			TelemetryLogger.INSTANCE.logQueryProfilerOpenExplainPlan();
		}
	}
}
