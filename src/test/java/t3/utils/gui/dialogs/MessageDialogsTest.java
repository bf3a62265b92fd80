/*
 * Exercises MessageDialogs.askRemembered with a three-button question whose answer can be
 * remembered under one key. Each test schedules a timer that answers the dialog once it shows and
 * then calls ask. The AtomicInteger counts how often the dialog really appeared.
 */
package t3.utils.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.settings.AppSettings;

class MessageDialogsTest {

	private static final String[] BUTTONS = { "Add without path", "Add with path", "Cancel" };

	@BeforeEach
	void useFreshSettings() throws Exception {
		// A fresh directory for each test keeps an answer remembered by one test from reaching
		// another.
		Path dir = Files.createTempDirectory("dialogs");
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, dir.toString());
		AppSettings.reset();
	}

	@Test
	void rememberedAnswerIsNotAskedAgainAfterRestart() {
		AtomicInteger asked = new AtomicInteger();
		answerNextDialog("Add with path", true, asked);
		assertEquals(1, ask());

		AppSettings.reset();
		answerNextDialog("Cancel", false, asked);
		// No dialog appears, so the scheduled Cancel is never pressed and asked stays at 1; the
		// stored answer, index 1, is returned.
		assertEquals(1, ask());
		assertEquals(1, asked.get());
	}

	@Test
	void cancelIsNotRemembered() {
		AtomicInteger asked = new AtomicInteger();
		answerNextDialog("Cancel", true, asked);
		assertEquals(2, ask());

		answerNextDialog("Add without path", false, asked);
		// Cancel, index 2, was not kept, so the dialog shows a second time and its new answer,
		// index 0, is returned.
		assertEquals(0, ask());
		assertEquals(2, asked.get());
	}

	private static int ask() {
		return MessageDialogs.askRemembered(null, "Add Files", "Add file(s) with absolute paths?",
				MessageDialog.QUESTION, "gridfs_add_abs_path", BUTTONS, 0, 2);
	}

	/**
	 * Once the dialog is up, ticks its "don't show again" box if asked to and presses the button.
	 */
	private static void answerNextDialog(String button, boolean remember, AtomicInteger asked) {
		Display display = Display.getDefault();
		// ask blocks while its dialog is open, so the answer is scheduled first. The timer runs
		// inside the dialog's event loop and re-arms itself every 100 ms until a visible shell
		// titled Add Files appears.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Add Files".equals(shell.getText()) && shell.isVisible()) {
						asked.incrementAndGet();
						if (remember) {
							press(shell, MessageDialogs.TOGGLE_TEXT);
						}
						press(shell, button);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static boolean press(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				Button button = (Button) child;
				// setSelection ticks a check box but sends no event, so Selection is fired by hand
				// for the dialog's listeners.
				button.setSelection(true);
				button.notifyListeners(SWT.Selection, null);
				return true;
			}
			if (child instanceof Composite && press((Composite) child, text)) {
				return true;
			}
		}
		return false;
	}
}
