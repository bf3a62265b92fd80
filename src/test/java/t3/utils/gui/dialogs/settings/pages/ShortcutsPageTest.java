/*
 * Tests the shortcuts settings page and the SortMode key-capture dialog opened from it. Each test
 * gets its own config directory and a fresh AppSettings, and tearDown disposes every shell so open
 * dialogs do not leak into the next test. Keys are fed in by press, which builds a key event on
 * the dialog's keyText and hands it to keyPressed of a new CycleException. Edits go into
 * page.keyBindings and reach AppSettings only on saveValues.
 */
package t3.utils.gui.dialogs.settings.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.keymap.KeyStroke;
import t3.utils.keymap.ShortcutAction;
import t3.utils.settings.AppSettings;

class ShortcutsPageTest {

	@TempDir
	Path configDir;

	private final Display display = Display.getDefault();
	private Shell shell;

	@BeforeEach
	void setUp() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		shell = new Shell(display);
	}

	@AfterEach
	void tearDown() {
		for (Shell s : display.getShells()) {
			s.dispose();
		}
		AppSettings.reset();
	}

	private static void press(SortMode dialog, int modifiers, int key) {
		Event event = new Event();
		event.widget = dialog.keyText;
		event.display = Display.getDefault();
		event.stateMask = modifiers;
		event.keyCode = key;
		new CycleException(dialog).keyPressed(new KeyEvent(event));
	}

	@Test
	void capturedKeyNamesTheActionsThatHaveItAlready() {
		ShortcutsPage page = new ShortcutsPage(shell);
		SortMode dialog = new SortMode(page, shell, ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// With no key captured yet, the default button stays disabled.
		assertFalse(dialog.getShell().getDefaultButton().isEnabled());

		press(dialog, SWT.SHIFT, SWT.SHIFT);
		// A modifier pressed on its own captures nothing.
		assertEquals(null, dialog.getSelectedKey());

		press(dialog, SWT.MOD1 | SWT.SHIFT, 'o');
		// The typed 'o' is recorded as 'O' with both modifiers. MAIN_MENU_FILE_OPEN_FILE already
		// holds that stroke, so it is the one conflict.
		assertEquals(KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'O'), dialog.getSelectedKey());
		assertTrue(dialog.getShell().getDefaultButton().isEnabled());
		assertEquals(java.util.List.of(ShortcutAction.MAIN_MENU_FILE_OPEN_FILE), dialog.findConflicts());

		// Binding the stroke to the edited action itself must not add that action to the
		// conflicts.
		page.keyBindings.add(ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS, dialog.getSelectedKey());
		press(dialog, SWT.MOD1 | SWT.SHIFT, 'o');
		assertEquals(java.util.List.of(ShortcutAction.MAIN_MENU_FILE_OPEN_FILE), dialog.findConflicts(), "the edited action is no conflict of itself");
	}

	@Test
	void savedShortcutSurvivesARestart() {
		ShortcutsPage page = new ShortcutsPage(shell);
		KeyStroke key = KeyStroke.of(SWT.MOD1 | SWT.ALT, 'K');
		page.keyBindings.add(ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS, key);
		assertTrue(AppSettings.getInstance().getKeyBindings().getKeyStrokes(ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS).isEmpty(), "edits wait for the save");
		page.saveValues();

		AppSettings.reset();
		assertEquals(java.util.List.of(key), AppSettings.getInstance().getKeyBindings().getKeyStrokes(ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS));
		// The saved stroke also becomes the action's first accelerator, in serialized form.
		assertEquals(key.toSerialized(), ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS.getFirstAccelerator());
	}
}
