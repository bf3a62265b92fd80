/*
 * Background task that reads a Hackolade file, parses it into import units with the controller's
 * parser configuration, and checks that every unit's mapping resolves. Each stage reports through
 * TaskProgress. The progress cancel callback sets a flag that is checked between stages and turns
 * a cancellation into an InterruptedException. A stage that throws has its error reported and
 * yields an empty list, unless the task was cancelled. Unresolved mappings are reported as an
 * error and mark the progress unsuccessful, but the parsed units are still returned.
 */
package t3.eldanex.gui.view;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import t3.utils.connman.TaskProgress;
import t3.utils.model.HackoladeParseException;
import t3.utils.model.HackoladeParser;
import t3.utils.model.UnitKey;

class HackoladeImportTask implements Callable {
    final File file;
    final ImportController controller;
    final TaskProgress progress;
    private boolean cancelled;

    HackoladeImportTask(ImportController controller, TaskProgress progress, File file) {
        this.controller = controller;
        this.progress = progress;
        this.file = file;
        this.cancelled = false;
    }

    private String readFileContent() throws IOException {
        progress.beginTask("Reading from the Hackolade file");
        progress.setCancelCallback(() -> cancelled = true);
        // Reads as UTF-8, the encoding of Hackolade's JSON files, whatever the platform default
        // charset is.
        String content = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        progress.done();
        return content;
    }

    private List parseContent(String src) throws HackoladeParseException {
        progress.subTask("Processing the Hackolade file content");
        List list = HackoladeParser.parse(src, controller.parserConfig);
        progress.done();
        return list;
    }

    private void validateUnits(List units) throws InterruptedException {
        progress.subTask("Validating created import units");
        // allMatch stops at the first unresolved mapping, and an empty unit list counts as fully
        // resolved.
        boolean allResolved = units.stream()
                .map(UnitKey::forUnit)
                .allMatch(key -> controller.findMapping(key).isResolved());
        if (allResolved) {
            progress.done();
        } else {
            // Cancellation takes priority over reporting the mapping problem.
            checkCancelled();
            progress.reportError(new Exception("Studio 3T could not resolve some Data Mappings for the imported file. From the Overview tab, please find any affected unit and click on the Mappings button to manually remap the Dataset."));
            progress.setSuccessful(false);
        }
    }

    /**
     * A cancel check follows each stage, so a cancel made during a stage surfaces as
     * InterruptedException once that stage returns.
     */
    public List execute() throws Exception {
        String content;
        try {
            content = readFileContent();
        } catch (Exception e) {
            return failWith(e);
        }
        checkCancelled();

        List units;
        try {
            units = parseContent(content);
        } catch (Exception e) {
            return failWith(e);
        }
        checkCancelled();

        try {
            validateUnits(units);
        } catch (Exception e) {
            return failWith(e);
        }
        checkCancelled();

        progress.finish();
        return units;
    }

    // Aborts the task once the user has cancelled it
    private void checkCancelled() throws InterruptedException {
        if (cancelled) {
            throw new InterruptedException();
        }
    }

    /**
     * Checks for cancellation first, so a failure caused by cancelling is thrown as an
     * interruption rather than reported as an error. Otherwise it returns no units at all.
     */
    private List failWith(Exception e) throws InterruptedException {
        checkCancelled();
        progress.reportError(e);
        return Collections.emptyList();
    }

    @Override
    public Object call() throws Exception {
        // Callable entry point that simply runs execute.
        return (Object) this.execute();
    }
}
