package t3.report.charts;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import app.utils.NumberFormatter;
import t3.report.model.FieldNode;
import t3.report.model.InstanceNode;

/**
 * Draws the charts of a report as JavaFX nodes: horizontal bars of shares, one per type of a field or per field
 * of the root document or of an object.
 */
public class ChartRenderer {

	/**
	 * Shares past the first 20, in insertion order, are dropped.
	 */
	static final int MAX_BARS = 20;

	static final int LABEL_WIDTH = 220;

	private final int width;

	private final int height;

	private final boolean showValues;

	/**
	 * @param showValues whether each bar is labelled with its share
	 */
	public ChartRenderer(final int width, final int height, final boolean showValues) {
		this.width = width;
		this.height = height;
		this.showValues = showValues;
	}

	/**
	 * The chart of a field's types; for the root document, of its fields.
	 */
	public Optional<Node> render(final FieldNode field) {
		final Map<String, Double> shares = new LinkedHashMap<>();
		if (field.isRootDocument()) {
			for (InstanceNode instance : field.getInstances()) {
				// Fields of all instances are merged; a name seen in several keeps its first
				// position but the last instance's share.
				instance.getFields().forEach(f -> shares.put(f.getName(), f.getProbability()));
			}
		} else {
			field.getInstances().forEach(i -> shares.put(i.getTypeName(), i.getProbability()));
		}
		return chart(getTitle(field).orElse(""), shares);
	}

	/**
	 * The chart of the fields of an object or the elements of an array; none for other types.
	 */
	public Optional<Node> render(final InstanceNode instance) {
		final Map<String, Double> shares = new LinkedHashMap<>();
		instance.getFields().forEach(f -> shares.put(f.getName(), f.getProbability()));
		return chart(getTitle(instance).orElse(""), shares);
	}

	public static Optional<String> getTitle(final FieldNode field) {
		if (field.isRootDocument()) {
			return Optional.of("Fields of the root document");
		}
		return Optional.of("Types of field '" + field.getPath() + "'");
	}

	public static Optional<String> getTitle(final InstanceNode instance) {
		if (instance.getFields().isEmpty()) {
			return Optional.empty();
		}
		return Optional.of("Fields of '" + instance.getField().getPath() + "' as " + instance.getTypeName());
	}

	private Optional<Node> chart(final String title, final Map<String, Double> shares) {
		// No shares means no chart; this also covers an instance without fields, whose title would
		// be empty.
		if (shares.isEmpty()) {
			return Optional.empty();
		}
		final VBox chart = new VBox(6);
		chart.setPrefSize(width, height);
		chart.setPadding(new Insets(10));
		final Text heading = new Text(title);
		heading.setFont(Font.font(null, FontWeight.BOLD, 16));
		chart.getChildren().add(heading);
		// Room is left for labels and the value text; width 800 gives 480, so a share of 0.25 is
		// 120 pixels wide.
		final double barWidth = width - LABEL_WIDTH - 100;
		// Height minus 60, spread over at most 20 rows, less 6 for spacing, kept within 8 to 24;
		// height 400 gives 24 for 5 rows and 11 for 20.
		final double barHeight = Math.max(8, Math.min(24, (height - 60) / (double) Math.min(MAX_BARS, shares.size()) - 6));
		shares.entrySet().stream().limit(MAX_BARS).forEach(share -> {
			// Names longer than 30 characters are shortened to fit the label column.
			final Text label = new Text(NumberFormatter.truncate(share.getKey(), 30));
			label.setWrappingWidth(LABEL_WIDTH);
			// At least 1 pixel, so a zero share, or a width under 320, still shows a bar.
			final Rectangle bar = new Rectangle(Math.max(1, barWidth * share.getValue()), barHeight, Color.STEELBLUE);
			final HBox row = new HBox(8, label, bar);
			row.setAlignment(Pos.CENTER_LEFT);
			if (showValues) {
				row.getChildren().add(new Text(NumberFormatter.formatPercent(share.getValue())));
			}
			chart.getChildren().add(row);
		});
		return Optional.of(chart);
	}
}
