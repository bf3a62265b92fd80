/*
 * Builds and drives the panel that shows one schema analysis result: a query and sort bar, a tree
 * of analyzed fields beside a detail pane, and a toolbar with a reconnect button, connection
 * status and run statistics. showResult stores the result, fills the labels, binds it to the owner
 * and feeds it to the tree viewer. Enter, selection and menu actions open field or collection
 * views. These run at once when the state has a pending connection, or after a confirmed
 * reconnect. The result field is shared with the helper listeners and is null until showResult
 * runs.
 */
package app.analysis.ui;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import t3.schema.DocumentSelection;
import t3.analysis.model.AnalysisNode;
import t3.analysis.model.AnalysisResult;
import t3.analysis.model.FieldNode;
import t3.analysis.model.TypeNode;
import t3.analysis.ui.detail.DetailPane;
import eldanex.gui.MainWindow;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.FutureUtils;
import app.utils.NumberFormatter;
import app.utils.Platform;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.ServerIcons;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.keymap.KeyChain;
import t3.utils.keymap.KeyEvents;
import t3.utils.keymap.KeyListenerFactory;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TextFactory;
import t3.utils.widgets.WeightSource;
import t3.utils.tabfolder.support.DockManager;

/**
 * Result Page that shows the tree with analyzed fields.
 */
public class ResultPage extends Composite
{
    /**
     * The raw SWT tree; helper listeners read its selection directly.
     */
    Tree tree;
    TreeViewer treeViewer;
    /**
     * Context menu of the tree, whose items TreeMenuAdapter disposes and rebuilds each time it is
     * shown.
     */
    Menu contextMenu;
    private AnalysisTreeContentProvider contentProvider;
    AnalysisEditor owner;
    private Label statsLabel;
    Font font = null;
    /**
     * The result currently shown; null until showResult. The Enter key, the context menu and
     * reconnect each check it before use.
     */
    AnalysisResult result = null;
    private Text queryText;
    private Label connectionLabel;
    /**
     * Blocks overlapping reconnects; it is set when a reconnect starts and cleared in that
     * reconnect's completion callback.
     */
    private boolean reconnecting = false;

    protected ToolItem reconnectItem;
    protected Text sortText;
    protected Label analysisLabel;
    DetailPane detailPane;
    private Composite toolbarComposite;
    private Composite queryComposite;
    /**
     * lastTreeEvent holds the latest expand event and previousTreeEvent the latest collapse event,
     * recorded by listeners set up in the constructor.
     */
    Event lastTreeEvent, previousTreeEvent;


