/*
 * Builds every settings page up front inside a stack layout, records each page's searchable texts,
 * and shows one page at a time beside a list of page titles filtered by a search field. The list
 * and shownPages are filled in the same loop, so a list index is also an index into shownPages.
 * Selecting an entry raises that page's scroller to the top of the stack. OK calls saveValues on
 * every panel, including pages never shown, before closing.
 */
package t3.utils.gui.dialogs.settings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The preferences dialog: a searchable list of the settings pages beside the selected page. OK saves every page.
 */
public class SettingsNavigator extends BaseDialog {

	private final SettingsPage initialPage;
	private final Map<SettingsPage, SettingsPanel> panels = new EnumMap<>(SettingsPage.class);
	private final Map<SettingsPage, Control> pageControls = new EnumMap<>(SettingsPage.class);
	private final Map<SettingsPage, List<String>> pageTexts = new EnumMap<>(SettingsPage.class);
	private final List<SettingsPage> shownPages = new ArrayList<>();
	private org.eclipse.swt.widgets.List pageList;
	private Composite pageStack;
	private StackLayout stackLayout;

	public SettingsNavigator(Shell parentShell, SettingsPage initialPage) {
		super(parentShell, "settingsDialog.", true);
		this.initialPage = initialPage;
		setDialogTitle("Preferences");
		setSize(900, 650);
	}

	public static int open(Shell shell) {
		return open(shell, SettingsPage.GENERAL);
	}

	public static int open(Shell shell, SettingsPage page) {
		return new SettingsNavigator(shell, page).open();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 5).create());
		Text search = new Text(area, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		search.setMessage("Search");
		search.setLayoutData(GridDataBuilder.fillDefaults().hint(200, -1).create());
		// An empty cell beside the search field, so the page list and the page stack both start on
		// the second row.
		new Composite(area, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().hint(0, 0).create());
		pageList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		pageList.setLayoutData(GridDataBuilder.fillDefaults().grab(false, true).hint(200, -1).create());
		pageStack = new Composite(area, SWT.NONE);
		pageStack.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		stackLayout = new StackLayout();
		pageStack.setLayout(stackLayout);
		// Every page is built now so the search can match texts of pages not yet opened.
		for (SettingsPage page : SettingsPage.values()) {
			createPage(page);
		}
		pageList.addListener(SWT.Selection, e -> showSelected());
		search.addModifyListener(e -> filterPages(search.getText()));
		// The empty search lists all pages; only after that can selectPage find the initial page
		// in shownPages.
		filterPages("");
		selectPage(initialPage);
		return area;
	}

	private void createPage(SettingsPage page) {
		ScrolledComposite scroll = new ScrolledComposite(pageStack, SWT.V_SCROLL | SWT.H_SCROLL);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		Composite holder = new Composite(scroll, SWT.NONE);
		holder.setLayout(GridLayoutBuilder.fillDefaults().create());
		SettingsPanel panel = page.create(holder);
		List<String> texts = new ArrayList<>();
		texts.add(page.getTitle());
		// Each supplier is called once here, so the searchable texts are fixed when the page is
		// built.
		for (Supplier<Pair<String, Control>> text : panel.getSearchableTexts()) {
			texts.add(text.get().getFirst());
		}
		panel.refresh();
		scroll.setContent(holder);
		// On each resize the content gets the view's current width and the height it needs at that
		// width, so the page wraps to the view and only a vertical scrollbar appears when it is
		// taller.
		scroll.addListener(SWT.Resize, e -> scroll.setMinSize(holder.computeSize(scroll.getClientArea().width, SWT.DEFAULT)));
		panels.put(page, panel);
		pageControls.put(page, scroll);
		pageTexts.put(page, texts);
	}

	/**
	 * Lists only the pages with a text containing the search text (all pages for an empty search).
	 */
	void filterPages(String searchText) {
		String needle = searchText.trim().toLowerCase(Locale.ROOT);
		// Read before the list is cleared so the selection can survive filtering. Example: the
		// search " Key " is trimmed and lowercased to "key" and matches a page holding the text
		// "API key:"; a search matching no page leaves the list empty and the stack unchanged.
		SettingsPage selected = getSelectedPage();
		shownPages.clear();
		pageList.removeAll();
		for (SettingsPage page : SettingsPage.values()) {
			if (needle.isEmpty() || pageTexts.get(page).stream().anyMatch(t -> t != null && t.toLowerCase(Locale.ROOT).contains(needle))) {
				shownPages.add(page);
				pageList.add(page.getTitle());
			}
		}
		if (!shownPages.isEmpty()) {
			selectPage(shownPages.contains(selected) ? selected : shownPages.get(0));
		}
	}

	public void selectPage(SettingsPage page) {
		int index = shownPages.indexOf(page);
		// A page filtered out of the list is ignored, and the selection stays as it was.
		if (index >= 0) {
			pageList.select(index);
			showSelected();
		}
	}

	public SettingsPage getSelectedPage() {
		// Null before the dialog area exists and when nothing is selected.
		int index = pageList == null ? -1 : pageList.getSelectionIndex();
		return index >= 0 && index < shownPages.size() ? shownPages.get(index) : null;
	}

	public List<SettingsPage> getShownPages() {
		return shownPages;
	}

	public SettingsPanel getPanel(SettingsPage page) {
		return panels.get(page);
	}

	private void showSelected() {
		SettingsPage page = getSelectedPage();
		if (page != null) {
			stackLayout.topControl = pageControls.get(page);
			pageStack.layout();
		}
	}

	@Override
	protected void okPressed() {
		// EnumMap iterates in the order the pages are declared, so pages are saved in that order.
		for (SettingsPanel panel : panels.values()) {
			panel.saveValues();
		}
		super.okPressed();
	}
}
