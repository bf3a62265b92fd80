/*
 * Builds the right-click menu for a resource tree whose nodes are bookmarks, tasks, connections,
 * shared folders, query and group nodes, and invites. populateMenu stores the menu and registers a
 * ContextMenuListener on the given editor. Each time the menu is shown, the listener clears the
 * old items, reads the single selected tree node and dispatches on its runtime type to one of the
 * add*Items methods, which append entries through the inherited addItem and addDefaultItem
 * helpers. Most actions check an AppEnvironment feature when clicked. Many then load their data
 * asynchronously through a CompletableFuture and switch back to the UI thread with
 * DisplayDpi.runInUi before opening dialogs or navigating.
 */
package app.sharing.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import t3.common.license.dialogs.LicenseDialogs;
import eldanex.gui.MainWindow;
import eldanex.gui.MenuUtils;
import t3.eldanex.gui.bookmarks.AddNewQueryDialog;
import t3.eldanex.gui.dialogs.QueryPickerDialog;
import t3.eldanex.gui.queries.QueryManagerRegistry;
import t3.eldanex.gui.sql.SqlTabState;
import t3.eldanex.mongodb.app.DatabaseExecutor;
import t3.folders.ConnectionGroup;
import t3.sharing.BookmarkTarget;
import t3.sharing.QuickShareTarget;
import t3.sharing.account.AccountClient;
import t3.sharing.ui.ReviewInvitesDialog;
import t3.sharing.ui.TeamSharingService;
import t3.sharing.ui.folders.FolderDetailsDialog;
import t3.sharing.ui.share.ShareDialog;
import t3.veltavio.SqlConnection;
import t3.tasks.TaskPrompts;
import t3.tasks.TaskService;
import t3.tasks.ui.TaskManagerPage;
import app.utils.FeatureFlags;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.widgets.DisplayDpi;
import t3.utils.widgets.WidgetFactoryBase;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.SqlConnectionHandler;
import t3.utils.connman.ConnectionOrigin;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.lookup.ConnectionLookup;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.query.bookmark.dialog.BookmarkContext;
import t3.utils.queries.bookmarks.ui.BookmarkMenus;
import t3.utils.query.bookmark.dialog.BookmarkOrigin;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.query.edit.EditQueryDialog;
import t3.utils.queries.bookmarks.ui.dialogs.RenameFolderDialog;

/**
 * Relies on members not declared here, such as tree, model, appWindow, addItem, addDefaultItem and
 * navigator(), which come from ProfilerCanvas.
 */
public class ResourceContextMenu extends ProfilerCanvas
{
   /**
    * Assigned in populateMenu before the ContextMenuListener is registered, so the listener never
    * runs with it unset; all menu entries are added to this menu.
    */
   Menu contextMenu;
   
   public ResourceContextMenu( MainWindow parent, Composite parentContainer, Runnable changeListener )
   {
      super( parent, parentContainer, WidgetFactoryBase.DEFAULT );
      // The border is redrawn on every paint event, using the color Theme.b resolves for
      // "smooth-border" with a display system color passed as its second argument.
      addPaintListener( ( PaintEvent e ) -> {
         DisplayDpi.drawBorder( e.gc,
                                this,
                                Theme.b( "smooth-border", Display.getDefault().getSystemColor( 15 ) ),
                                true, 
                                false,
                                false, 
                                false );
      });
      // The listener receives both this control and changeListener, so the caller's callback is
      // tied to tree selection events.
      tree.addSelectionListener( new SelectionRefreshListener(this, changeListener) );  
   }
   
   /**
    * Returns the inherited model field as is.
    */
   public GridLayoutBuilder getModel()
   {
      return model;
   }
   
   /**
    * Tries to return the selected folder. Returns null if more than one folder is selected 
    * or if the selected element is not a folder.
    */
   public SharedFolderItem getSelectedFolder()
   {
      // Calling getSelection on a disposed tree would throw an SWT exception, so a disposed tree
      // counts as having no selection.
      if ( DisplayDpi.isDisposed( tree ) ) return null;
      
      SharedFolderItem selection = null;
      TreeItem[] selections = tree.getSelection();
      // Only a single selection can yield a folder; with zero or two or more selected rows the
      // result stays null.
      if ( selections.length == 1 )
      {
         Object selectedObject = selections[ 0 ].getData();
         // The node's data decides the result; a selected bookmark or task row gives null even
         // though one row is selected.
         if ( selectedObject instanceof SharedFolderItem )
         {
            selection = ( SharedFolderItem ) selectedObject;
         }
         
      }
      return selection;
   }

