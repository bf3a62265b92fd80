/*
 * Renames array nodes in the field tree in place. The viewer asks whether an element may be
 * edited, opens a text editor on it, and commits the typed name back. Opening an editor marks the
 * view as busy with a name, which the view's button and menu states read, and a commit clears that
 * mark again. A commit either deletes the array (empty name), rejects a name already used under
 * the same parent, or renames it and rewrites the field paths held by the extraction config and
 * the view.
 */
package t3.eldanex.gui.fieldtree;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import app.utils.document.DocumentArray;
import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.eldanex.gui.fieldtree.nodes.CollectionConfig;
import t3.eldanex.gui.fieldtree.nodes.ExtractedFieldNode;
import t3.eldanex.gui.fieldtree.nodes.FieldNodeArray;

class CellEditorContext extends EditingSupport {
	final ExtractorView extractorView;

	CellEditorContext(ExtractorView extractorView, ColumnViewer viewer) {
		super(viewer);
		this.extractorView = extractorView;
	}

	/**
	 * A new editor is made on each call, with a listener bound to this element.
	 */
	@Override protected CellEditor getCellEditor(Object element) {
		extractorView.editingArrayName = true;
		extractorView.updateButtonStates();
		TextCellEditor editor = new TextCellEditor(extractorView.fieldTreeViewer.getTree());
		editor.addListener(new FieldEditorListener(this, element));
		return editor;
	}

	/**
	 * Only arrays with no name yet, or whose path is listed as temporary, can be renamed; arrays
	 * from the scanned document and all other elements can't.
	 */
	@Override protected boolean canEdit(Object element) {
		if (element instanceof DocumentArray) {
			DocumentArray documentArray = (DocumentArray)element;
			return Strings.isNullOrEmpty(documentArray.getName()) || extractorView.tempArrayPaths.contains(documentArray.getFullPath());
		}
		return false;
	}

	@Override protected Object getValue(Object element) {
		if (element instanceof DocumentArray) {
			return ((DocumentArray)element).getName();
		}
		return null;
	}

	@Override protected void setValue(Object element, Object value) {
		if (!(element instanceof DocumentArray)) return;
		DocumentArray documentArray = (DocumentArray)element;
		// The cast requires the array's parent to be an array too.
		DocumentArray parent = (DocumentArray)documentArray.getParent();
		String newName = (String)value;
		// Committing an empty name drops the array from both the model and the tree, as an undo step.
		if (Strings.isNullOrEmpty(newName)) {
			// The trailing dot limits removal to the array and its descendants: for a.b it drops
			// a.b and a.b.c but keeps a.bc.
			extractorView.tempArrayPaths.removeIf(path -> path.equals(documentArray.getFullPath()) || path.startsWith(documentArray.getFullPath() + "."));
			parent.removeChild(documentArray);
			extractorView.fieldTreeViewer.remove(element);
			extractorView.notifyConfigChanged();
		}
		else {
			boolean fieldAlreadyExists = false;
			String newFieldPathString;
			// A top-level array gets the bare name; for parent path user and name tags the path is
			// user.tags.
			if (Strings.isNullOrEmpty(parent.getFullPath())) {
				newFieldPathString = newName;
			}
			else {
				newFieldPathString = parent.getFullPath() + "." + newName;
			}
			DocumentField matchingField = extractorView.rootDocument.resolvePathString(newFieldPathString);
			if (matchingField != null) {
				fieldAlreadyExists = true;
				// Typing the array's current name matches itself and changes nothing; a clash with
				// another field shows an error, and an array that was never named is removed
				// rather than left blank.
				if (!matchingField.equals(documentArray)) {
					MessageDialogs.showError(extractorView.getShell(), "A field with that name already exists", "A field with that name already exists.");
					if (Strings.isNullOrEmpty(documentArray.getName())) {
						parent.removeChild(documentArray);
						extractorView.fieldTreeViewer.remove(element);
					}
				}
			}
			if (!fieldAlreadyExists) {
				String oldFieldPath = documentArray.getFullPath();
				for (FieldNodeArray node : (Collection<FieldNodeArray>)extractorView.fieldNodeArrays.values()) {
					Queue<CollectionConfig> queue = new LinkedList<>(node.getChildren());
					// breadth-first traversal of config tree, update extracted nodes
					while (!queue.isEmpty()) {
						CollectionConfig current = queue.remove();
						if (current instanceof ExtractedFieldNode) {
							// Children are queued only from extracted nodes whose path differs, so
							// a matched node's subtree is not searched.
							if (current.getFieldPath().equals(oldFieldPath)) {
								((ExtractedFieldNode)current).setFieldPath(newFieldPathString);
							}
							else {
								queue.addAll(current.getChildren());
							}
						}
					}
				}
				extractorView.renameFieldPath(oldFieldPath, newFieldPathString);
				// The old path is taken out before setName, because getFullPath returns the new
				// path afterwards.
				extractorView.tempArrayPaths.remove(oldFieldPath);
				documentArray.setName(value.toString());
				extractorView.tempArrayPaths.add(documentArray.getFullPath());
				extractorView.fieldTreeViewer.update(element, null);
				extractorView.notifyConfigChanged();
			}
		}
		// Runs after every outcome except a non-array element, undoing the flag set in
		// getCellEditor.
		extractorView.editingArrayName = false;
		extractorView.updateButtonStates();
	}
}
