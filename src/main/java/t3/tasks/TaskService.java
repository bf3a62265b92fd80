/*
 * Keeps task names by id in a properties file named tasks.properties in the settings folder,
 * through one shared instance made on first use. Every call reads the whole file afresh, and a
 * change writes all of it back, so nothing is cached between calls. The methods are synchronized
 * on the instance, so one thread's read, change and write do not interleave with another's.
 */
package t3.tasks;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import t3.utils.settings.AppSettings;

/**
 * The saved tasks of this machine, by id with their names, kept in the settings folder.
 */
public final class TaskService {

	private static TaskService instance;

	private final File file;

	private TaskService(File file) {
		this.file = file;
	}

	/**
	 * Synchronized so that two threads asking at the same time still share one instance.
	 */
	public static synchronized TaskService getInstance() {
		if (instance == null) {
			instance = new TaskService(new File(AppSettings.getConfigDir(), "tasks.properties"));
		}
		return instance;
	}

	/**
	 * @return the names of the saved tasks, by id
	 */
	public synchronized Map<String, String> getTasks() throws IOException {
		Properties tasks = read();
		Map<String, String> names = new LinkedHashMap<>();
		// stringPropertyNames has no set order, so the map's order need not match the file's.
		for (String id : tasks.stringPropertyNames()) {
			names.put(id, tasks.getProperty(id));
		}
		return names;
	}

	public synchronized void delete(String taskId) throws IOException {
		Properties tasks = read();
		// remove returns the old value, so null means the id was not saved; then nothing is
		// written.
		if (tasks.remove(taskId) == null) {
			throw new IOException("No task with id " + taskId);
		}
		write(tasks);
	}

	public synchronized void rename(String taskId, String name) throws IOException {
		Properties tasks = read();
		// Renaming an unknown id fails without writing rather than adding a new task.
		if (!tasks.containsKey(taskId)) {
			throw new IOException("No task with id " + taskId);
		}
		tasks.setProperty(taskId, name);
		write(tasks);
	}

	private Properties read() throws IOException {
		Properties tasks = new Properties();
		// A missing file reads as no tasks, so delete or rename then fails with "No task with id".
		if (file.isFile()) {
			try (Reader in = new FileReader(file)) {
				tasks.load(in);
			}
		}
		return tasks;
	}

	private void write(Properties tasks) throws IOException {
		try (Writer out = new FileWriter(file)) {
			tasks.store(out, null);
		}
	}
}
