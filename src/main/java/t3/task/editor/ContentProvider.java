package t3.task.editor;

/**
 * Supplies the content a task editor edits.
 */
public interface ContentProvider {
}
