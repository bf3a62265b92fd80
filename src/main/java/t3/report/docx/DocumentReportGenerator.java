/*
 * Builds a report document from the inherited analysis and entries, optionally turning each entry
 * into a chart image first. generate returns a future at once. When charts are included, every
 * entry's chart is snapshotted and its PNG registered with the writer, and only after all
 * snapshots finish does a background thread write the cover, settings and per-entry sections, then
 * save the file. The snapshot phase stores an insert-image runnable in each entry's ChartJob, and
 * the writing phase runs those runnables so each image lands under its own section heading.
 * Progress text reaches the SWT display thread through asyncExec.
 */
package t3.report.docx;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.report.charts.ChartRenderer;
import t3.report.model.FieldNode;
import t3.report.model.InstanceNode;
import t3.report.model.ReportModel;
import app.utils.NamedThread;
import app.utils.NumberFormatter;
import t3.utils.concurrent.Futures;
import t3.utils.gui.fx.snapshot.ChartSnapshotter;

public class DocumentReportGenerator extends ReportGenerator {

	public DocumentReportGenerator(final ReportModel parent) {
		super(parent);
	}

	/**
	 * Completes with the written file, or exceptionally if chart conversion or writing fails; the
	 * caller's callback only ever runs on the SWT display thread.
	 */
	public CompletableFuture generate(final Composite parent, final DocumentWriter writer, final File file,
			final ProgressCallback callback) {
		final CompletableFuture future = new CompletableFuture();

		// forwards progress to the UI thread until the future is cancelled
		final ProgressCallback progressCallback = text -> {
			if (future.isCancelled()) {
				return;
			}
			// asyncExec queues the update and returns at once, so the writer and snapshot threads
			// never wait on the UI.
			Display.getDefault().asyncExec(() -> callback.setText(text));
		};

		if (isSkipCharts()) {
			writeDocument(writer, future, progressCallback, file);
		} else {
			// Writing starts only after every chart job has been handled, because
			// writeFieldsSection runs the onComplete runnables that conversion sets; a conversion
			// failure skips writing and passes the exception on.
			convertChartsToImages(parent, writer, future, progressCallback).whenComplete((v, ex) -> {
				if (ex == null) {
					writeDocument(writer, future, progressCallback, file);
				} else {
					future.completeExceptionally(ex);
				}
			});
		}

		return future;
	}

	/**
	 * Runs all document writing on a separate named thread so the caller returns immediately; that
	 * thread completes or fails the given future itself.
	 */
	private void writeDocument(final DocumentWriter writer, final CompletableFuture future,
			final ProgressCallback progressCallback, final File file) {

		progressCallback.setText("Generating document body...");
		final NamedThread thr = new NamedThread(() -> {
			try {

				final String comment = analysis.rootNode.getComment();
				// Kept as the label when the scan mode matches none of the cases below.
				String comment2 = "[Custom]";

				// A blank or whitespace-only root comment is replaced by a fixed hint on the
				// cover.
				String userComment = comment.trim().length() == 0 ? "(No description available. To provide one, add a comment to the root node of the analysis)" : comment;

				switch (analysis.getScanMode()) {
				case ALL_DOCS : comment2 = "All documents";
				break;
				case RANDOM_DOCS : comment2 = "Random sampling";
				break;
				case FIRST_DOCS : comment2 = "First documents";
				break;
				case LAST_DOCS : comment2 = "Last documents";
				break;
				}

				// TimeUnit conversion truncates, so a duration of 1999 ms shows as 1 second; the
				// user name is shortened through NumberFormatter.truncate with MAX_NAME_LENGTH.
				writer.writeCover("Analysis Report", userComment,
						analysis.getName() + "." + analysis.getFileExtension(), 
						"Duration:\t\t" + TimeUnit.SECONDS.convert(analysis.getDuration(), TimeUnit.MILLISECONDS) + " seconds\n" +
						"Start-Time:\t\t" + analysis.getStartTime() + "\n" + 
						"End-Time:\t\t" + analysis.getEndTime() + "\n" +
						"Username:\t\t" + NumberFormatter.truncate(analysis.getUserName(), MAX_NAME_LENGTH) + "\n" +
						"Analyzed Documents:\t" + analysis.getAnalyzedDocuments() + "\n" +
						"Scan Mode:\t\t" + comment2
						);

				writer.writeSettings(analysis.getTotalFields(), analysis.getTotalInstances(), analysis.getSampleRate());

				// When charts are skipped the whole fields section, text included, is omitted, not
				// only the images.
				if (isSkipCharts() == false) {
					writer.addPageBreak();
					writeFieldsSection(writer);
				}

				// The file is saved before the future completes, so a successful result means it
				// is already on disk.
				writer.write(file, progressCallback);
				Futures.complete(future, file);

			} catch (final Exception ex) {
				Logger.error(ex, "Unexpected exception while generating documentation.");
				Futures.fail(future, ex);
			}
		} , "Documentation writer");

		// If the caller cancelled during chart conversion, the thread is never started.
		if (future.isCancelled()) {
			return;
		}

		// Registered before start so a later cancel interrupts the running writer; normal
		// completion leaves the thread alone.
		future.whenComplete((result, ex) -> {
			if (future.isCancelled()) {
				thr.interrupt();
			}
		});

		thr.start();
	}

