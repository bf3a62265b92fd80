package t3.eldanex.gui.fieldtree;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.widgets.DisplayDpi;

/**
 * Keeps track of checked items in the {@link CheckboxTreeViewer} passed into it.
 */
public class CheckedItemsTracker {
    private final CheckboxTreeViewer viewer;

    /**
     * Called everytime a checkbox is either checked or unchecked.
     * The parameter is the map listing the check state of
     * each tree node at the time of this call.</br>The key of the map is the data
     * of the node while the value is the {@link CheckState}.
     */
    private final Consumer onChange;

    /**
     * Key = data of a tree node
     * Value = state of the node (whether checked, grayed, or unchecked)
     */
    private final Map<Object, CheckState> checkStates = new LinkedHashMap<>();

    /**
     * Since this constructor is given no value for {@link CheckedItemsTracker#onChange}, it will seem as though
     * passed data was never tracked.
     * @param viewer the {@link CheckboxTreeViewer} to track.
     */
    public CheckedItemsTracker(final CheckboxTreeViewer viewer) {
        // A no-op callback lets applyState call notifyChanged without a null check.
        this(viewer, (data) -> {});
    }

    /**
     * @param viewer the {@link org.eclipse.jface.viewers.CheckboxTreeViewer} to track
     * @param onChange gets called everytime a checkbox is either checked or
     *                 unchecked. The parameter is the map listing the
     *                 check state of each tree node at the time of this call.</br>The key of the map is the data
     *                 of the node while the value is the {@link CheckState}.
     */
    public CheckedItemsTracker(
            final CheckboxTreeViewer viewer,
            final Consumer onChange
    ) {
        this.onChange = onChange;
        this.viewer = viewer;
    }

    /**
     * This only updates the cache; the viewer is left unchanged. The result is the state to hand
     * to applyState.
     */
    public CheckState recordState(Object node, boolean checked) {

        CheckState newState = (checked)
                ? CheckState.CHECKED
                : CheckState.UNCHECKED;

        checkStates.put(node, newState);

        return newState;
    }

    /**
     * Like {@link #recordState(Object, boolean)}, for any state, half-ticked included.
     */
    public void recordState(Object node, CheckState state) {
        checkStates.put(node, state);
    }

    /**
     * The callback receives the live map rather than a copy.
     */
    public void notifyChanged() {
        onChange.accept(checkStates);
    }

    /**
     * Sets the check state of an object.
     * @param element The object
     * @param checked true if the object is going to be checked, false
     *                if it will be unchecked.
     */
    public void setCheckedState(final Object element, final boolean checked) {
        applyState(element, recordState(element, checked));
    }

    public void applyState(Object node, CheckState state) {
        //Ensure that the element passed exists
        TreeItem nodeItem = (TreeItem)viewer.testFindItem(node);
        if(DisplayDpi.isNullOrDisposed(nodeItem)) {
            return;
        }
        boolean checked = state.equals(CheckState.CHECKED);
        //set check state of all children
        viewer.setSubtreeChecked(node, checked);
        Stack<TreeItem> traverseStack;

        //Since all the children are going to be checked, note this in the cache.
        traverseStack = new Stack<>();
        traverseStack.add(nodeItem);
        while(!traverseStack.isEmpty()) {
            TreeItem poppedItem = traverseStack.pop();

            if(DisplayDpi.isNullOrDisposed(poppedItem)) {
                continue;
            }

            List<TreeItem> poppedItemChildren = List.of(poppedItem.getItems());
            if(!poppedItemChildren.isEmpty()) {
                traverseStack.addAll(poppedItemChildren);
            }
            // replace only updates keys that are already tracked, so descendants that were never
            // recorded stay untracked.
            checkStates.replace(poppedItem.getData(), state);
        }

        //Traverse upwards and let the parents know the check state of their children.
        traverseStack.push(nodeItem.getParentItem());
        while(!traverseStack.isEmpty()) {
            TreeItem poppedItem = traverseStack.pop();

            if(DisplayDpi.isNullOrDisposed(poppedItem)) {
                continue;
            }

            // Children missing from the cache count as neither checked nor grayed.
            int numChecked = 0,
                numGrayed = 0;

            for(TreeItem child: poppedItem.getItems()) {
                CheckState childState = checkStates.get(child.getData());

                if(childState == CheckState.CHECKED) {
                    numChecked++;
                }
                else if(childState == CheckState.PARTIALLY_CHECKED) {
                    numGrayed++;
                }
            }

            Object poppedData = poppedItem.getData();

            // Each parent is recomputed from its children: none checked gives unchecked, all
            // checked gives checked, a mix gives grayed. For example, 2 of 3 checked gives grayed.
            if(numChecked + numGrayed == 0) {
                viewer.setChecked(poppedData, false);
                viewer.setGrayed(poppedData, false);
                checkStates.replace(poppedData, CheckState.UNCHECKED);
            }
            else if(numChecked == poppedItem.getItems().length && numGrayed == 0) {
                viewer.setChecked(poppedData, true);
                viewer.setGrayed(poppedData, false);
                checkStates.replace(poppedData, CheckState.CHECKED);
            }
            else {
                viewer.setChecked(poppedData, true);
                viewer.setGrayed(poppedData, true);
                checkStates.replace(poppedData, CheckState.PARTIALLY_CHECKED);
            }

            // The walk climbs ancestor by ancestor up to the root, recomputing each from its
            // children.
            if(poppedItem.getParentItem() != null) {
                traverseStack.push(poppedItem.getParentItem());
            }
        }

        viewer.getTree().redraw();
        notifyChanged();
    }

    /**
     * Resets the check state of all tracked items of the viewer
     */
    public void refreshAll() {
        var allKeys = checkStates.keySet();
        // This only reapplies cached states; no cascading takes place.
        for(Object data: allKeys) {
            refreshItem(data);
        }
    }

    /**
     * Refreshes the checking of a single item, without necessarily performing cascading checks.
     * @param data the data of the tree node
     */
    public void refreshItem(Object data) {
        CheckState state = checkStates.get(data);
        // This throws NullPointerException for data that is not tracked, because switching on a
        // null enum fails.
        switch(state) {
            case CHECKED:
                viewer.setChecked(data, true);
                viewer.setGrayed(data, false);
                break;
            case PARTIALLY_CHECKED:
                viewer.setChecked(data, true);
                viewer.setGrayed(data, true);
                break;
            case UNCHECKED:
                viewer.setChecked(data, false);
                viewer.setGrayed(data, false);
                break;
            default:
        }
    }
}
