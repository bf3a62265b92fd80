/*
 * Writes export text to a file. open creates any missing parent folders, then opens a UTF-8 writer
 * that truncates an existing file; getWriter returns null until open succeeds.
 */
package t3.utils.jobs.io.sink.target;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A UTF-8 text file, created with its folders or overwritten on open.
 */
public class FileTarget implements OutputTarget {
    private final File file;
    private BufferedWriter writer;

    public FileTarget(String path) {
        this.file = new File(path);
    }

    @Override
    public void open() throws IOException {
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
    }

    @Override
    public Writer getWriter() {
        return writer;
    }

    @Override
    public void close() throws IOException {
        // Closing before open, or after a failed open, does nothing.
        if (writer != null) {
            writer.close();
        }
    }
}