	/**
	 * Limit applied to the user name on the cover and to field names in headings.
	 */
	public static final int MAX_NAME_LENGTH = 50;

	/**
	 * Attaches one ChartJob per entry, then snapshots every job; the returned future completes
	 * once each snapshot has been handled. Image bytes are registered as each snapshot arrives,
	 * but insertion is deferred to the stored runnable.
	 */
	private CompletableFuture<Void> convertChartsToImages(final Composite parent, final DocumentWriter writer,
			final CompletableFuture future, final ProgressCallback progressCallback) {

		final ChartRenderer renderer = new ChartRenderer(800, 500, true);
		final ChartSnapshotter snapshotter = new ChartSnapshotter(parent);
		progressCallback.setText("Converting charts to images...");

		entries.forEach(e -> {
			if (e.node instanceof FieldNode) {
				final FieldNode f = (FieldNode) e.node;
				final ChartJob chart = new ChartJob();
				chart.regionSupplier = () -> renderer.render(f);
				chart.runnableFactory = x -> addChartImage(writer, (String) ChartRenderer.getTitle(f).orElse(""),
						(byte[]) x);
				e.chartJobs.add(chart);

			} else {
				final InstanceNode i = (InstanceNode) e.node;
				final ChartJob chart = new ChartJob();
				chart.regionSupplier = () -> renderer.render(i);
				chart.runnableFactory = x -> addChartImage(writer, (String) ChartRenderer.getTitle(i).orElse(""),
						(byte[]) x);
				e.chartJobs.add(chart);

				// Only instance entries get a ChartCompletionListener; field entries do not.
				i.addListener(new ChartCompletionListener(this, renderer, writer, e));
			}
		});

		// Counted after the loop so the progress denominator covers every job now on the entries,
		// e.g. 12 entries with one job each gives 12.
		final long total = entries.stream().flatMap(e -> e.chartJobs.stream()).count();
		final AtomicInteger i = new AtomicInteger();

		return CompletableFuture.allOf(entries.stream().flatMap(e -> e.chartJobs.stream())
				.map(c -> snapshotter.snapshot(() -> c.regionSupplier.get().map(r -> {

					// Wraps the chart in an opaque white pane so the snapshot has a solid
					// background, with the chart centred at the top.
					final StackPane roi = new StackPane();
					roi.setBackground(
							new Background(new BackgroundFill(new Color(1, 1, 1, 1), CornerRadii.EMPTY, Insets.EMPTY)));
					roi.getChildren().add(r);
					roi.setPadding(new Insets(10, 10, 10, 10));
					roi.setAlignment(Pos.TOP_CENTER);

					// 820x520 is the 800x500 render size plus 10 px padding on each side.
					return new Scene(roi, 820, 520);

				}), future).thenAccept(x -> {
					// A null snapshot leaves onComplete unset, so that section is written without
					// an image; the counter still advances so progress reaches total.
					if (x != null) {
						c.onComplete = (Runnable) c.runnableFactory.apply(x);
					}
					progressCallback.setText("Converting charts to images (" + i.incrementAndGet() + "/" + total + ")...");
				}))
				.collect(Collectors.<CompletableFuture>toList()).toArray(new CompletableFuture[] {}));
	}

