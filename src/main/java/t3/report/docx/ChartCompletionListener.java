package t3.report.docx;

import java.util.function.Consumer;

import t3.report.charts.ChartRenderer;
import t3.report.model.InstanceNode;

/**
 * Adds the chart of an instance to its report section again when the instance's values change.
 */
class ChartCompletionListener implements Consumer<InstanceNode> {
	final DocumentReportGenerator generator;
	final ChartRenderer renderer;
	final DocumentWriter writer;
	final ReportEntry entry;

	ChartCompletionListener(final DocumentReportGenerator generator, final ChartRenderer renderer, final DocumentWriter writer,
			final ReportEntry entry) {
		this.generator = generator;
		this.renderer = renderer;
		this.writer = writer;
		this.entry = entry;
	}

	@Override
	public void accept(final InstanceNode instance) {
		final ChartJob chart = new ChartJob();
		chart.regionSupplier = () -> renderer.render(instance);
		chart.runnableFactory = png -> generator.addChartImage(writer, ChartRenderer.getTitle(instance).orElse(""), png);
		entry.chartJobs.add(chart);
	}
}
