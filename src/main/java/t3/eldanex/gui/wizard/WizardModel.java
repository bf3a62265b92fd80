package t3.eldanex.gui.wizard;

import com.google.common.base.Preconditions;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardContainer;

import app.utils.Platform;

/**
 * Drives a wizard whose states are the enum constants of startState's type. States with a page
 * factory are shown; the others are passed through via nextState.
 */
public class WizardModel {
	final Object pageContext;
	final Map<PageFactory, PageWrapper> pageHolders = new HashMap<>();
	final WizardDialog dialog;
	
	private final WizardHost host;
	final WizardController controller;
	
	/** Current page factories. Most recent is first and relative to currentState. */
	final List<PageFactory> history = new ArrayList<>();
	/** Initial model (available at creation time). */
	private final Serializable initialModel;
	/** Start state (leading to the initially active page). */
	private final Enum startState;
	final String title;
	
	/** Modal result of the wizard. */
	Enum result;
	/** Modal result of the model. */
	Serializable resultModel;
	
	/**
	 * Default size before DPI scaling is 850 by 525, or 850 by 605 on Linux.
	 */
	public WizardModel(String title, Object pageContext, Enum startState, Serializable initialModel) {
		this(title, pageContext, startState, initialModel,
				defaultWidth(),
				defaultHeight());
	}

	private static int defaultWidth() {
		return 850;
	}

	private static int defaultHeight() {
		int h = 525;
		if (Platform.isLinux()) 
			h = 605;
		return h;
	}

	public WizardModel(String title, Object pageContext, Enum startState, Serializable initialModel, int width, int height) {
		Preconditions.checkNotNull(startState);
		Preconditions.checkNotNull(initialModel);
		Preconditions.checkNotNull(title);
		
		this.title = title;
		this.startState = startState;
		// The caller's model is copied, so later changes to it never reach the wizard. The whole
		// model must be serializable.
		this.initialModel = cloneModel(initialModel);
		this.pageContext = pageContext;
		
		/*
		 * Collect all page holders.
		 */
		EnumSet.allOf(startState.getDeclaringClass()).stream().map(e -> {
			// Factories are map keys, so a getter returning a new instance per call would break
			// every lookup. Every constant must implement WizardState or the cast throws.
			if (((WizardState)e).getPageFactory() != ((WizardState)e).getPageFactory()) {
				throw new IllegalArgumentException("The page provider needs to map to the same object instance each time the getter is called!");
			}
			return ((WizardState)e).getPageFactory();
		}).filter(oj -> oj!=null).distinct().forEach(oj -> {
			// States that share one factory share one wrapper.
			pageHolders.put((PageFactory) oj, new PageWrapper(this, (PageFactory) oj));
		});

		controller = new WizardNavigator(this);
		host = new WizardHost(this);
		// The dialog takes the host, so the host must exist first.
		dialog = new WizardDialog(this, host, width, height);
		// The dialog is only opened when a page is reached. Otherwise result stays null unless a
		// page-less terminal state ends the wizard at once.
		if (tryRestore()) {
			dialog.open();
		}
	}
	
	private boolean tryRestore() {
		WizardState activeState;
		PageWrapper activePage;

		if (findPage((WizardState) startState) != null) {
			/*
			 * If start state already points at a page.
			 */
			activeState = (WizardState) startState;
			activePage = findPage((WizardState) startState);
		} else {
			/*
			 * Advance from the start state to the first available
			 * displayed page.
			 */
			activeState = advance((WizardState) startState, initialModel);
		    if (activeState == null) {
		    	return false;
		    }
		    
			activePage = pageHolders.get(activeState.getPageFactory());
			if (activePage == null) {
			    /*
			     * Initial state does not result in a page.
			     */
				if (activeState.isTerminal()) {
					resultModel = initialModel;
					result = (Enum) activeState;
				}
			    return false;
			}
		}

		// The start page works on its own copy, so initialModel stays unchanged.
		activePage.model = cloneModel(initialModel);
		activePage.state = activeState;
		// history is never empty while the dialog is open. Its head is always the active page.
		history.add(0, activePage.factory);
		return true;
	}
	
	final WizardState currentState() {
		// This is where the active page's content would lead, not the state the page was entered
		// from.
		PageWrapper current = pageHolders.get(history.get(0));
		if (current.model != null) {
			return advance(current.state, current.model);
		} else {
			return null;
		}
	}

	/**
	 * Returns the page holder of the state's page, or null if the state has no page.
	 */
	private PageWrapper findPage(WizardState state) {
		return state.getPageFactory() == null ? null : pageHolders.get(state.getPageFactory());
	}