	/**
	 * Registers the PNG immediately and returns a runnable that only inserts the reference, so the
	 * image appears wherever the runnable is run in the document flow.
	 */
	final Runnable addChartImage(final DocumentWriter writer, final String alt, final byte[] png) {
		final String chartResourceId = writer.registerImage("chart", png);
		return () -> writer.insertImage(alt, chartResourceId);
	}

	/**
	 * Requires at least one entry: the first is treated as the root, and only its charts are
	 * written under the intro text, with no heading of its own; each later entry becomes a
	 * numbered section.
	 */
	private void writeFieldsSection(final DocumentWriter writer) {
		writer.addHeading(HeadingStyle.Heading1, "Fields Details");
		writer.addContent(writer.newTextBuilder().appendText("The following chart shows the type distribution of "
				+ "fields present inside the root document. This does not include any deeper path, just the root level.")
				.build());
		entries.get(0).chartJobs.forEach(c -> {
			if (c.onComplete != null) {
				c.onComplete.run();
			}
		});
		entries.stream().skip(1).forEach(e -> writeEntry(writer, e));
	}

	private void writeEntry(final DocumentWriter writer, final ReportEntry e) {
		if (e.node instanceof FieldNode) {
			writeFieldSection(writer, e);
		} else {
			writeInstanceSection(writer, e);
		}
	}

	/**
	 * Joins ids with a trailing dot, e.g. [2, 1, 3] gives "2.1.3." and an empty path gives "".
	 */
	private String formatPath(final List<Integer> path) {
		return path.stream().map(id -> id.toString()).reduce("", (a, b) -> a + b + ".");
	}

	/**
	 * Clamps the level into 1..9, so 0 maps to Heading1 and 12 to Heading9; the exception after
	 * the switch is therefore never reached.
	 */
	private HeadingStyle toHeadingStyle(final int level) {
		final int index = Math.max(1, Math.min(9, level));

		switch (index) {
		case 1:
			return HeadingStyle.Heading1;
		case 2:
			return HeadingStyle.Heading2;
		case 3:
			return HeadingStyle.Heading3;
		case 4:
			return HeadingStyle.Heading4;
		case 5:
			return HeadingStyle.Heading5;
		case 6:
			return HeadingStyle.Heading6;
		case 7:
			return HeadingStyle.Heading7;
		case 8:
			return HeadingStyle.Heading8;
		case 9:
			return HeadingStyle.Heading9;
		}

		throw new IllegalArgumentException();
	}

	private void writeFieldSection(final DocumentWriter writer, final ReportEntry e) {
		// Nesting depth sets the heading level: path [2, 1] gives Heading2 titled "2.1. Field
		// 'name'". Description, probability text and chart follow in that order.
		writer.addHeading(toHeadingStyle(e.path.size()), formatPath(e.path) + " Field '"
				+ NumberFormatter.truncate(((FieldNode) e.node).getName(), MAX_NAME_LENGTH) + "'");
		writeDescription(writer, ((FieldNode) e.node).getComment());
		writeFieldDetails(writer, (FieldNode) e.node);
		// Runs the image-insert runnables set during snapshotting; jobs without an image are
		// skipped.
		e.chartJobs.forEach(c -> {
			if (c.onComplete != null) {
				c.onComplete.run();
			}
		});
	}

