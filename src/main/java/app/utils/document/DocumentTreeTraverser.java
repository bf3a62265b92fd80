package app.utils.document;

import com.google.common.graph.Traverser;

/**
 * Walks a document tree below a field.
 */
public class DocumentTreeTraverser {
    /**
     * Traverser.forTree expects each field to have one parent; a field reachable twice would be
     * visited twice.
     */
    private final Traverser<DocumentField> traverser =
            Traverser.forTree(field -> (Iterable<DocumentField>) field.getChildren());

    public DocumentTreeTraverser(DocumentField root) {
    }

    /**
     * The field and everything below it, each node before its children.
     */
    public Iterable<DocumentField> preOrderTraversal(DocumentField field) {
        return traverser.depthFirstPreOrder(field);
    }
}