	private WizardState findState(PageWrapper holder) {
		if (holder.model != null && holder.state != null) {
			return advanceToPage(holder.state, holder.model);
		} else {
			return null;
		}
	}

	/**
	 * Advance the state until a terminal state or a state with a page is
	 * reached. Note that advancement stops on the first page found.
	 * The page of the given state first saves its content into a copy of the model.
	 * 
	 * @return The reached terminal state or state with a page. Otherwise null -
	 * when a state leads to no state or back to itself.
	 */
	private WizardState advance(WizardState state, Serializable model) {
		// Working on a copy keeps saveModel and nextState from changing the caller's model. A
		// page's unsaved edits only affect this lookahead.
		model = cloneModel(model);
		WizardState current = state;
		if (findPage(current) != null) {
			PageView page = findPage(current).page;
			if (page != null) {
				page.saveModel(model);
			}
		}
		while (true) {
			WizardState previous = current;
			// A terminal state is returned as it is, even if it has a page.
			if (previous.isTerminal()) {
				return previous;
			} else {
				current = current.nextState(pageContext, model);
			}
			if (current != null && current != previous) {
				if (current.getPageFactory() != null) {
					if (!pageHolders.containsKey(current.getPageFactory())) {
						// Reached when nextState yields a state whose factory was not collected
						// from the start state's enum.
						throw new IllegalStateException("State '" + current + "' does refer to unknown page '" + current.getPageFactory() + "'.");
					}
					break;
				}
			} else {
				/*
				 * Something's wrong here, we need to abort.
				 */
				return null;
			}
		}
		return current;
	}
	
	/**
	 * Advance and check if a page was reached.
	 */
	private WizardState advanceToPage(WizardState state, Serializable model) {
		Preconditions.checkNotNull(state);
		Preconditions.checkNotNull(model);
		WizardState next = advance(state, model);
		// Both an abort and a page-less terminal state give null.
		if (next == null) {
			return null;
		} else if (findPage(next) != null) {
			return next;
		}
		return null;
	}

	@SuppressFBWarnings(value = "OBJECT_DESERIALIZATION", justification = "Object deserialization is only used for internal models")
	private Serializable cloneModel(Serializable model) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			new ObjectOutputStream(bos).writeObject(model);
			return (Serializable) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException("Could not serialize model.", e);
		}
	}

	final PageWrapper nextPage(PageWrapper pageWrapper) {
		WizardState nextState = findState(pageWrapper);
		if (nextState == null) {
			// Null when the active content leads to no page, e.g. to a terminal state.
			return null;
		} else {
			return findPage(nextState);
		}
	}
	
	final PageWrapper previousPage(PageWrapper pageWrapper) {
		if (history.size() < 2) {
			return null;
		} else {
			// Index 1 is the page that was active before the current one.
			return pageHolders.get(history.get(1));
		}
	}
	
	final void persistPage(PageWrapper page) {
		// A null model means the page was never entered, so there is nothing to keep.
		if (page.model != null) {
			page.page.saveModel(page.model);
		}
	}

	/**
	 * Called when a page becomes visible. Establishes history of active pages.
	 */
	final void activatePage(PageWrapper pageToActivate) {
		PageWrapper current = pageHolders.get(history.get(0));
		// Back navigation only pops history. The earlier page keeps its own state and model, so
		// its earlier edits reappear.
		if (previousPage(current) == pageToActivate) {
			/* One step back in history. */
			history.remove(0);
		} else if (history.get(0) != pageToActivate.factory) {
			/* One step forward in history (either first activation or an advance). */
			boolean activateOnly = pageToActivate.model == null; 
			pageToActivate.state = findState(current);
			// Each forward step copies the predecessor's model, so changes made on earlier pages
			// carry forward.
			pageToActivate.model = cloneModel(current.model);
			/* A page shown before writes its content into the transferred model. */
			if (!activateOnly) {
				pageToActivate.page.saveModel(pageToActivate.model);
			}
			history.add(0, pageToActivate.factory);
		}
		pageToActivate.page.loadModel(pageToActivate.model);
		pageToActivate.setDescription(pageToActivate.getDescription());
		controller.refresh();
	}

	/**
	 * Null until a terminal state is reached.
	 */
	public Enum getResult() {
		return result;
	}

	/**
	 * The caller gets a copy. It is null before the wizard has finished.
	 */
	public Serializable getResultModel() {
		return cloneModel(resultModel);
	}
	
	final void refresh() {
		IWizardContainer container = host.getContainer();
		// The container is null until the dialog attaches the wizard. Refreshing is then a no-op.
		if (container != null) {
			container.updateButtons();
			container.updateMessage();
			container.updateTitleBar();
		}
	}
}