	/**
	 * Picks one of three texts: fields directly in the root document, array elements, and fields
	 * of an object parent.
	 */
	private void writeFieldDetails(final DocumentWriter writer, final FieldNode n) {
		final ReportTextBuilder tb = writer.newTextBuilder();

		if (n.getParent().isRootDocument()) {

			tb.appendText("This field is located inside the root document and has a probability of ")
					.appendValue(NumberFormatter.formatPercent(n.getProbability())).appendText(" to be present.")
					.newParagraph().appendText(
							"The following chart shows all the types that this field assumes over the sampled data-set.");

			tb.newParagraph();

		} else if (n.isArrayElement()) {
			String index;
			// The index is a numeric string; 1, 2 and 3 become 1st, 2nd and 3rd, and any other
			// number gets a "th" suffix, e.g. 4 gives "4th".
			final int raw = Integer.parseInt(n.getIndex());
			index = Integer.toString(raw) + "th";
			switch (raw) {
			case 1:
				index = "1st";
				break;
			case 2:
				index = "2nd";
				break;
			case 3:
				index = "3rd";
				break;
			}

			tb.appendText("When an instance of the parent ")
					.appendReference(n.getParent())
					.appendText(" of this field is of type Array, then the probability for it having a ")
					.appendValue(index).appendText(" element is ")
					.appendValue(NumberFormatter.formatPercent(n.getProbability())).appendText(".").newParagraph()
					.appendText("Including all possible instances of its parent, the probability for this field being the ")
					.appendValue(index).appendText(" element in an array is ")
					.appendValue(NumberFormatter.formatPercent(n.getProbabilityInArray())).appendText(".").newParagraph();

			tb.appendText("Across all documents in the sampled data set, there is a ")
					.appendValue(NumberFormatter.formatPercent(n.getDocumentProbability()))
					.appendText(" chance to encounter a value at path ").appendReference(n).appendText(".");

		} else {
			// Same figures as the array case, but phrased for object parents and without the
			// ordinal.
			tb.appendText("When an instance of the parent ").appendReference(n.getParent())
					.appendText(" of this field is of type Object, then the probability for this field to occur is ")
					.appendValue(NumberFormatter.formatPercent(n.getProbability())).appendText(".").newParagraph()
					.appendText("Including all possible instances of its parent, the probability for this field to occur is ")
					.appendValue(NumberFormatter.formatPercent(n.getProbabilityInArray())).appendText(".").newParagraph();

			tb.appendText("Across all documents in the sampled data set, there is a ")
					.appendValue(NumberFormatter.formatPercent(n.getDocumentProbability()))
					.appendText(" chance to encounter a value at path ").appendReference(n).appendText(".");
		}

		writer.addContent(tb.build());
	}

	/**
	 * Both branches report the same figures and differ only in calling the field an array element
	 * or a field.
	 */
	private void writeInstanceDetails(final DocumentWriter writer, final InstanceNode n) {
		final ReportTextBuilder tb = writer.newTextBuilder();

		if (n.getField().isArrayElement()) {
			tb.appendText("The probability that the array element ").appendReference(n.getField())
					.appendText(" is of type ").appendValue(n.getTypeName()).appendText(" is ")
					.appendValue(NumberFormatter.formatPercent(n.getProbability())).appendText(".").newParagraph()

					.appendText("Across all documents in the sampled data set, there is a ")
					.appendValue(NumberFormatter.formatPercent(n.getDocumentProbability()))
					.appendText(" chance to encounter a ").appendValue(n.getTypeName())
					.appendText(" value at path ").appendReference(n.getField()).appendText(".");

		} else {
			tb.appendText("The probability that the field ").appendReference(n.getField()).appendText(" is of type ")
					.appendValue(n.getTypeName()).appendText(" is ")
					.appendValue(NumberFormatter.formatPercent(n.getProbability())).appendText(".").newParagraph()

					.appendText("Across all documents in the sampled data set, there is a ")
					.appendValue(NumberFormatter.formatPercent(n.getDocumentProbability()))
					.appendText(" chance to encounter a ").appendValue(n.getTypeName())
					.appendText(" value at path ").appendReference(n.getField()).appendText(".");
		}

		writer.addContent(tb.build());
	}

	/**
	 * Null, empty and whitespace-only comments add nothing, so no empty paragraph appears.
	 */
	private void writeDescription(final DocumentWriter writer, final String comment) {
		if (comment != null && comment.trim().isEmpty() == false) {
			writer.addParagraph(comment);
		}
	}

	private void writeInstanceSection(final DocumentWriter writer, final ReportEntry e) {
		// Heading depth and numbering follow the entry path as for fields; the title names the
		// instance type.
		writer.addHeading(toHeadingStyle(e.path.size()),
				formatPath(e.path) + " Instance of type " + ((InstanceNode) e.node).getTypeName());
		writeDescription(writer, ((InstanceNode) e.node).getComment());
		writeInstanceDetails(writer, (InstanceNode) e.node);
		e.chartJobs.forEach(c -> {
			if (c.onComplete != null) {
				c.onComplete.run();
			}
		});
	}
}