   @Override
   public void populateMenu( Menu menu, EditorSupportBase rclick )
   {
      // Items are not built here; storing the menu lets the listener rebuild it on every show, so
      // the entries always match the current selection.
      this.contextMenu = menu;
      rclick.addMenuListener( new ContextMenuListener(this) );  
   }
   
/** My Queries tab **/
   
   private void addBookmarkItems( final BookmarkItem item, final Menu menu )
   {
      // Non-folder bookmarks get the Open entry first, and it becomes the menu's default item.
      if(!item.isFolder())
         addOpenBookmarkItems(item, menu);  
   
      if ( item.isFolder() )
         addFolderItems( item, menu );
      else
      {
         addBookmarkEditItems( item, menu );
         
         // Assumes every non-folder bookmark carries a BookmarkTarget; any other target type would
         // throw ClassCastException while the menu is built.
         final BookmarkTarget target = ( BookmarkTarget ) item.getTarget();
         // BookmarkMenus appends its own entries for the target, labelled with the bookmark's
         // name.
         BookmarkMenus.createMenu( menu, target, item.getLabel() ).populate();
         
         MenuUtils.addSeparator( menu );
         if ( FeatureFlags.TEAM_SHARING.isEnabled() )
         {
            this.addItem( menu, "&Quick Share " + item.getLabel(), net -> {
               // The bookmark is loaded asynchronously and then handed to quickShare, which uses
               // the label in its license prompt texts.
               item.loadBookmark().thenAccept( i -> quickShare( i, item.getLabel().toString() ) );
            } );
         }
      }
      
      // Added for folders and bookmarks alike, after any type-specific items.
      if ( FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled() )
      {
         MenuUtils.addSeparator( menu );
         addItem( menu, "&Open Query Manager", net -> appWindow.openQueryManager() );
      }
   }

   private void addBookmarkEditItems( final BookmarkItem item, final Menu menu )
   {
      addItem( menu, "&Edit " + item.getLabel(), net -> {
         // A bookmark without a target cannot be edited, so the click does nothing.
         if ( item.getTarget() == null )
         {
            return;
         }

         // SQL-tab bookmarks also need the SQL_QUERY feature, checked against the tree's shell
         // before the general saved-queries check.
         if ( SqlTabState.getTabType().equals( item.getTarget().getConnection().getType() ) && 
              !AppEnvironment.checkFeature( tree.getShell(), AppFeature.SQL_QUERY ) )
         {
            return;
         }

         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY ) )
         {
            return;
         }

         // The open event is logged before loading, so it is recorded even if the load never
         // completes.
         TelemetryLogger.INSTANCE.logEditBookmarkOpened( BookmarkTab.MY_RESOURCES, BookmarkContext.QUERIES_CONTEXT_MENU );
         // Loading may finish off the UI thread; runInUi moves dialog creation onto it.
         item.loadBookmark().thenAccept( b -> DisplayDpi.runInUi( () -> {
            final EditQueryDialog editQueryDialog = new EditQueryDialog( MainWindow.getShell(), b );
            final BookmarkSaveState state;
            // OK takes the dialog's own result. Cancel is split further: a deletion made from
            // inside the dialog reports BOOKMARK_DELETED, and anything else reports
            // BOOKMARK_NOT_SAVED.
            if ( editQueryDialog.open() == IDialogConstants.OK_ID )
            {
               state = editQueryDialog.getResult();
            }
            else
            {
               if ( editQueryDialog.isDeleted() )
               {
                  state = BookmarkSaveState.BOOKMARK_DELETED;
               }
               else
               {
                  state = BookmarkSaveState.BOOKMARK_NOT_SAVED;
               }
            }
            // Exactly one edit result is logged per dialog close, whichever branch set the state.
            TelemetryLogger.INSTANCE.logBookmarkEdited( BookmarkTab.MY_RESOURCES, BookmarkContext.QUERIES_CONTEXT_MENU, state );
         } ) );
      } );
   }

   private void addFolderItems( final BookmarkItem item, final Menu menu )
   {
      // The cast means any folder item here must also be an EditorSupportBase, or menu building
      // throws.
      menu.setDefaultItem(addDefaultItem((EditorSupportBase) item, menu));
      // Read-only folders get only the default item and no Rename entry.
      if ( item.canModify() )
      {
         addItem( menu, "&Rename folder", net -> {
            // The feature check runs at click time, not when the menu is built.
            if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY ) )
            {
               return;
            }
            // RenameFolderDialog opens on the UI thread through runInUi once the load completes,
            // like the Edit and Open actions.
            item.loadBookmark().thenAccept( b -> DisplayDpi.runInUi( () -> new RenameFolderDialog( MainWindow.getShell(), b ).open() ) );
         } );
      }
   }

   private void addOpenBookmarkItems( final BookmarkItem item, final Menu menu )
   {
      // Open is marked as the menu's default item; the bookmark is loaded only after the feature
      // check passes.
      menu.setDefaultItem(addItem( menu, "&Open " + item.getLabel(), net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY ) )
         {
            return;
         }

         item.loadBookmark().thenAccept( b -> DisplayDpi.runInUi( () -> {
            // The int returned by the picker is taken as a BookmarkTab ordinal and logged even if
            // no tab was chosen.
            final int tab = new QueryPickerDialog( MainWindow.getShell(), b ).open();
            TelemetryLogger.INSTANCE.logBookmarkApplied( BookmarkTab.fromOrdinal( tab ), BookmarkOrigin.MY_QUERIES_CONTEXT_MENU );
         } ) );
      } ) );
   }

