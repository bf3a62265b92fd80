package t3.report.docx;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.scene.Node;

/**
 * One chart of a report section: what draws it, what turns its PNG into the step that inserts it, and that step
 * once the PNG is there.
 */
class ChartJob {
	Supplier<Optional<Node>> regionSupplier;
	Function<byte[], Runnable> runnableFactory;
	Runnable onComplete;
}
