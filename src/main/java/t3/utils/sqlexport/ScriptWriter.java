package t3.utils.sqlexport;

import java.io.IOException;
import java.io.Writer;

import t3.utils.jobs.io.sink.target.OutputTarget;

/**
 * Writes a SQL script line by line: each statement ends with a semicolon, comments stay as they
 * are, and a blank line separates documents. currentIndex is the number of lines written so far.
 */
public class ScriptWriter {
    private final OutputTarget target;
    public long currentIndex;

    public ScriptWriter(OutputTarget target) {
        this.target = target;
    }

    public void write(String text) throws IOException {
        Writer writer = target.getWriter();
        writer.write(text);
        // Lines starting with "--" are comments and get no semicolon.
        if (!text.startsWith("--")) {
            writer.write(";");
        }
        writer.write(System.lineSeparator());
        // The limit of -1 keeps trailing empty pieces. "a\nb" counts 2 lines, and so does "a\n".
        currentIndex += text.split("\n", -1).length;
    }

    public void beginRecord() throws IOException {
        target.getWriter().write(System.lineSeparator());
        // The blank separator counts as one line.
        currentIndex++;
    }

    public void close() throws IOException {
        target.close();
    }
}
