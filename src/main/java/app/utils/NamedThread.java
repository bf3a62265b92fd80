package app.utils;

/**
 * A thread that carries a name, so that it can be told apart in logs and thread dumps. It does not keep the
 * program alive on exit.
 */
public class NamedThread extends Thread {

	public NamedThread(Runnable task, String name) {
		super(task, name);
		setDaemon(true);
	}
}
