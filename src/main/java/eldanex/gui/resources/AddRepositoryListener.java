/*
 * Collects the names of every item in the resource tree's model and the paths of its Git
 * repositories, and passes both sets to a CollectionConfig dialog. On OK, it creates a repository
 * from the entered name and path, adds it to the model's items and reloads the model.
 */
package eldanex.gui.resources;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.git.GitRepository;
import t3.sharing.team.tree.ResourceItem;

class AddRepositoryListener extends SelectionAdapter {
	final MyResourcesPane pane;

	AddRepositoryListener(MyResourcesPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Set<String> names = pane.resourceTree.getModel().items.stream().map(ResourceItem::getName).collect(Collectors.toSet());
		// Names come from all items, but paths come only from items that are GitRepository
		// instances, so other resource kinds never contribute a path.
		Set<String> paths = pane.resourceTree.getModel().items.stream().filter(GitRepository.class::isInstance).map(GitRepository.class::cast).map(GitRepository::getPath).collect(Collectors.toSet());

		CollectionConfig dialog = new CollectionConfig(pane.getShell(), names, paths);

		if (dialog.open() == Window.OK) {
			String name = dialog.getName();
			String path = dialog.getPath();
			GitRepository repository = new GitRepository(null, name, path);
			repository.create();
			pane.resourceTree.getModel().items.add(repository);
			// The reload follows the add so that the tree reflects the changed items list.
			pane.resourceTree.getModel().reload();
		}
	}
}