/** Tasks Tab **/
   
   /**
    * Adds the context menu items for the task tree.
    */
   private void addTaskItems( final TaskItem taskItem, final Menu menu )
   {
      // Folders also get a default item; tasks and folders both get rename and delete entries,
      // differing only in the word used in labels and error titles.
      if ( taskItem.isFolder() )
      {
         menu.setDefaultItem(addDefaultItem((EditorSupportBase) taskItem, menu));

         addTaskRenameDelete( taskItem, "folder", menu );
      }
      else
         addTaskRenameDelete( taskItem, "task", menu );

      MenuUtils.addSeparator(menu);

      // Present for every task node; when openTaskManager returns null, nothing further happens.
      addItem( menu, "&Manage tasks", net -> {
         TaskManagerPage taskManager = appWindow.openTaskManager();
         if ( taskManager != null )
         {
            taskManager.showTask( taskItem.getTaskId() );
         }
      });
   }

   /**
    * The entry it adds deletes the task: it checks the TASKS feature, asks for confirmation, then
    * calls TaskService.delete, and errorKey is passed to showException if that throws.
    */
   private void addTaskAction( final Menu menu, final String labelKey, final TaskItem taskItem,
      final String errorKey )
   {
      addItem( menu, labelKey, net -> {
         if ( !AppEnvironment.checkFeature( getShell(), AppFeature.TASKS ) )
         {
            return;
         }

         // Confirmation is asked for a one-element list holding this task's id; declining stops
         // before any deletion.
         if ( !TaskPrompts.confirm( List.of( taskItem.getTaskId() ), MainWindow.getShell() ) )
         {
            return;
         }

         try
         {
            TaskService.getInstance().delete( taskItem.getTaskId() );
         }
         catch ( Exception e )
         {
            MessageDialogs.showException( MainWindow.getShell(), errorKey, e );
         }
      } );
   }
   
   /**
    * Adds a rename and a delete menu item for a task item, labelled for "task" or "folder".
    */
   private void addTaskRenameDelete( final TaskItem taskItem, final String itemType, final Menu menu )
   {
      addItem( menu, "&Rename " + itemType, net -> {
         if ( !AppEnvironment.checkFeature( getShell(), AppFeature.TASKS ) )
         {
            return;
         }

         // A null name is taken as a cancelled prompt, so rename is never called with null.
         String name = TaskPrompts.promptName( taskItem.getTaskId(), getShell() );
         if ( name == null )
         {
            return;
         }

         try
         {
            TaskService.getInstance().rename( taskItem.getTaskId(), name );
         }
         catch ( Exception e )
         {
            // Rename failures show the exception message under a title that names the item type,
            // e.g. "Failed to rename folder".
            MessageDialog.openError( MainWindow.getShell(), "Failed to rename " + itemType, e.getMessage() );
         }
      } );

      // Builds the label and error title from itemType, e.g. "&Delete task" and "Failed to delete
      // task".
      addTaskAction( menu, "&Delete " + itemType, taskItem, "Failed to delete " + itemType );
   }

