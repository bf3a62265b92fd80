/*
 * A tree leaf placed under a folder node whose only expandable content is the alias and note text
 * that buildDetails assembles.
 */
package t3.utils.tree;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

public class NoteNode extends AbstractNode {
    public NoteNode(String text, t3.utils.tree.folder.FolderNode parent) {
        super(text, parent);
        // The node registers itself with the folder, so constructing it is enough to place it
        // there.
        parent.addChild(this);
    }

    public boolean isExpandable() {
        return !buildDetails().isEmpty();
    }

    public void fillDetails(Consumer<StyledString> consumer, boolean connectionScoped) {
        StyledString details = buildDetails();
        // An empty detail string is skipped, so the consumer never receives a blank entry.
        if(!details.isEmpty()) {
            consumer.accept(details);
        }
    }
}
