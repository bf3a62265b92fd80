package app.utils;

import java.nio.file.Paths;

import org.eclipse.swt.widgets.Shell;

import t3.utils.session.SettingsMap;
import t3.utils.script.ScriptFileActions;

public interface ScriptableControl {
  ScriptSource getSource();

  String getFileLocation();

  void setLocation(String location);

  default String getDefaultName() {
    return "untitled";
  }

  boolean isPersisted();

  void setPersisted(boolean persisted);

  boolean isModified();

  void setModified(boolean modified);

  void showError(String title, Exception e);

  boolean canCopy();

  boolean writeFile(String workingDir, String location) throws Exception;

  String getScriptText() throws Exception;

  boolean readFile(String workingDir, String location) throws Exception;

  Shell getShell();

  AppFeature getAppFeature();

  default String readFileText(String filePath) throws Exception {
    return FileUtils.readString(Paths.get(filePath));
  }

  /**
   * Takes over the given script text and records its location.
   *
   * @param filePath The script's file path, or `null` if it has none.
   * @param script   The script text; nothing happens if it is `null`.
   */
  default boolean loadScript(String filePath, String script) throws Exception {
    if (script == null) {
      return false;
    }
    // State changes only after writeFile succeeds. A false return leaves persisted, modified and
    // location untouched.
    if (!writeFile(filePath, script)) {
      return false;
    }

    // Once persisted, the flag stays set even when a later load has no path.
    setPersisted(isPersisted() || filePath != null);
    setModified(false);
    // With no file, the location is set to null.
    setLocation(filePath);
    return true;
  }

  /**
   * Loads a script given as text.
   *
   * @param script The script text, or `null` if this is a no-op.
   */
  default void loadFromText(String script) throws Exception {
    loadScript(null, script);
  }

  /**
   * Loads a script file from disk.
   *
   * @param filePath The path to the script file.
   */
  default void loadFile(String filePath) throws Exception {
    String script = readFileText(filePath);
    loadScript(filePath, script);
  }

  /**
   * Copies the script to the clipboard.
   */
  default void copyScript() {
    // Nothing is copied when canCopy is false. A failing getScriptText shows an error and copies
    // nothing.
    if (!canCopy()) {
      return;
    }

    String text;
    try {
      text = getScriptText();
    } catch (Exception e) {
      showError("Failed to copy script", e);
      return;
    }

    // Empty script text leaves the clipboard unchanged.
    ClipboardUtils.copyText(text);
  }

  /**
   * Pastes a script from the clipboard.
   */
  default boolean pasteScript() {
    // The feature check and the tab close both come before the clipboard is read. If the user
    // cancels the close, nothing is pasted.
    if (!AppEnvironment.isFeatureAvailable(getShell(), getAppFeature())) {
      return false;
    }

    PasteState pasteState = new PasteState();
    ScriptFileActions.closeTab(this, pasteState);
    if (pasteState.cancelled) {
      return false;
    }

    Object contents = ClipboardUtils.getClipboardObject();
    // A null or non-text clipboard returns false.
    if (!(contents instanceof String)) {
      return false;
    }

    String script = (String) contents;
    try {
      return loadScript(null, script);
    } catch (Exception e) {
      // The error carries the pasted script along with the original message and cause.
      showError("Failed to paste script", new DetailedException(e.getMessage(), e.getCause(), script));
      return false;
    }
  }

  void setName(String name);

  default void saveState(SettingsMap settings) {
    // The location is saved only when set. restoreState then keeps whatever location the control
    // already has.
    String location = getFileLocation();
    if (location != null) {
      settings.put("scriptableControl.location", location);
    }
    settings.put("scriptableControl.modified", isModified());
    settings.put("scriptableControl.persisted", isPersisted());
  }

  default void restoreState(SettingsMap settings) {
    // Both flags are cast to boolean, so saveState must have stored them.
    setPersisted((boolean) settings.get("scriptableControl.persisted"));

    String location = (String) settings.get("scriptableControl.location");
    if (location != null) {
      setLocation(location);
    }

    setModified((boolean) settings.get("scriptableControl.modified"));
  }
}