/** Connections Tab **/
   
   private void addConnectionItems( final ConnectionItem item, final Menu menu )
   {
      // Folders get Rename and leaf connections get Edit; both can then get Delete when
      // modifiable.
      if ( item.isFolder() )
      {
         addConnectionRenameItem( item, menu );
      }
      else
      {
         addConnectionEditItem( item, menu );
      }
      
      if ( item.canModify() )
      {
         addConnectionDeleteItem( item, menu );
      }

      MenuUtils.addSeparator( menu );
      
      // With team sharing on, only leaf connections get Quick Share, but the trailing separator is
      // added for folders too.
      if ( FeatureFlags.TEAM_SHARING.isEnabled() )
      {
         if ( !item.isFolder() )
         {
            this.addItem( menu, "&Quick Share connection", net ->
            {
               item.loadConnection().thenAccept( t -> quickShare( t, "connection" ) );
            } );
         }
         MenuUtils.addSeparator( menu );
      }
      
         // Loads the item's connection, then opens the manager for it on the UI thread.
         addItem( menu, "&Manage connections", net -> item.loadConnection().thenAccept( connection -> DisplayDpi.runInUi(() -> navigator().manage( connection ) ) ) );

      // Read-only items stop here, so Create new connection is offered only for modifiable ones.
      if ( !item.canModify() )
         return;

         addItem( menu, "&Create new connection", net -> item.loadConnection().thenAccept( connection -> DisplayDpi.runInUi(() -> navigator().createNew( connection ) ) ) );
   }

   private void addConnectionDeleteItem( final ConnectionItem item, final Menu menu )
   {
      addItem( menu, "&Delete", net -> {
         // All plain-connection actions are gated on SQL_IMPORT at click time.
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.SQL_IMPORT ) )
         {
            return;
         }

         // The single connection is wrapped in a new ArrayList; in team mode the main window shell
         // parents any dialog, otherwise this control's shell does.
         item.loadConnection().thenAccept( connection -> DisplayDpi.runInUi(() -> SqlConnectionHandler.getInstance().delete( new ArrayList<>( List.of( connection ) ),
            MainWindow.getApp().getSettings().isTeamMode() ? MainWindow.getShell() : getShell() ) ) );
      });
   }

   private void addConnectionEditItem( final ConnectionItem item, final Menu menu )
   {
      addItem( menu, "&Edit", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.SQL_IMPORT ) )
         {
            return;
         }

         // The id string must be in UUID form, or UUID.fromString throws IllegalArgumentException
         // when clicked; no async load is done here.
         SqlConnectionHandler.getInstance().edit( UUID.fromString( item.getIdString() ), SqlConnectionHandler.getInstance().getFallback() );
      });
   }

   private void addConnectionRenameItem( final ConnectionItem item, final Menu menu )
   {
      // Folders always get a default item, and Rename is added only when the item is modifiable.
      menu.setDefaultItem(addDefaultItem((EditorSupportBase) item, menu));
      if ( item.canModify() )
      {
         addItem( menu, "&Rename", net -> {
            if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.SQL_IMPORT ) )
            {
               return;
            }
            // Renames the loaded connection through SqlConnectionHandler, passing the default
            // entry of its lookup as the second argument.
            item.loadConnection().thenAccept( connection -> DisplayDpi.runInUi( () -> SqlConnectionHandler.getInstance().rename( connection, SqlConnectionHandler.getInstance().getLookup().getDefault() ) ) );
         } );
      }
   }
   
   /** Shared connection */
   private void addSharedConnectionItems( final ConnectionResourceItem item, final Menu menu )
   {
      // Mirrors addConnectionItems but works through ConnectionManager and has no feature checks.
      if ( item.isFolder() )
      {
         addSharedConnectionRenameItem( item, menu );
      }
      else
      {
         addSharedConnectionConnectItems( item, menu );
      }
      
      if ( item.canModify() )
      {
         addSharedConnectionDeleteItem( item, menu );
      }
      
      addShareConnectionItem( item, menu );
      
      // Create and Manage differ only in the flags passed to navigator().open; this is the same
      // pair used for DpiUtil groups in addConnectionGroupItems.
      if ( item.canModify() )
      {
         MenuUtils.addSeparator( menu );
         addItem( menu, "&Create new connection", net -> item.loadConnection().thenAccept( ( Connection2 c ) -> DisplayDpi.runInUi( () -> navigator().open( false, true, c, false ) ) ) );
      }
      
      addItem( menu, "&Manage connections", net -> item.loadConnection().thenAccept( ( Connection2 c ) -> DisplayDpi.runInUi( () -> navigator().open( true, false, c, true ) ) ) );
   }

   private void addShareConnectionItem( final ConnectionResourceItem item, final Menu menu )
   {
      // Folders cannot be quick-shared; the separator is added only along with the entry.
      if ( FeatureFlags.TEAM_SHARING.isEnabled() && !item.isFolder() )
      {
         MenuUtils.addSeparator( menu );
         this.addItem( menu, "&Quick Share connection", net -> item.loadConnection().thenAccept( ( Connection2 t ) -> quickShare( t, "connection" ) ) );
      }
   }

   private void addSharedConnectionDeleteItem( final ConnectionResourceItem item, final Menu menu )
   {
      // Same shell choice as the plain delete: the main window shell in team mode, this control's
      // shell otherwise.
      addItem( menu, "&Delete", net -> item.loadConnection().thenAccept( connection -> DisplayDpi.runInUi( () -> ConnectionManager.getInstance().delete( new ArrayList<>( List.of( connection ) ),
                                                                            MainWindow.getApp().getSettings().isTeamMode()
                                                                               ? MainWindow.getShell()
                                                                               : getShell() ) ) ) );
   }

   private void addSharedConnectionConnectItems( final ConnectionResourceItem item, final Menu menu )
   {
      // Connect is the default entry; a null loaded connection makes the click do nothing,
      // otherwise telemetry is logged before the connection opens with origin MY_RESOURCES.
      menu.setDefaultItem(addItem( menu, "&Connect", net -> item.loadConnection().thenAccept( connection -> DisplayDpi.runInUi( () -> {
         if ( connection == null )
         {
            return;
         }
         TelemetryLogger.INSTANCE.logOpenedConnectionFromMyConnectionResources();
         navigator().open( connection, true, ConnectionOrigin.MY_RESOURCES );
      } ) ) ));

      // Edit runs synchronously and parses the id with UUID.fromString, so a non-UUID id throws
      // when clicked.
      addItem( menu, "&Edit", net -> ConnectionManager.getInstance().edit( UUID.fromString( item.getIdString() ), ConnectionManager.getInstance().getFallback() ) );
   }

   private void addSharedConnectionRenameItem( final ConnectionResourceItem item, final Menu menu )
   {
      // Renames through ConnectionManager, using its lookup's default entry as the second
      // argument.
      menu.setDefaultItem(addDefaultItem((EditorSupportBase) item, menu));
      if ( item.canModify() )
      {
         addItem( menu, "&Rename", net -> item.loadConnection()
                                              .thenAccept( c -> DisplayDpi.runInUi( () -> ConnectionManager.getInstance().rename( c, ConnectionManager.getInstance().getLookup().getDefault() ) ) ) );
      }
   }
   