    /**
     * Children are created in the order they are stacked: the query bar, then the splitter holding
     * the tree and the detail pane, then the toolbar.
     */
    ResultPage( AnalysisEditor owner )
    {
        super( owner.parentComposite, SWT.NONE );
        this.owner = owner;
        // Focus on the page itself, like focus on its tree, goes through the owner's focus
        // listener.
        addFocusListener( this.owner.focusListener );

        setLayout( GridLayoutBuilder.fillDefaults().margins( 8, 8, 5, 8 ).create() );
        createQueryBar();

        WeightSource splitter = new WeightSource( this, SWT.NONE );
        splitter.setLayoutData( GridDataBuilder.fillDefaults().grab( true, true ).create() );

        Composite treeWrapper = new Composite( splitter, SWT.NONE );
        tree = (Tree) TextFactory.TREE.create( treeWrapper );
        tree.addFocusListener( this.owner.focusListener );
        TreeColumn firstColumn = new TreeColumn( tree, SWT.NONE );
        firstColumn.setText( "Fields" );
        TreeColumn col2 = new TreeColumn( tree, SWT.NONE );
        col2.setText( "Global Probability" );
        TreeColumn col3 = new TreeColumn( tree, SWT.NONE );
        col3.setText( "Type" );
        // The weights 20:15:12 split the tree width in proportion; of about 470 pixels, the field
        // column gets 200, probability 150 and type 120.
        TreeColumnLayout layout2 = new TreeColumnLayout();
        layout2.setColumnData( firstColumn, new ColumnWeightData( 20 ) );
        layout2.setColumnData( col2, new ColumnWeightData( 15 ) );
        layout2.setColumnData( col3, new ColumnWeightData( 12 ) );
        treeWrapper.setLayout( layout2 );

        contextMenu = new Menu( tree );
        tree.setMenu( contextMenu );
        contextMenu.addMenuListener( new TreeMenuAdapter( this ) );

        KeyChain keyChain = new KeyChain();
        // Enter shows the selection's details only once a result exists; before showResult the key
        // does nothing.
        keyChain.on( KeyEvents.enter() )
                .when( (Predicate<Void>) v -> result != null )
                .run( this::onSelectionChanged );
        tree.addKeyListener( KeyListenerFactory.create( keyChain ) );
        tree.addFocusListener( new OwnerFocusListener( this ) );

        tree.addSelectionListener( new TreeSelectionAdapter( this ) );

        tree.addListener( SWT.Collapse, event -> previousTreeEvent = event );
        tree.addListener( SWT.Expand, event -> lastTreeEvent = event );
        tree.addMouseListener( new TreeMouseListener( this ) );
        // The viewer wraps the tree built above, so the listeners already added stay on the same
        // widget.
        treeViewer = new TreeViewer( tree );
        // The MeasureItem listener is installed on Windows only.
        if ( Platform.isWindows() )
        {
            tree.addListener( SWT.MeasureItem, new WindowsTreeListener( this ) );
        }

        TreeViewerColumn fieldColumn = new TreeViewerColumn( treeViewer, firstColumn );
        TreeViewerColumn probabilityColumn = new TreeViewerColumn( treeViewer, col2 );
        TreeViewerColumn typeColumn = new TreeViewerColumn( treeViewer, col3 );

        contentProvider = new AnalysisTreeContentProvider();
        treeViewer.setContentProvider( contentProvider );

        fieldColumn.setLabelProvider( new FieldLabelProvider( this ) );
        probabilityColumn.setLabelProvider( new ProbabilityLabelProvider( this ) );
        typeColumn.setLabelProvider( new TypeLabelProvider( this ) );

        // The detail pane is the splitter's second child, after the tree wrapper, and reports back
        // through its own listener built with this page.
        detailPane = new DetailPane( splitter, SWT.NONE, new DetailPaneListener( this ) );

        createToolbar();

        addDisposeListener( new DisposeCleanupListener( this ) );

        // Weights 40 and 60 give the tree 40 percent of the splitter and the detail pane 60. They
        // are then bound to the shell's settings under the given key prefix.
        splitter.setWeights( new int[] {40, 60} );
        splitter.setSashWidth( DisplayDpi.scale( 8 ) );
        DisplayDpi.bindWeights( DisplayDpi.getSettings( getShell() ), "SchemaExplorer.ResultPage.sash.", splitter );
    }


    /**
     * Depth-first search for the item whose data is the given node, compared by identity. Each
     * level is scanned first, then each child list is searched recursively. The result is a match
     * from a subtree, or empty when none matches.
     */
    private Optional findTreeItem( TreeItem[] treeItems, AnalysisNode node )
    {
        TreeItem item = Arrays.stream( treeItems ).filter( t -> t.getData() == node ).findFirst().orElse( null );

        if ( item != null )
        {
            return Optional.of( item );
        }

        return Arrays.stream( treeItems )
                .map( i -> findTreeItem( i.getItems(), node ) )
                .filter( Optional::isPresent ).map( i -> i.get() )
                .findAny();
    }


    /**
     * Three-way result: null when the owner has no connection, so unknown access stays distinct
     * from denied. Otherwise it is true only when canRead returns TRUE, so a null answer becomes
     * false.
     */
    public Boolean checkReadAccess( String collectionName, String dbName )
    {
        ServerConnection sc = owner.getServerConnection();
        if ( sc == null ) return null;
        return Boolean.TRUE.equals( sc.canRead( collectionName, dbName ) );
    }


    /**
     * Same three-way result as checkReadAccess, using canWrite.
     */
    public Boolean checkWriteAccess( String collectionName, String dbName )
    {
        ServerConnection sc = owner.getServerConnection();
        if ( sc == null ) return null;
        return Boolean.TRUE.equals( sc.canWrite( collectionName, dbName ) );
    }


