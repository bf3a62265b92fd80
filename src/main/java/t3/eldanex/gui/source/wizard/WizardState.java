/*
 * Mutable holder shared by all pages of a source wizard. It keeps the context fixed at
 * construction (source document, connection, names, target collection and optional merge details)
 * and the choices made while the wizard runs (action, merge collection, field selection). Pages
 * read the context to decide what to offer and write the action and merge collection as the user
 * picks them. The wizards read these back for navigation and for finishing.
 */
package t3.eldanex.gui.source.wizard;

import t3.eldanex.gui.fieldtree.AbstractSourceNode;
import t3.eldanex.gui.fieldtree.CollectionTreeNode;
import t3.eldanex.gui.source.FieldSelection;
import t3.utils.connman.ServerConnection;

public class WizardState {

	private app.utils.document.Document2 source;
	private ServerConnection connection;
	private String sourceName;
	private String collectionName;
	/**
	 * Set by every constructor except the no-argument one, where it stays null.
	 */
	private SourceDetails sourceDetails;
	private AbstractSourceNode targetCollection;

	/**
	 * Set by the collection selection page; null until a CollectionItem is chosen, and again after
	 * a non-collection item is chosen.
	 */
	private CollectionTreeNode mergeCollection;

	/**
	 * Created once per state and never replaced, so every page given it through getSelection
	 * shares one instance.
	 */
	private FieldSelection selection = new FieldSelection();
	
	/**
	 * Defaults to changing the source, matching the button preselected on the mode page.
	 */
	private SourceAction action = SourceAction.CHANGE_SOURCE;
	/**
	 * The merge fields are set only by the eight-argument constructor. Otherwise they stay null,
	 * which the mode page treats as no restriction.
	 */
	private ServerConnection mergeConnection;
	private String mergeName;
	private String mergeTarget;

	/**
	 * Leaves every context field null, including sourceDetails; action and selection still get
	 * their defaults.
	 */
	public WizardState() {
	}

	public WizardState(app.utils.document.Document2 source, AbstractSourceNode targetCollection, ServerConnection connection, String sourceName, String collectionName) {
		this.source = source;
		this.targetCollection = targetCollection;
		this.connection = connection;
		this.sourceName = sourceName;
		this.collectionName = collectionName;
		this.sourceDetails = new SourceDetails();
	}

	public WizardState(app.utils.document.Document2 source, AbstractSourceNode targetCollection, ServerConnection connection, String sourceName, String collectionName, String details) {
		this.source = source;
		this.targetCollection = targetCollection;
		this.connection = connection;
		this.sourceName = sourceName;
		this.collectionName = collectionName;
		this.sourceDetails = new SourceDetails(details);
	}

	public WizardState(app.utils.document.Document2 source, AbstractSourceNode targetCollection, ServerConnection connection, String sourceName, String collectionName, ServerConnection mergeConnection, String mergeName, String mergeTarget) {
		this.source = source;
		this.targetCollection = targetCollection;
		this.connection = connection;
		this.sourceName = sourceName;
		this.collectionName = collectionName;
		this.mergeConnection = mergeConnection;
		this.mergeName = mergeName;
		this.mergeTarget = mergeTarget;
		// Here the source details are built from the merge target, which may be null.
		this.sourceDetails = new SourceDetails(mergeTarget);
	}

	public CollectionTreeNode getMergeCollection() {
		return mergeCollection;
	}

	public void setMergeCollection(CollectionTreeNode mergeCollection) {
		this.mergeCollection = mergeCollection;
	}

	public app.utils.document.Document2 getSource() {
		return source;
	}

	public ServerConnection getConnection() {
		return connection;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public SourceDetails getSourceDetails() {
		return sourceDetails;
	}

	public FieldSelection getSelection() {
		return selection;
	}

	public AbstractSourceNode getTargetCollection() {
		return targetCollection;
	}

	public SourceAction getAction() {
		return action;
	}

	public void setAction(SourceAction action) {
		this.action = action;
	}

	public ServerConnection getMergeConnection() {
		return mergeConnection;
	}

	public String getMergeName() {
		return mergeName;
	}

	public String getMergeTarget() {
		return mergeTarget;
	}

}