/** QUERIES **/
   
   private void addQueryItems( final QueryItem item, final Menu menu )
   {
      // The cast to QueryFolder in the Create entry assumes getFolder returns one; openNewQuery
      // then handles only two kinds of location.
      menu.setDefaultItem(addDefaultItem((EditorSupportBase) item, menu));
      if ( item.canModify() )
      {
         addItem( menu, "&Create new query", net -> openNewQuery( ( QueryFolder ) item.getFolder() ) );
      }
      
      MenuUtils.addSeparator( menu );
      if ( FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled() )
      {
         addItem( menu, "&Open Query Manager", net -> appWindow.openQueryManager() );
      }
   }
   
   private void addTaskFolderItems( final TaskFolderItem item, final Menu menu )
   {
      // Create new task is offered only for modifiable task folders; Manage tasks is always
      // offered.
      menu.setDefaultItem(addDefaultItem((EditorSupportBase) item, menu));
      if ( item.canModify() )
      {
         addItem( menu, "&Create new task", net -> appWindow.createTask() );
      }
      MenuUtils.addSeparator( menu );
      addItem(  menu, "&Manage tasks", net -> appWindow.openTaskManager() );
   }

   /** CONNECTION GROUPS */
   
   private void addConnectionGroupItems( final ColorSelectionListener rclick, final Menu menu )
   {
      menu.setDefaultItem(addDefaultItem((EditorSupportBase) rclick, menu));
      Consumer<ConnectionInfo> addNewConnection;
      Consumer<ConnectionInfo> manageExistingConnections;
      // Whether the node is a DpiUtil decides both the lookup source and which connection type the
      // actions cast to.
      final boolean dpiGroup = rclick instanceof DpiUtil;
      final ConnectionLookup lookup = dpiGroup ? ConnectionManager.getInstance().getLookup() : SqlConnectionHandler.getInstance().getLookup();
      // Picks the connections for the action: a SharedFolderItem editor gives its folder's
      // connections, a ConnectionGroup editor gives that group's, and anything else gives all of
      // them.
      Supplier<ConnectionInfo> toolChosen = () -> {
         final EditorSupportBase editor = rclick.getEditor();
         if ( editor instanceof SharedFolderItem )
         {
            return lookup.getByFolder( ((SharedFolderItem) editor).getInfo() );
         }
         final EditorSupportBase groupEditor = rclick.getEditor();
         return groupEditor instanceof ConnectionGroup ? lookup.getByGroup( (ConnectionGroup) groupEditor ) 
            : lookup.getAll();
      };
      
      // DpiUtil groups cast to Connection2 and open the navigator with flags; other groups cast to
      // SqlConnection and call createNew or manage.
      if ( dpiGroup )
      {
         addNewConnection = info -> navigator().open( false, true, ( Connection2 ) info, false );
         
         manageExistingConnections = info -> navigator().open( true, false, ( Connection2 ) info, true );
      }
      else
      {
         addNewConnection = ( ConnectionInfo t ) -> navigator().createNew( ( SqlConnection ) t );
         manageExistingConnections = ( ConnectionInfo s ) -> navigator().manage( (SqlConnection) s );
      }
      
      // Computed once while the menu is built, so both entries act on the connections chosen at
      // open time. For example, a non-DpiUtil node whose editor is a ConnectionGroup g gives
      // SqlConnectionHandler's lookup.getByGroup(g), and Create then passes that value to
      // createNew as an SqlConnection.
      final ConnectionInfo element = toolChosen.get();
      
      if ( rclick.canModify() )
      {
         addItem( menu, "&Create new connection", net -> addNewConnection.accept( element ) );
      }
      
      MenuUtils.addSeparator( menu );
      addItem( menu, "&Manage connections", net -> manageExistingConnections.accept( element ) );
   }
   
   /** SHARED FOLDERS */

   private void addSharedFolderItems( final SharedFolderItem folder, final Menu menu )
   {
      // Admins get Rename, the "Manage access" label and Delete; other members see "View folder
      // access". Every member gets Leave.
      menu.setDefaultItem(addDefaultItem((EditorSupportBase) folder, menu));
      if ( folder.isAdmin() )
      {
         addItem( menu, "&Rename shared folder", ( final SelectionEvent net ) -> renameSharedFolder( folder ) );
      }

      this.addItem( menu, folder.isAdmin() ? "&Manage access and invite members" : "View folder access", net -> openFolderDetails( folder ) );
      MenuUtils.addSeparator( menu );
      if ( folder.isAdmin() )
      {
         addDeleteFolderItem( folder, menu );
      }
      this.addItem( menu, "&Leave folder", net -> {
         if ( MessageDialogs.confirm( MainWindow.getShell(), "Leave folder", "Are you sure you want to leave the folder \"" + folder.getName() + "\"?" ) )
         {
            // The server call runs through supplyAsync, off the UI thread; a false result shows
            // the error on the UI thread through runInUi.
            CompletableFuture.supplyAsync( () -> AccountClient.leaveFolder( folder.getInfo().getId().toHexString() ) )
               .thenAccept( success -> { if ( !success ) DisplayDpi.runInUi( MainWindow.getShell(), () -> MessageDialogs.showError( MainWindow.getShell(), "Leaving failed", "Folder could not be left. Are you the only administrator of this folder?" ) ); } );
         }
      } );
   }
   
   private void addDeleteFolderItem( final SharedFolderItem folder, final Menu menu )
   {
      this.addItem( menu, "&Delete folder for everyone", net -> {
         if ( MessageDialogs.confirm( MainWindow.getShell(),
                                                   "Delete folder",
                                                   "Are you sure you want to permanently delete the folder \""
                                                   + folder.getName() + "\" for everyone?" ) )
         {
            // Same pattern as Leave: the folder id is sent as a hex string, and false triggers an
            // error dialog on the UI thread.
            CompletableFuture.supplyAsync( () -> AccountClient.deleteFolder( folder.getInfo().getId().toHexString() ) )
               .thenAccept( success -> { if ( !success ) 
               DisplayDpi.runInUi( MainWindow.getShell(), () -> 
                  MessageDialogs.showError( MainWindow.getShell(),
                                            "Deletion failed",
                                            "Folder could not be deleted. Are you not an administrator of this folder?" ) ); } );
         }
      } );
   }

   public void openFolderDetails( SharedFolderItem folderItem )
   {
      // Public and null-tolerant, so it can be passed the result of getSelectedFolder directly.
      if ( folderItem == null )
      {
         return;
      }

      FolderDetailsDialog dialog = new FolderDetailsDialog( folderItem.getInfo() );
      dialog.open();
   }
   
   /** INVITES */

   private void addInviteItems( final Menu menu, final SortMode invites )
   {
      // Every invite action rechecks TEAM_SHARING when clicked, then delegates to the node's own
      // review, accept or decline.
      this.addItem( menu, "Review invite", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         invites.review();
      } );
      MenuUtils.addSeparator( menu );
      this.addItem( menu, "Accept invite", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         invites.accept();
      } );
      this.addItem( menu, "Decline invite", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         invites.decline();
      } );
   }

   /**
    * Same three entries as the SortMode overload, for ProfilerColumnSet nodes.
    */
   private void addInviteItems( final Menu menu, final ProfilerColumnSet invites )
   {
      this.addItem( menu, "Review invite", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         invites.review();
      } );
      MenuUtils.addSeparator( menu );
      this.addItem( menu, "Accept invite", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         invites.accept();
      } );
      this.addItem( menu, "Decline invite", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         invites.decline();
      } );
   }

   final void addDeclineAllInvitesItem( final Menu menu )
   {
      // Declines all quick-share invitations, while the team-sharing entries below act on
      // shared-folder invitations.
      addItem( menu, "Decline all invites", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         TeamSharingService.INSTANCE.declineAllQuickShareInvitations();
      } );
   }
   
   final void addTeamSharingItems( final Menu menu )
   {
      // The review dialog works from the main window shell, not the selected node, so it needs no
      // node argument.
      this.addItem( menu, "Review invites", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         new ReviewInvitesDialog( MainWindow.getShell() ).open();
      } );
      
      MenuUtils.addSeparator( menu );
      
      this.addItem( menu, "Accept all invites", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         TeamSharingService.INSTANCE.acceptAllSharedFolderInvitations();
      } );
      this.addItem( menu, "Decline all invites", net -> {
         if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.TEAM_SHARING ) )
         {
            return;
         }
         TeamSharingService.INSTANCE.declineAllSharedFolderInvitations();
      } );
   }

   /**
    * Executes the Quick Share procedure for an entity (eg. a connection or a bookmark).
    */
   public void quickShare( QuickShareTarget resource, String linkPrompt )
   {
      // Each check uses the main window shell. linkPrompt is built into the license texts; for
      // example, "connection" gives "Quick Share connection" and "Quick Share a connection".
      final Shell shell = MainWindow.getShell();
      if ( !AppEnvironment.checkFeature( shell, AppFeature.TEAM_SHARING ) )
      {
         return;
      }

      if ( !LicenseDialogs.check( shell, "Quick Share " + linkPrompt, "Quick Share a " + linkPrompt, "quick share resource" ) )
      {
         // The sign-in message is shown only when the license check fails and no account is
         // authenticated; otherwise the method returns silently.
         if ( !AccountClient.isAuthenticated() )
         {
            MessageDialogs.showMessage( shell, 
                                        "Team Sharing not available",
                                        "Team Sharing is currently only available to users of account-based licenses. Please sign in to a Contoso Account which has a license associated with it.",
                                        false );
         }
         return;
      }

      // The dialog opens through runWithShell with the same shell used for the checks.
      DisplayDpi.runWithShell( shell, () -> new ShareDialog( MainWindow.getShell(), resource ).open() );
   }
   
   private void renameSharedFolder( final SharedFolderItem folder )
   {
      // Prefilled with the current name and validated by the bookmark name validator.
      final NameInputDialog dlg = new NameInputDialog( MainWindow.getShell(),
                                                       "Rename shared folder",
                                                       "Type the new name for the shared folder",
                                                       folder.getInfo().getName(),
                                                       BookmarkMenus.nameValidator(),
                                                       true );
      if ( dlg.open() == IDialogConstants.OK_ID )
      {
         // A lambda cannot assign a local variable, so the outcome goes through an AtomicBoolean;
         // it starts true and is set by the server call.
         final AtomicBoolean renamed = new AtomicBoolean( true );
         BusyIndicator.showWhile( MainWindow.getShell().getDisplay(),
                                  () -> {
                                     DatabaseExecutor.run( () -> {
                                        // A null result from renameFolder counts as failure; any
                                        // other result counts as success.
                                        if ( AccountClient.renameFolder( folder.getInfo().getId().toHexString(), dlg.getValue() ) == null )
                                        {
                                           renamed.set( false );
                                        }
                                        else
                                        {
                                           renamed.set( true );
                                        }
                                     } );
                                  } );
         // Read after showWhile returns; the failure message quotes the folder's name as held in
         // its info.
         if ( !renamed.get() )
         {
            MessageDialogs.showMessage( MainWindow.getShell(),
                                        "Renaming Folder Failed",
                                        "The folder \"" + folder.getInfo().getName() + "\" could not be renamed." );
         }
      }
   }


   private void openNewQuery( final QueryFolder location )
   {
      // Unlike the other query entries, the feature check happens here, so every caller is gated.
      if ( !AppEnvironment.checkFeature( MainWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY ) )
      {
         return;
      }

      BookmarkTarget target = null;
      // An AllQueriesTarget uses the active manager's target and a SharedFolderItem uses its
      // folder's; any other location leaves target null and no dialog opens.
      if ( location instanceof AllQueriesTarget )
      {
         target = QueryManagerRegistry.getActive().getTarget();
      }
      else if ( location instanceof SharedFolderItem )
      {
         target = QueryManagerRegistry.forFolder( ( ( SharedFolderItem ) location ).getInfo() ).getTarget();
      }

      if ( target != null )
      {
         final AddNewQueryDialog addQuery = new AddNewQueryDialog( MainWindow.getShell(), target );
         // The dialog opens only through the supplier given to logBookmarkAdded, which reports
         // whether the user pressed OK.
         TelemetryLogger.INSTANCE.logBookmarkAdded( BookmarkTab.MY_RESOURCES, BookmarkContext.NEW_QUERY_CONTEXT_MENU, () -> addQuery.open() == IDialogConstants.OK_ID );
      }
   }
   
   /**
    * Sets the background color of the tree and of this control itself.
    */
   @Override
   public void setBackground( Color color )
   {
      super.setBackground( color );
      // The tree is a separate child control and does not inherit the color, so it is set
      // explicitly.
      tree.setBackground( color );
   }

   /**
    * Fills the context menu, when it opens, with the items of the selected node.
    */
   class ContextMenuListener extends MenuAdapter
   {
      final ResourceContextMenu owner;

      ContextMenuListener( ResourceContextMenu owner )
      {
         this.owner = owner;
      }

      @Override
      public void menuShown( MenuEvent e )
      {
         // Entries from the previous opening are disposed first; without this they would pile up
         // on each show.
         for ( MenuItem item : contextMenu.getItems() )
         {
            item.dispose();
         }
         TreeItem[] selection = tree.getSelection();
         // Anything but exactly one selected row leaves the menu empty.
         if ( selection.length != 1 )
         {
            return;
         }
         Object node = selection[ 0 ].getData();
         // The first matching type wins, so the order of checks decides the menu for a node that
         // matches several types; a node matching none leaves the menu empty.
         if ( node instanceof BookmarkItem )
            addBookmarkItems( ( BookmarkItem ) node, contextMenu );
         else if ( node instanceof TaskItem )
            addTaskItems( ( TaskItem ) node, contextMenu );
         else if ( node instanceof ConnectionItem )
            addConnectionItems( ( ConnectionItem ) node, contextMenu );
         else if ( node instanceof ConnectionResourceItem )
            addSharedConnectionItems( ( ConnectionResourceItem ) node, contextMenu );
         else if ( node instanceof QueryItem )
            addQueryItems( ( QueryItem ) node, contextMenu );
         else if ( node instanceof TaskFolderItem )
            addTaskFolderItems( ( TaskFolderItem ) node, contextMenu );
         else if ( node instanceof ColorSelectionListener )
            addConnectionGroupItems( ( ColorSelectionListener ) node, contextMenu );
         else if ( node instanceof SharedFolderItem )
            addSharedFolderItems( ( SharedFolderItem ) node, contextMenu );
         else if ( node instanceof SortMode )
            addInviteItems( contextMenu, ( SortMode ) node );
         else if ( node instanceof ProfilerColumnSet )
            addInviteItems( contextMenu, ( ProfilerColumnSet ) node );
      }
   }
   
}