    /**
     * The grid has three columns. The first row holds the query label and the query text, which
     * spans two columns; the second holds the sort label, the sort text and the analysis label.
     */
    protected void createQueryBar()
    {
        queryComposite = new Composite( this, SWT.NONE );
        queryComposite.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).create() );
        queryComposite.setLayout( GridLayoutBuilder.swtDefaults().numColumns( 3 ).margins( 0, 0, 0, 10 ).create() );

        final Label queryLabel = new Label( queryComposite, SWT.NONE );
        queryLabel.setText( "Query:" );
        queryLabel.setLayoutData( GridDataBuilder.swtDefaults().align( SWT.FILL, 16777216 ).grab( false, false ).create() );

        queryText = (Text) TextFactory.TEXT.create( queryComposite );
        queryText.setLayoutData( GridDataBuilder.swtDefaults().align( SWT.FILL, 16777216 ).span( 2, 1 ).grab( true, false ).create() );
        queryText.addFocusListener( new OwnerFocusListener( this ) );

        final Label sortLabel = new Label( queryComposite, SWT.NONE );
        sortLabel.setText( "Sort:" );
        sortLabel.setLayoutData( GridDataBuilder.swtDefaults().align( SWT.FILL, 16777216 ).grab( false, false ).create() );

        this.sortText = (Text) TextFactory.TEXT.create( queryComposite );
        this.sortText.setLayoutData( GridDataBuilder.swtDefaults().align( SWT.FILL, 16777216 ).grab( true, false ).create() );
        this.sortText.addFocusListener( new OwnerFocusListener( this ) );

        analysisLabel = new Label( queryComposite, SWT.NONE );
        analysisLabel.setLayoutData( GridDataBuilder.swtDefaults().align( SWT.FILL, 16777216 ).grab( false, false ).create() );
    }


    /**
     * reconnectItem must exist before updateServerIcon runs, because that method sets its image
     * from the owner's current connection.
     */
    private void createToolbar()
    {
        Composite resultBarComposite = new Composite( this, SWT.NONE );
        resultBarComposite.setLayoutData( GridDataBuilder.fillDefaults().grab( true, false ).create() );
        resultBarComposite.setLayout( GridLayoutBuilder.fillDefaults().margins( 0, 0, 8, 0 ).create() );
        toolbarComposite = DisplayDpi.createBar( resultBarComposite, 5, true, true, true, true );

        final ToolBar toolBar = (ToolBar) TextFactory.TOOL_BAR.create( toolbarComposite );
        reconnectItem = new ToolItem( toolBar, SWT.NONE );
        reconnectItem.setToolTipText( "Reconnect" );
        reconnectItem.addSelectionListener( new ReconnectSelectionListener( this ) );
        updateServerIcon( owner.getServerConnection() );

        connectionLabel = new Label( toolbarComposite, SWT.NONE );
        connectionLabel.setLayoutData( GridDataBuilder.swtDefaults().align( SWT.FILL, 16777216 ).grab( true, false ).create() );
        connectionLabel.addMouseListener( new ConnectionLabelMouseListener( this ) );

        DisplayDpi.addSeparator( toolbarComposite, GridDataBuilder.fillDefaults().hint( 8, 16 ).align( 16777216, 16777216 ).grab( false, false ).create() );

        final Label icon = new Label( toolbarComposite, SWT.NONE );
        icon.setImage( ColorPalette.image( IconKey.ExecutionTime ) );

        statsLabel = new Label( toolbarComposite, SWT.NONE );
        statsLabel.setLayoutData( GridDataBuilder.swtDefaults().align( SWT.FILL, 16777216 ).grab( false, false ).create() );
    }


    public void updateServerIcon( ServerConnection sc )
    {
        if ( sc != null )
        {
            // The read-only icon is chosen only when the read-only feature is enabled and the
            // server info reports read-only; otherwise getServerImage gets false.
            boolean isReadOnly = AppEnvironment.hasFeature( AppFeature.READ_ONLY_LOCK ) && sc.getInfo().isReadOnly();
            reconnectItem.setImage( ServerIcons.getServerImage( isReadOnly ) );
        }
        else
        {
            // With no connection the generic server icon is shown.
            reconnectItem.setImage( ColorPalette.image( IconKey.Server ) );
        }
    }


    /**
     * Completes at once with null when no result is shown or a reconnect is already running, and
     * also when the user declines the prompt. Otherwise it asks the connection manager to connect
     * to the result's server key and completes the future with the connection it gets back.
     * Callers treat null as no connection.
     */
    final ListenableFuture reconnect()
    {
        if ( result == null )
        {
            return Futures.immediateFuture( null );
        }
        if ( reconnecting )
        {
            return Futures.immediateFuture( null );
        }
        SettableFuture reconnectResult = SettableFuture.create();
        String title = "Reconnect to server";
        String message = "Reconnect to " + result.getServerName() + " ?";

        if ( !MessageDialogs.confirm( getShell(), title, message ) )
        {
            reconnectResult.set( null );
            return reconnectResult;
        }

        // The flag and the disabled button block a second reconnect until the callback below
        // resets them.
        reconnecting = true;
        reconnectItem.setEnabled( false );
        owner.analysisService.getConnectionManager()
                .connect( result.getServerKey(), getShell(), ( key, newConnection ) -> reconnectResult.set( newConnection ) );

        FutureUtils.addCallback( reconnectResult, (Consumer<ServerConnection>) newConnection -> {
            reconnectResult.set( newConnection );
            // The page may be disposed by the time the connection arrives; then no widget is
            // touched.
            if ( isDisposed() )
            {
                return;
            }
            reconnectItem.setEnabled( true );
            reconnecting = false;
            // A connection without a session counts as failed, just like no connection. The
            // message names the server's display name when a connection object exists.
            if ( newConnection == null || newConnection.getSession() == null )
            {
                MessageDialogs.showMessage( getShell(), "Reconnect failed", "Could not reconnect to " + ( newConnection == null ? "server" : newConnection.getDisplayName() ) );
            }
            else
            {
                owner.getResultCanvas().redraw();

                // On success the canvas is redrawn and the result's state is bound to the new
                // connection before the success message is shown.
                result.getState().bindConnection( owner.analysisService.getConnectionManager(), newConnection, false );
                MessageDialogs.showMessage( getShell(), "Reconnect done", "Successfully connected to " + newConnection.getDisplayName() );
            }
            // The status label is refreshed after both success and failure.
            updateConnectionStatus();
        } );

        return reconnectResult;
    }


    /**
     * Collection-view fields show View or Collection, depending on the state's view mode. Fields
     * with several types show the MULTIPLE name, and a field with one type shows that type. Type
     * nodes show their name, with an Elements prefix on element nodes, so "string" becomes
     * "Elements: string". A field with no types, and any other object, gets an empty string.
     */
    final String labelFor( Object elem )
    {
        if ( elem instanceof FieldNode )
        {
            FieldNode field = (FieldNode) elem;
            Collection<TypeNode> typeNodes = field.getTypes();
            if ( field.isCollectionView() )
            {
                return result.getState().isViewMode() ? "View" : "Collection";
            }
            if ( typeNodes.size() > 1 )
            {
                return FieldType.MULTIPLE.toString();
            }
            if ( typeNodes.size() == 1 )
            {
                TypeNode types = typeNodes.iterator().next();
                return types.getFieldType().toString();
            }
        }
        else if ( elem instanceof TypeNode )
        {
            TypeNode typeNode = (TypeNode) elem;
            String text = typeNode.getName();
            if ( typeNode.isElementsNode() )
            {
                text = "Elements: " + text;
            }
            return text;
        }
        return "";
    }


    /**
     * A null node does nothing. Otherwise the view opens through runWhenConnected, so it may first
     * wait for a confirmed reconnect.
     */
    private void showFieldDetails( AnalysisNode node, Optional queryToSelectField )
    {
        DockManager dockManager = DockManager.forShell( getShell() );
        if ( node != null )
        {
            runWhenConnected( () -> owner.analysisService.showField( result, node, queryToSelectField, dockManager ) );
        }
    }


    /**
     * Same pattern as showFieldDetails, opening the collection view for a field node.
     */
    final void showCollectionDetails( FieldNode fieldNode )
    {
        DockManager dockManager = DockManager.forShell( getShell() );
        if ( fieldNode != null )
        {
            runWhenConnected( () -> owner.analysisService.showCollection( result, fieldNode, dockManager ) );
        }
    }


    // Runs the action right away when a connection exists, otherwise after a successful reconnect.
    private void runWhenConnected( Runnable onConnected )
    {
        // The check uses the pending connection in the result's state, not the owner's connection.
        if ( result.getState().getPendingConnection().isPresent() )
        {
            onConnected.run();
        }
        else
        {
            // The action is posted with asyncExec, so it runs on the UI thread even when the
            // future completes elsewhere. A null value, from a declined prompt, a reconnect
            // already running or no connection returned, drops the action.
            FutureUtils.addCallback( reconnect(), connection -> {
                if ( connection != null )
                {
                    getDisplay().asyncExec( onConnected );
                }
            } );
        }
    }


    /**
     * Takes the first selected item's node. When nothing is selected or the data is not a node, it
     * falls back to the result's root. With no result as well, the node stays null and
     * showFieldDetails does nothing.
     */
    void onSelectionChanged()
    {
        AnalysisNode fieldNode = null;
        TreeItem[] selectedItems = tree.getSelection();
        if ( selectedItems.length > 0 )
        {
            Object data = selectedItems[0].getData();
            if ( data instanceof AnalysisNode )
            {
                fieldNode = (AnalysisNode) data;
            }
        }
        if ( fieldNode == null && result != null )
        {
            fieldNode = result.rootNode;
        }
        showFieldDetails( fieldNode, Optional.empty() );
    }


    /**
     * Opens the dialog for the current result; DocumentationSelectionAdapter calls this only after
     * confirming that documents were processed.
     */
    void openDocumentationDialog()
    {
        new DialogHelper( getShell(), owner.analysisService, result ).open();
    }


    public void showResult( AnalysisResult result )
    {
        this.result = result;

        // A missing query or sort order becomes empty text.
        queryText.setText( result.getState().getQuery().orElse( "" ) );
        sortText.setText( result.getState().getSortOrder().orElse( "" ) );

        DocumentSelection sampleMode = result.getSampleMode();
        String analysisInfo = "";
        // The first matching case wins: error, then partial, then the sample mode. A mode matching
        // no branch leaves the text empty, but it still gets the array-element suffix.
        if ( result.hasError() )
        {
            analysisInfo = "An error occurred";
        }
        else if ( result.isPartial() )
        {
            analysisInfo = "Partial results";
        }
        else if ( sampleMode == DocumentSelection.ALL_DOCS )
        {
            String count = NumberFormat.getNumberInstance( Locale.US ).format( result.getDocumentCount() );
            analysisInfo = "Analyzed all " + count + " documents";
        }
        else if ( sampleMode == DocumentSelection.FIRST_DOCS )
        {
            // Counts above one are grouped US-style, so 12500 reads "Analyzed first 12,500
            // documents"; a count of one or less reads "Analyzed first document".
            String count = result.getDocumentCount() > 1 ? NumberFormat.getNumberInstance( Locale.US ).format( result.getDocumentCount() ) + " documents" : "document";
            analysisInfo = "Analyzed first " + count;
        }
        else if ( sampleMode == DocumentSelection.LAST_DOCS )
        {
            String count = result.getDocumentCount() > 1 ? NumberFormat.getNumberInstance( Locale.US ).format( result.getDocumentCount() ) + " documents" : "document";
            analysisInfo = "Analyzed last " + count;
        }
        else if ( sampleMode == DocumentSelection.RANDOM_DOCS )
        {
            // Random sampling of 3 reads "Analyzed 3 randomly sampled documents", while 1 reads
            // "Analyzed document".
            String count = result.getDocumentCount() > 1 ? NumberFormat.getNumberInstance( Locale.US ).format( result.getDocumentCount() ) + " randomly sampled documents" : "document";
            analysisInfo = "Analyzed " + count;
        }
        String elementsOmitted = result.isElementsOmitted() ? "omitted" : "included";
        analysisLabel.setText( analysisInfo + " (array elements " + elementsOmitted + ")" );

        // The owner is bound before updateConnectionStatus runs at the end, which reads the
        // owner's connection.
        ServerConnection connection = MainWindow.getInstance().getConnections().find( result.getServerKey(), false );
        owner.bindResult( result, connection );

        String duration = result.getDuration();
        statsLabel.setText( String.format( "%1s (%2s)", duration, NumberFormatter.formatSize( result.getDataSize(), true ) ) );

        // Both bars are laid out again so that labels given new text get recomputed sizes.
        queryComposite.layout( true, true );
        toolbarComposite.layout( true, true );

        // The input is set before selecting so that the root exists in the viewer. Selecting with
        // reveal and expanding one level shows the root's direct children.
        treeViewer.setInput( result );
        StructuredSelection selection = new StructuredSelection( result.rootNode );
        treeViewer.setSelection( selection, true );
        treeViewer.expandToLevel( result.rootNode, 1 );
        detailPane.setResult( result );
        updateConnectionStatus();
    }


    /**
     * Returns early on a disposed page, because reconnect's callback can call it after disposal.
     * The page reports connected only when the owner has a connection that says it is connected.
     */
    void updateConnectionStatus()
    {
        if ( isDisposed() )
        {
            return;
        }
        String s;
        if ( owner.getServerConnection() != null && owner.getServerConnection().isConnected() )
        {
            s = "Connected to " + owner.getServerConnection().getDisplayName();
        }
        else
        {
            s = "Not connected - click server button to the left";
        }
        connectionLabel.setText( s );
    }


    public Text getQueryText()
    {
        return queryText;
    }


    public Text getSortText()
    {
        return sortText;
    }

}
