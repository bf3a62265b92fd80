/*
 * Turns user actions, connection events and environment facts into telemetry events and hands them
 * to registered listeners. Each public log method either sends no details or builds a BSON
 * Document of details, often hashing names or bucketing counts. It then passes the document with a
 * TelemetryEvent to the private log, which calls receive on each listener in the order they were
 * added. One enum instance holds the shared state: the listener list, the set of collections whose
 * document count was already reported, and the version, license type and connection handlers that
 * the setters inject. createGeneralDetails reads both connection registries, so
 * setConnectionManager and setSQLConnectionManager must run before it.
 */
package t3.utils.telemetry;

import com.google.common.base.Strings;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.mongodb.MongoException;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.license.TrialStatus;
import t3.common.license.activation.ActivatedLicense;
import t3.common.license.registration.EditorSupportBase;
import t3.common.license.registration.RegisteredLicense;
import app.compare.config.ComparisonConfig;
import app.compare.results.DataCompareSession;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.command.DataMaskingCommand;
import t3.eldanex.gui.ssh.credential.CredentialAction;
import t3.eldanex.gui.tour.FeatureTour;
import t3.sharing.QuickShareInvite;
import app.veltavio.SqlFormat;
import t3.veltavio.SqlConnection;
import t3.tasks.DataMaskingTelemetry;
import t3.tasks.model.ScheduledTask;
import app.utils.AppEnvironment;
import app.utils.FeatureFlags;
import app.utils.NumberFormatter;
import app.utils.Platform;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionOrigin;
import t3.utils.connman.SqlConnectionHandler;
import utils.docsview.ViewType;
import com.mongodb.ExplainVerbosity;
import t3.utils.export.ExportJob;
import t3.utils.export.source.DataSource;
import t3.utils.export.ui.settings.format.ExportFormat;
import t3.utils.export.unit.ExportUnitFilter;
import t3.utils.query.bookmark.dialog.BookmarkContext;
import t3.utils.query.bookmark.dialog.BookmarkOrigin;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.mongo.CollectionRef;
import t3.utils.mongo.MongoCollection2;
import t3.utils.mongo.MongoDatabase2;
import t3.utils.process.ProcessUtil;
import t3.utils.settings.AppSettings;
import t3.utils.settings.store.OnlineSettingsStore;
import t3.utils.settings.store.SessionRestoreSettings;
import t3.utils.widgets.DisplayDpi;

/**
 * A one-constant enum gives a single shared instance that callers reach as
 * TelemetryLogger.INSTANCE; the bookmark callback further down goes through that same constant.
 */
public enum TelemetryLogger {
   INSTANCE;

   /**
    * Listeners in registration order. Additions lock on this list and log walks it to deliver each
    * event. An ArrayList keeps duplicates, so a listener added twice receives every event twice,
    * and this class offers no way to remove one.
    */
   private final List listeners = new ArrayList();
   /**
    * Holds keys of the form database.connectionId.collection recorded by logDocumentCount. The
    * field is private and only ever added to here, so a key stays for the life of the instance.
    */
   private final Set collectionDataSendPerSession = new HashSet();
   /**
    * Read only for its check-for-updates flag when the general details are built.
    */
   private final OnlineSettingsStore onlineSettingsStore = new OnlineSettingsStore();
   /**
    * Copied as is into the general details under version; until setAppVersion runs it is null and
    * is sent as null.
    */
   private String appVersion;
   /**
    * Sent as is under licenseType in the general details, and is null until setLicenseType runs.
    */
   private String licenseType;
   /**
    * Source of the MongoDB connection registry counted by createGeneralDetails. If it is not set
    * before that call, the call fails with a NullPointerException.
    */
   private ConnectionManager connectionManager;
   /**
    * Source of the SQL connection registry counted by createGeneralDetails; it has the same
    * must-be-set-first rule as connectionManager.
    */
   private SqlConnectionHandler sqlConnectionHandler;

   /**
    * Maps a document count to a fixed, decade-wide range label so that exact sizes are not sent.
    * The rows are half-open [low, high): 999 gives "<1000", 1000 gives "1000-10000", and 999999999
    * gives "100000000-1000000000". Negative counts also land in "<1000".
    */
   private static String getBucket(long numDocuments) {
      long[][] ranges = new long[][]{
         {0L, 1000L},
         {1000L, 10000L},
         {10000L, 100000L},
         {100000L, 1000000L},
         {1000000L, 10000000L},
         {10000000L, 100000000L},
         {100000000L, 1000000000L}
      };
      //the range starting at zero is reported as "<right boundary>" (<1000)
      for(int i = 0; i < ranges.length; ++i) {
         if (ranges[i][0] == 0L && numDocuments < ranges[i][1]) {
            return "<" + ranges[i][1];
         }

         // For every other row the lower bound is inclusive and the upper bound exclusive, so a
         // boundary value such as 10000 falls in the row that starts at it, "10000-100000".
         if (numDocuments >= ranges[i][0] && numDocuments < ranges[i][1]) {
            return ranges[i][0] + "-" + ranges[i][1];
         }
      }
      // Reached only for counts of at least the last upper bound, so 1000000000 and above give
      // ">1000000000".
      return ">"+ranges[ranges.length-1][1];
   }

   /**
    * Runs lsb_release -a and joins its output lines, ending each with a newline. If reading the
    * process fails or the wait is interrupted, the failure is logged at debug level and an empty
    * string is returned, so the caller gets text rather than an exception.
    */
   private static String getLinuxDistroInfo() {
      StringBuilder sb = new StringBuilder();
      List<String> command = List.of("lsb_release", "-a");

      try {
         ProcessUtil.readOutputLines(command).forEach((line) -> sb.append(line).append('\n'));
      } catch (InterruptedException | IOException e) {
         Logger.debug(e, "Error whilst attempting to read distro info.");
      }

      return sb.toString();
   }

   /**
    * Registers a receiver for all later events; the lock on the list guards registrations made
    * from several threads.
    */
   public void addListener(TelemetryListener listener) {
      synchronized(this.listeners) {
         this.listeners.add(listener);
      }
   }

   public void setAppVersion(String appVersion) {
      this.appVersion = appVersion;
   }

   public void setLicenseType(String licenseType) {
      this.licenseType = licenseType;
   }

   /**
    * The manager is stored, not copied, and its registry is read afresh each time general details
    * are built, so later changes to the registry show up in the next snapshot.
    */
   public void setConnectionManager(ConnectionManager connectionManager) {
      this.connectionManager = connectionManager;
   }

   /**
    * The handler is stored, not copied, and its registry is read afresh for the SQL counts in
    * createGeneralDetails.
    */
   public void setSQLConnectionManager(SqlConnectionHandler SQLConnectionHandler) {
      this.sqlConnectionHandler = SQLConnectionHandler;
   }

   /**
    * Shorthand for events that carry no details; listeners receive null as the details argument.
    */
   private void log(TelemetryEvent telemetryEvent) {
      this.log(telemetryEvent, null);
   }

   /**
    * Delivery is synchronous on the calling thread: each listener's receive runs in turn. An
    * exception from one listener propagates to the caller and the listeners after it are skipped.
    * With no listeners registered the event is simply dropped.
    */
   private void log(TelemetryEvent telemetryEvent, Document details) {
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         TelemetryListener listener = (TelemetryListener)iterator.next();
         listener.receive(telemetryEvent, details);
      }

   }

   /**
    * Builds the details shared by the MongoDB connect, failure and disconnect events. These are
    * type and cloudDB, whether the connection has a non-null sharedWith, the optional mode and
    * success, the proxy kind, and the auth mechanism name. A null mode or success leaves that key
    * out instead of sending null.
    */
   private Document createConnectionDetails(Connection2 connection, ConnectionOrigin mode, Boolean success) {
      Document details = new Document();
      this.createConnectionTypeDetails(connection, details);
      details.append("shared", connection.getSharing().getSharedWith() != null);
      if (mode != null) {
         details.append("mode", mode.toString());
      }

      if (success != null) {
         details.append("success", success);
      }

      createConnectionProxyDetails(connection, details);
      details.append("authMode", connection.getAuthMechanism().getName());
      return details;
   }

   /**
    * Classifies a connection by its first host and its alternative hosts. A local host is checked
    * first and gives type local. Otherwise a known cloud or hosting suffix gives network plus a
    * cloudDB key, and anything else gives other with no cloudDB key. Example:
    * cluster0.example.mongodb.net gives network with cloudDB atlas, while db.example.org gives
    * other.
    */
   private void createConnectionTypeDetails(Connection2 connection, Document details) {
      String connectionType = "other";
      if (this.isLocalConnection(connection)) {
         connectionType = "local";
      } else if (this.isNetworkConnection(connection)) {
         connectionType = "network";
         // The cloud checks are repeated inside the network branch because isNetworkConnection
         // also accepts hosts on its generic provider list. Such hosts, for example one ending in
         // .scalegrid.io, fall through to cloudDB other.
         if (this.isAtlasConnection(connection)) {
            details.append("cloudDB", "atlas");
         } else if (this.isDocumentDBConnection(connection)) {
            details.append("cloudDB", "documentdb");
         } else if (this.isCosmosDBConnection(connection)) {
            details.append("cloudDB", "cosmosdb");
         } else {
            details.append("cloudDB", "other");
         }
      }

      details.append("type", connectionType);
   }

   /**
    * Adds a proxy key only for SOCKS or HTTP proxies; any other proxy type, such as direct, leaves
    * the key absent.
    */
   private static void createConnectionProxyDetails(Connection2 connection, Document details) {
      Proxy proxy = connection.getProxy();
      if (proxy.type() == Type.SOCKS) {
         details.append("proxy", "socks");
      } else if (proxy.type() == Type.HTTP) {
         details.append("proxy", "http");
      }

   }

   /**
    * SQL variant: a connection is only local or network, because any non-local host counts as
    * network and there is no cloud detection. It carries the shared and proxy keys but no mode,
    * success or authMode.
    */
   private  Document  createConnectionDetails(SqlConnection connection) {
      Document details = new Document();
      String connectionType;
      if (this.isLocalConnection(connection)) {
         connectionType = "local";
      } else {
         connectionType = "network";
      }

      details.append("type", connectionType);
      details.append("shared", connection.getSharing().getSharedWith() != null);
      Proxy proxy = connection.getProxy();
      if (proxy.type() == Type.SOCKS) {
         details.append("proxy", "socks");
      } else if (proxy.type() == Type.HTTP) {
         details.append("proxy", "http");
      }

      return details;
   }

   /**
    * Sends CONNECTED with the full MongoDB connection details; a null mode or success is omitted
    * from them.
    */
   public void logConnected(Connection2 connection, ConnectionOrigin mode, Boolean success) {
      Document details = this.createConnectionDetails(connection, mode, success);
      this.log(TelemetryEvent.CONNECTED, details);
   }

   /**
    * The exception is optional. With null, only the connection details are sent; otherwise its
    * message is added under message.
    */
   public void logFailedConnection(ConnectionException e, Connection2 connection) {
      Document details = this.createConnectionDetails(connection, null, null);
      if (e != null) {
         details.append("message", e.getMessage());
      }

      this.log(TelemetryEvent.CONNECTION_FAILED, details);
   }

   /**
    * SQL overload, sent as SQL_CONNECTED with the shorter SQL details.
    */
   public void logConnected(SqlConnection connection) {
      Document details = this.createConnectionDetails(connection);
      this.log(TelemetryEvent.SQL_CONNECTED, details);
   }

   /**
    * The server version string is sent exactly as passed.
    */
   public void logConnectedVersion(String version) {
      Document details = (new Document()).append("version", version);
      this.log(TelemetryEvent.CONNECTED_VERSION, details);
   }

   public void logSQLConnectedVersion(String version) {
      Document details = (new Document()).append("version", version);
      this.log(TelemetryEvent.SQL_CONNECTED_VERSION, details);
   }

   /**
    * The domain, API URL and response text are sent as given, with no hashing or trimming.
    */
   public void logObtainAccessTokenFailed(String requestDomain, String lmApiUrl, String response) {
      Document details = (new Document()).append("domain", requestDomain).append("lmApiUrl", lmApiUrl).append("response", response);
      this.log(TelemetryEvent.OBTAIN_ACCESS_TOKEN_FAILED, details);
   }

   /**
    * Uses the same details as a connect event, without mode or success.
    */
   public void logDisconnected(Connection2 connection) {
      Document details = this.createConnectionDetails(connection, null, null);
      this.log(TelemetryEvent.DISCONNECTED, details);
   }

   /**
    * SQL disconnects use the SQL details and their own event, SQL_DISCONNECTED.
    */
   public void logDisconnected(SqlConnection connection) {
      Document details = this.createConnectionDetails(connection);
      this.log(TelemetryEvent.SQL_DISCONNECTED, details);
   }

   public void logOpenedConnectionFromMyConnectionResources() {
      this.log(TelemetryEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES);
   }

   public void logOpenedConnectionFromConnectionManagerList() {
      this.log(TelemetryEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST);
   }

   public void logOpenedConnectionFromToolbarDropDown() {
      this.log(TelemetryEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN);
   }

   public void logOpenedConnectionFromQuickstartPage() {
      this.log(TelemetryEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE);
   }

   public void logOpenedMongoAtlasLinkFromQuickstartPage() {
      this.log(TelemetryEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART);
   }

   /**
    * This overload records where the view was opened from, passed through
    * NumberFormatter.toSafeString. The no-argument overload below sends the same event with no
    * details.
    */
   public void logOpenedCollectionView(String source) {
      this.log(TelemetryEvent.OPENED_COLLECTION_VIEW, new Document("registeredFrom", NumberFormatter.toSafeString(source)));
   }

   public void logColorCodeConnection() {
      this.log(TelemetryEvent.COLOR_CODE_CONNECTION);
   }

   /**
    * Sends OPENED_COLLECTION_VIEW with null details, which listeners must accept.
    */
   public void logOpenedCollectionView() {
      this.log(TelemetryEvent.OPENED_COLLECTION_VIEW);
   }

   public void logOpenedCollectionViewCustomPageSize() {
      this.log(TelemetryEvent.OPENED_COLLECTION_VIEW_CUSTOM_PAGE_SIZE);
   }

   public void logOpenedViewView() {
      this.log(TelemetryEvent.OPENED_VIEW_VIEW);
   }

   public void logOpenedReferenceView() {
      this.log(TelemetryEvent.OPENED_REFERENCE_VIEW);
   }

   /**
    * Each flag records whether that part of the find was present. collectionViewType is sent under
    * viewType and isCollectionView under isView.
    */
   public void logExecutedFindQueryInCollectionView(boolean includesQueryDoc, boolean includesProjectionDoc, boolean includesSortDoc, boolean includesSkip, boolean includesLimit, boolean usingQueryBuilder, String collectionViewType, boolean isCollectionView, boolean usingDiskUse, boolean usingCollation) {
      Document details = new Document().append("isQuery", includesQueryDoc).append("isProjection", includesProjectionDoc).append("isSort", includesSortDoc).append("isSkip", includesSkip).append("isLimit", includesLimit).append("isQueryBuilder", usingQueryBuilder).append("viewType", collectionViewType).append("isView", isCollectionView).append("allowDiskUse", usingDiskUse).append("isCollation", usingCollation);
      this.log(TelemetryEvent.EXECUTED_FIND_QUERY_IN_COLLECTION_VIEW, details);
   }

   public void logCopyAndPasteItemBetweenConnections() {
      this.log(TelemetryEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS);
   }

   public void logOpenedIndexTab() {
      this.log(TelemetryEvent.OPENED_INDEX_TAB);
   }

   public void logOpenedIntelliShell(String source) {
      this.log(TelemetryEvent.OPENED_INTELLISHELL, new Document("registeredFrom", NumberFormatter.toSafeString(source)));
   }

   /**
    * Sends only a 32-bit hash of the file text, never the text itself, and null contents send
    * nothing. Equal texts give equal hashes, so repeated opens of one file can be matched.
    */
   public void logOpenedFileInIntelliShell(String contents) {
      if (contents == null) {
         return;
      }

      Document details = (new Document("hash", this.hash(contents)));
      this.log(TelemetryEvent.OPENED_FILE_IN_INTELLISHELL, details);
   }

   public void logEnabledQueryAssist() {
      this.log(TelemetryEvent.ENABLED_QUERY_ASSIST);
   }

   public void logDisabledQueryAssist() {
      this.log(TelemetryEvent.DISABLED_QUERY_ASSIST);
   }

   /**
    * Both strings are sent as given, under the same key names.
    */
   public void logExecutedQueryInIntelliShell(String executionStyle, String viewType) {
      Document details = new Document().append("executionStyle", executionStyle).append("viewType", viewType);
      this.log(TelemetryEvent.EXECUTED_QUERY_IN_INTELLISHELL, details);
   }

   public void logOpenedSqlTab(String source) {
      this.log(TelemetryEvent.OPENED_SQL_TAB, new Document("registeredFrom", NumberFormatter.toSafeString(source)));
   }

   /**
    * Same pattern as the IntelliShell file event: null contents send nothing, and otherwise only
    * the hash is sent.
    */
   public void logOpenedFileInSqlTab(String contents) {
      if (contents == null) {
         return;
      }

      Document details = (new Document("hash", this.hash(contents)));
      this.log(TelemetryEvent.OPENED_FILE_IN_SQL_TAB, details);
   }

   /**
    * activeEditor is reported under the key activeTab.
    */
   public void logExecutedQueryInSqlTab(String activeEditor, String viewType, String querySource) {
      Document details = new Document()
              .append("activeTab", activeEditor)
              .append("viewType", viewType)
              .append("querySource", querySource);
      this.log(TelemetryEvent.EXECUTED_QUERY_IN_SQL_TAB, details);
   }

   public void logOpenedAggregationScreen(String source) {
      this.log(TelemetryEvent.OPENED_AGGREGATION_SCREEN, new Document("registeredFrom", NumberFormatter.toSafeString(source)));
   }

   /**
    * Null contents send nothing; otherwise only the text's hash goes out, under
    * OPENED_FILE_IN_AGGREGATION_SCREEN.
    */
   public void logOpenedFileInAggregationScreen(String contents) {
      if (contents == null) {
         return;
      }

      Document details = (new Document("hash", this.hash(contents)));
      this.log(TelemetryEvent.OPENED_FILE_IN_AGGREGATION_SCREEN, details);
   }

   /**
    * usingDiskUse is reported under isRetainResults, as it is in the stage and map-reduce events.
    */
   public void logExecutedEntirePipelineInAggregationScreen(int numStages, boolean usingDiskUse, String viewType, boolean isCollectionView) {
      Document details = new Document().append("numStages", numStages).append("isRetainResults", usingDiskUse).append("viewType", viewType).append("isView", isCollectionView);
      this.log(TelemetryEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, details);
   }

   /**
    * Sends the stage index together with the pipeline length, for example stageNum 2 with
    * numStages 5, plus the same disk-use, view-type and view flags as the full run.
    */
   public void logExecutedInputToStageInAggregationScreen(int stageNum, int numStages, boolean usingDiskUse, String viewType, boolean isCollectionView) {
      Document details = new Document().append("stageNum", stageNum).append("numStages", numStages).append("isRetainResults", usingDiskUse).append("viewType", viewType).append("isView", isCollectionView);
      this.log(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, details);
   }

   public void logExecutedOutputFromStageInAggregationScreen(int stageNum, int numStages, boolean usingDiskUse, String viewType, boolean isCollectionView) {
      Document details = new Document().append("stageNum", stageNum).append("numStages", numStages).append("isRetainResults", usingDiskUse).append("viewType", viewType).append("isView", isCollectionView);
      this.log(TelemetryEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, details);
   }

   public void logOpenedSearchTab() {
      this.log(TelemetryEvent.OPENED_SEARCH_TAB);
   }

   public void logOpenedCreateView() {
      this.log(TelemetryEvent.OPENED_CREATE_VIEW);
   }

   public void logOpenedEditView() {
      this.log(TelemetryEvent.OPENED_EDIT_VIEW);
   }

   public void logOpenedMapReduceScreen() {
      this.log(TelemetryEvent.OPENED_MAP_REDUCE_SCREEN);
   }

   /**
    * Null contents send nothing; otherwise only the hash of the map-reduce file text is sent.
    */
   public void logOpenedFileInMapReduceScreen(String contents) {
      if (contents == null) {
         return;
      }

      Document details = (new Document("hash", this.hash(contents)));
      this.log(TelemetryEvent.OPENED_FILE_IN_MAP_REDUCE_SCREEN, details);
   }

   /**
    * The active tab name is sent as given under activeTab.
    */
   public void logOpenedVisualQueryBuilder(String activeTab) {
      Document details = new Document().append("activeTab", activeTab);
      this.log(TelemetryEvent.OPENED_VQB, details);
   }

   public void logExecutedVisualQueryBuilder(String activeTab) {
      Document details = new Document().append("activeTab", activeTab);
      this.log(TelemetryEvent.EXECUTED_VQB, details);
   }

   public void logExecutedFullJobInMapReduceScreen(boolean usingDiskUse, String viewType) {
      Document details = new Document().append("isRetainResults", usingDiskUse).append("viewType", viewType);
      this.log(TelemetryEvent.EXECUTED_FULL_JOB_IN_MAP_REDUCE_SCREEN, details);
   }

   /**
    * stage is a free-form name sent as given, unlike the numeric stage index used by the
    * aggregation events.
    */
   public void logExecutedInputToStageInMapReduceScreen(String stage, boolean usingDiskUse, String viewType) {
      Document details = new Document().append("stage", stage).append("isRetainResults", usingDiskUse).append("viewType", viewType);
      this.log(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_MAP_REDUCE_SCREEN, details);
   }

   public void logExecutedOutputFromStageInMapReduceScreen(String stage, boolean usingDiskUse, String viewType) {
      Document details = new Document().append("stage", stage).append("isRetainResults", usingDiskUse).append("viewType", viewType);
      this.log(TelemetryEvent.EXECUTED_OUTPUT_TO_STAGE_IN_MAP_REDUCE_SCREEN, details);
   }

   /**
    * Both view types go through NumberFormatter.toSafeString before being sent under from and to.
    */
   public void logSwitchedViewType(ViewType oldViewType, ViewType newViewType) {
      Document details = (new Document()).append("from", NumberFormatter.toSafeString(oldViewType)).append("to", NumberFormatter.toSafeString(newViewType));
      this.log(TelemetryEvent.SWITCHED_VIEW_TYPE, details);
   }

   public void logOpenedStoredJsManager() {
      this.log(TelemetryEvent.OPENED_STORED_JS_MANAGER);
   }

   public void logOpenedSqlImportTab() {
      this.log(TelemetryEvent.OPENED_SQL_IMPORT_TAB);
   }

   public void logOpenedMigrationFromSqlTab() {
      this.log(TelemetryEvent.OPENED_MIGRATION_FROM_SQL_TAB);
   }

   public void logOpenedMigrationToSqlTab() {
      this.log(TelemetryEvent.OPENED_MIGRATION_TO_SQL_TAB);
   }

   public void logHackoladeSqlMigrationFileAdded() {
      this.log(TelemetryEvent.HACKOLADE_SQL_MIGRATION_FILE_ADDED);
   }

   public void logHackoladeSqlMigrationStarted() {
      this.log(TelemetryEvent.HACKOLADE_SQL_MIGRATION_STARTED);
   }

   public void logOpenedUsersTab() {
      this.log(TelemetryEvent.OPENED_USERS_TAB);
   }

   public void logOpenedRolesTab() {
      this.log(TelemetryEvent.OPENED_ROLES_TAB);
   }

   public void logOpenedGridFsTab() {
      this.log(TelemetryEvent.OPENED_GRIDFS_TAB);
   }

   public void logOpenedDataCompareAndSync() {
      this.log(TelemetryEvent.OPENED_DATA_COMPARE_AND_SYNC);
   }

   /**
    * Builds one sub-document per comparison, in the order the session returns them, and sends the
    * list under comparisons. A session with no comparisons sends an empty list.
    */
   public void logRanComparisonInDataCompareAndSync(DataCompareSession session) {
      List comparatorDetails = new ArrayList();
      Iterator iterator = session.getComparisons().iterator();

      while(iterator.hasNext()) {
         ComparisonConfig comparison = (ComparisonConfig)iterator.next();
         // matchOn is ID when isMatchOnId is true and SELECTED_FIELDS otherwise. numSelectedFields
         // counts the effective match fields in either case.
         String matchOn = comparison.isMatchOnId() ? "ID" : "SELECTED_FIELDS";
         int numSelectedFields = comparison.getEffectiveMatchFields().size();
         String compare = comparison.getCompareMode().toString();
         int numSpecifiedFields = comparison.getComparisonFields().size();
         int numIgnoredFields = comparison.getIgnoredFields().size();
         int batchSize = comparison.getBatchSize();
         // A filter counts as present only when NumberFormatter.isBlank reports it as not blank.
         boolean isSourceFilter = !NumberFormatter.isBlank(comparison.getSourceConfig().getFilterQuery());
         boolean isTargetFilter = !NumberFormatter.isBlank(comparison.getTargetConfig().getFilterQuery());
         // Objects.equals treats two null filters as equal, so isSameFilter is also true when
         // neither side has a filter.
         boolean isSameFilter = Objects.equals(comparison.getSourceConfig().getFilterQuery(), comparison.getTargetConfig().getFilterQuery());
         Document comparatorDetail = new Document()
                 .append("matchOn", matchOn)
                 .append("numSelectedFields", numSelectedFields)
                 .append("compare", compare)
                 .append("numSpecifiedFields", numSpecifiedFields)
                 .append("numIgnoredFields", numIgnoredFields)
                 .append("batchSize", batchSize)
                 .append("isSourceFilter", isSourceFilter)
                 .append("isTargetFilter", isTargetFilter)
                 .append("isSameFilter", isSameFilter)
                 .append("treatNumbersEqually", comparison.isNumbersEqual());
         comparatorDetails.add(comparatorDetail);
      }

      Document details = new Document("comparisons", comparatorDetails);
      this.log(TelemetryEvent.RAN_COMPARISON_IN_DATA_COMPARE_AND_SYNC, details);
   }

   public void logOpenedSchemaExplorer() {
      this.log(TelemetryEvent.OPENED_SCHEMA_EXPLORER);
   }

   /**
    * usingQueryBuilder is sent as isQuery, and omitArrayElements as isOmitArrayElements.
    */
   public void logRanAnalysisInSchemaExplorer(String analyze, int analyzeN, boolean omitArrayElements, boolean usingQueryBuilder, boolean usingSort) {
      Document details = new Document()
              .append("analyze", analyze)
              .append("analyzeN", analyzeN)
              .append("isOmitArrayElements", omitArrayElements)
              .append("isQuery", usingQueryBuilder)
              .append("isSort", usingSort);
      this.log(TelemetryEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, details);
   }

   /**
    * sqlFormat is always N/A here, while the SQL migration events send a real format name under
    * the same key.
    */
   public void logExecutedImport(String fileExtension, boolean clipboard) {
      Document details = new Document()
              .append("sourceFormat", fileExtension)
              .append("isFromClipboard", clipboard)
              .append("sqlFormat", "N/A");
      this.log(TelemetryEvent.EXECUTED_IMPORT, details);
   }

   /**
    * Sends the enum constant's name, so renaming a SqlFormat constant changes the value reported.
    */
   public void logExecutedMigrationFromSql(SqlFormat sqlFormat) {
      Document details = new Document().append("sqlFormat", sqlFormat.name());
      this.log(TelemetryEvent.EXECUTED_MIGRATION_FROM_SQL, details);
   }

   /**
    * units and incrementalUnits use the same key names as the export execution details.
    */
   public void logExecutedMigrationToSql(SqlFormat sqlFormat, int units, int incrementalUnits) {
      Document details = new Document()
              .append("sqlFormat", sqlFormat.name())
              .append("numberOfExportUnits", units)
              .append("numberOfIncrementalUnits", incrementalUnits);
      this.log(TelemetryEvent.EXECUTED_MIGRATION_TO_SQL, details);
   }

   public void logExecutedReschema(int units) {
      Document details = new Document().append("numUnits", units);
      this.log(TelemetryEvent.EXECUTED_RESCHEMA, details);
   }

   /**
    * The details come from createExportTelemetryDetails; sources must be non-null because it
    * streams over them.
    */
   public void logOpenExportTab(List<DataSource> sources, ExportFormat format, String origin) {
      Document details = this.createExportTelemetryDetails(sources, format, origin);
      this.log(TelemetryEvent.OPENED_EXPORT_TAB, details);
   }

   /**
    * Each source contributes its describe text, in list order. The format is sent as its enum name
    * and origin as given.
    */
   private Document createExportTelemetryDetails(List<DataSource> sources, ExportFormat format, String origin) {
      List<String> descriptions = sources.stream().map(DataSource::describe).toList();
      Document details = new Document("format", format.name())
              .append("exportSources", descriptions).append("origin", origin);
      return details;
   }

   public void logExecutedExport(ExportJob job, List exportDetails) {
      Document details = this.createExportExecutionDetails(job, exportDetails);
      this.log(TelemetryEvent.EXECUTED_EXPORT, details);
   }

   /**
    * Counts the units that pass ExportUnitFilter.isIncremental. Five units, two of them
    * incremental, give numberOfExportUnits 5 and numberOfIncrementalUnits 2. exportDetails is
    * embedded unchanged.
    */
   private Document createExportExecutionDetails(ExportJob job, List exportDetails) {
      int incrementalUnits = (int)job.getUnits().stream().filter(ExportUnitFilter::isIncremental).count();
      Document details = (new Document()).append("numberOfExportUnits", job.getUnits().size()).append("numberOfIncrementalUnits", incrementalUnits).append("exportDetails", exportDetails);
      return details;
   }

   /**
    * Hashes the namespace name of the database's parent and pairs it with the given count, so no
    * name is sent in clear.
    */
   private Document createDatabaseCountDetails(MongoDatabase2 database, int count) {
      Document details = new Document().append("hash", this.hash(database.getParent().getNamespace().getName().toString())).append("count", count);
      return details;
   }

   public void logDatabaseCount(MongoDatabase2 database, int count) {
      Document details = this.createDatabaseCountDetails(database, count);
      this.log(TelemetryEvent.DATABASE_COUNT, details);
   }

   /**
    * Hashes the parent namespace name, a dot and the collection name, for example shop.orders, so
    * the same collection always yields the same number without its name being sent.
    */
   private Document createCollectionCountDetails(MongoCollection2 collection, int count) {
      Document details = new Document()
              .append("hash", this.hash(collection.getParent().getNamespace().getName() + "." + collection.getName()))
              .append("count", count);
      return details;
   }

   public void logCollectionCount(MongoCollection2 collection, int count) {
      Document details = this.createCollectionCountDetails(collection, count);
      this.log(TelemetryEvent.COLLECTION_COUNT, details);
   }

   /**
    * Callers must pass a key built the way logDocumentCount builds it,
    * database.connectionId.collection; a string in any other format never matches.
    */
   public boolean isCollectionDataAlreadySent(String collectionRef) {
      return this.collectionDataSendPerSession.contains(collectionRef);
   }

   /**
    * Sends only the bucket label, never the key: 2500 documents give "1000-10000". This method
    * does not check the set itself, so calling it twice sends twice. The key is recorded after
    * sending, and callers that check isCollectionDataAlreadySent first report each collection
    * once.
    */
   public void logDocumentCount(CollectionRef collectionRef, int count) {
      String collectionRefKey = collectionRef.getDatabase().getName() + "." + collectionRef.getConnectionId() + "." + collectionRef.getName();
      Document details = new Document().append("countRange", getBucket((long) count));
      this.log(TelemetryEvent.DOCUMENT_COUNT, details);
      this.collectionDataSendPerSession.add(collectionRefKey);
   }

   public void logInlineEditStarted() {
      this.log(TelemetryEvent.INLINE_EDIT_STARTED);
   }

   /**
    * The key "current language" contains a space and is sent as written, so anything reading it
    * must use that exact key.
    */
   public void logOpenedQueryCodeTab(String activeEditor, String currentLanguage) {
      Document details = new Document()
              .append("parentTab", activeEditor)
              .append("current language", currentLanguage);
      this.log(TelemetryEvent.OPEN_QUERY_CODE_SUBTAB, details);
   }

   /**
    * The tab and both language names are sent as given under parentTab, from and to.
    */
   public void logQueryCodeSwitchComboLanguage(String activeEditor, String from, String to) {
      Document details = new Document()
              .append("parentTab", activeEditor)
              .append("from", from)
              .append("to", to);
      this.log(TelemetryEvent.QUERY_CODE_SWITCHED_LANGUAGE_DETAILS, details);
   }

   public void logClickOnToolbarIcon(String toolbarIconId) {
      Document details = new Document()
              .append("toolIconId", toolbarIconId);
      this.log(TelemetryEvent.TOOLBAR_ICON_CLICK, details);
   }

   public void logOpenedCurrentOps() {
      this.log(TelemetryEvent.OPENED_CURRENT_OPS);
   }

   /**
    * With a null exception an empty details document is sent, not null. Otherwise the server error
    * code and message are added.
    */
   public void logFailedReadingCurrentOps(MongoException ex) {
      Document details = new Document();
      if (ex != null) {
         details.append("code", ex.getCode()).append("message", ex.getMessage());
      }

      this.log(TelemetryEvent.FAILED_READING_CURRENT_OPS, details);
   }

   /**
    * The action and result strings are sent under action and result, as given.
    */
   public void logNonCommercialRestrictionsOnConnectionsDialogShown(String source, String resultTriggered) {
      Document details = new Document()
              .append("action", source)
              .append("result", resultTriggered);
      this.log(TelemetryEvent.NON_COMMERCIAL_RESTRICTIONS_ON_CONNECTIONS_DIALOG_SHOWN, details);
   }

   public void logNonCommercialRestrictionsOnSelectConnectionsWizardAction(String source) {
      Document details = new Document()
              .append("action", source);
      this.log(TelemetryEvent.NON_COMMERCIAL_RESTRICTIONS_ON_SELECT_CONNECTIONS_WIZARD_ACTION, details);
   }

   /**
    * Both version strings and the exit code are sent as given.
    */
   public void logUpdateDownload(String updatingFrom, String updatingTo, int exitCode) {
      Document details = new Document()
              .append("updatingFromVersion", updatingFrom)
              .append("updatingToVersion", updatingTo)
              .append("exitCode", exitCode);
      this.log(TelemetryEvent.UPDATE_DOWNLOAD, details);
   }

   /**
    * The old and new view types are plain strings here and are not passed through toSafeString.
    */
   public void logChangedDefaultCollectionView(String oldViewType, String newViewType) {
      Document details = new Document()
              .append("previousViewType", oldViewType)
              .append("newViewType", newViewType);
      this.log(TelemetryEvent.DEFAULT_COLLECTION_VIEW_CHANGED, details);
   }

   /**
    * The verbosity is sent as its toString text, as it is for the executed event below.
    */
   public void logExplainFailed(ExplainVerbosity verbosity) {
      Document details = (new Document()).append("verbosity", verbosity.toString());
      this.log(TelemetryEvent.EXPLAIN_FAILED, details);
   }

   public void logExplainExecuted(ExplainVerbosity verbosity) {
      Document details = (new Document()).append("verbosity", verbosity.toString());
      this.log(TelemetryEvent.EXPLAIN_EXECUTED, details);
   }

   /**
    * isNew is sent under isNewTarget.
    */
   public void logReschemaAddedTarget(boolean isNew) {
      Document details = (new Document()).append("isNewTarget", isNew);
      this.log(TelemetryEvent.RESCHEMA_ADDED_TARGET, details);
   }

   /**
    * launch is "scheduled" when isScheduled is true and "manual" otherwise; type is whatever the
    * task returns.
    */
   public void logTaskExecuted(ScheduledTask task, boolean isScheduled) {
      Document details = new Document()
              .append("type", task.getType())
              .append("launch", isScheduled ? "scheduled" : "manual");
      this.log(TelemetryEvent.TASK_EXECUTED, details);
   }

   /**
    * The type list and schedule map are embedded in the document as given.
    */
   public void logTaskScheduled(List type, Map scheduledDetails) {
      Document details = new Document()
              .append("type", type)
              .append("schedule", scheduledDetails);
      this.log(TelemetryEvent.TASK_SCHEDULED, details);
   }

   public void logTaskSchedulerOpened(List type) {
      Document details = new Document()
              .append("type", type);
      this.log(TelemetryEvent.OPENED_TASK_SCHEDULER, details);
   }

   /**
    * The whole map is sent under the key type.
    */
   public void logTasksCloned(Map taskDetails) {
      Document details = new Document()
              .append("type", taskDetails);
      this.log(TelemetryEvent.TASKS_CLONED, details);
   }

   public void logDataMaskingOpened() {
      this.log(TelemetryEvent.OPENED_DATA_MASKING_TAB);
   }

   public void logIntelliShellScriptTabOpened() {
      this.log(TelemetryEvent.OPENED_INTELLISHELL_SCRIPT_TAB);
   }

   /**
    * The details come wholly from DataMaskingTelemetry.buildDetails.
    */
   public void logDataMaskingExecuted(List units) {
      Document details = DataMaskingTelemetry.buildDetails(units);
      this.log(TelemetryEvent.EXECUTED_DATA_MASKING, details);
   }

   /**
    * The same details go to one of two events: RUN_ALL_TASK_UNITS when runAll is true, and
    * RUN_SELECTED_UNITS otherwise.
    */
   public void logRunTaskUnits(String parentTab, String taskType, boolean runAll) {
      Document details = new Document()
              .append("taskTab", parentTab)
              .append("runType", taskType);
      if (runAll) {
         this.log(TelemetryEvent.RUN_ALL_TASK_UNITS, details);
      } else {
         this.log(TelemetryEvent.RUN_SELECTED_UNITS, details);
      }
   }

   /**
    * The unit UUID is sent in its string form beside the command description built by
    * DataMaskingTelemetry.
    */
   public void logDataMaskingCmdExecuted(UUID id, DataMaskingCommand dataMaskingCommand) {
      Document details = new Document();
      details.put("unitID", id.toString());
      details.put("executed_command", DataMaskingTelemetry.buildCommandDetails(dataMaskingCommand));
      this.log(TelemetryEvent.EXECUTED_DATA_MASKING_COMMAND, details);
   }


   /**
    * The banner text and key are sent as given; the dismissed event below uses the same two keys.
    */
   public void logInAppBannerShown(String id, String text) {
      Document details = new Document("bannerText", text).append("notificationKey", id);
      this.log(TelemetryEvent.INAPP_BANNER_SHOWN, details);
   }

   public void logInAppBannerDismissed(String id, String text) {
      Document details = new Document("bannerText", text).append("notificationKey", id);
      this.log(TelemetryEvent.INAPP_BANNER_DISMISS_CLICKED, details);
   }

   /**
    * Sends the label of the clicked link rather than the banner text.
    */
   public void logInAppBannerLinkClicked(String id, String linkLabel) {
      Document details = new Document("linkClicked", linkLabel).append("notificationKey", id);
      this.log(TelemetryEvent.INAPP_BANNER_LINK_CLICKED, details);
   }

   /**
    * Runs the action first and logs BOOKMARK_ADDED only when it returns true, then returns that
    * same result so callers can wrap the save in this call. The supplier must yield a Boolean; a
    * null result fails on unboxing.
    */
   public boolean logBookmarkAdded(BookmarkTab tab, BookmarkContext context, Supplier action) {
      boolean shouldLog = (Boolean)action.get();
      if (shouldLog) {
         this.logBookmarkEvent(tab, context, TelemetryEvent.BOOKMARK_ADDED);
      }

      return shouldLog;
   }

   public void logBookmarkAdded(BookmarkTab tab, BookmarkContext context) {
      this.logBookmarkEvent(tab, context, TelemetryEvent.BOOKMARK_ADDED);
   }

   /**
    * Logs the editor opening at once; the edit is logged later, when the future completes with a
    * saved state. A future that completes exceptionally or with an unsaved state sends nothing
    * more. The callback runs on the thread that completes the future, or at once if it has already
    * completed.
    */
   public void logEditBookmarkOpenedAndBookmarkEdited(BookmarkTab tab, BookmarkContext context, CompletableFuture saveState) {
      this.logEditBookmarkOpened(tab, context);
      saveState.thenAccept((Consumer<BookmarkSaveState>) (state) -> {
         if (state.isSaved()) {
            // INSTANCE is the same object as this, because the enum has one constant.
            INSTANCE.logBookmarkEdited(tab, context, state);
         }

      });
   }

   public void logEditBookmarkOpened(BookmarkTab tab, BookmarkContext context) {
      this.logBookmarkEvent(tab, context, TelemetryEvent.OPEN_EDIT_BOOKMARK);
   }

   public void logBookmarkEdited(BookmarkTab tab, BookmarkContext context, BookmarkSaveState saveState) {
      this.logBookmarkEvent(tab, context, TelemetryEvent.BOOKMARK_EDITED, saveState);
   }

   private void logBookmarkEvent(BookmarkTab tab, BookmarkContext context, TelemetryEvent event) {
      this.logBookmarkEvent(tab, context, event, null);
   }

   /**
    * A null tab or context sends nothing. isBookmarkChanged is added only when a save state is
    * given, and it is true only for BOOKMARK_SAVED_AND_CHANGED.
    */
   private void logBookmarkEvent(BookmarkTab tab, BookmarkContext context, TelemetryEvent event, BookmarkSaveState saveState) {
      if (tab != null && context != null) {
         Document details = (new Document("parentTab", tab.getTabName())).append("registeredFrom", context.getLocation()).append("method", context.getMethod());
         if (saveState != null) {
            details.append("isBookmarkChanged", saveState == BookmarkSaveState.BOOKMARK_SAVED_AND_CHANGED);
         }

         this.log(event, details);
      }
   }

   /**
    * Caps each slide time at 99999 by writing into the caller's array itself, then sends the array
    * as its Arrays.toString text: [120000, 4500] becomes "[99999, 4500]". A null array sends
    * nothing, and an empty one sends "[]".
    */
   public void logFeatureTourUsage(FeatureTour featureTour, long[] timeSpentOnSlides) {
      if (timeSpentOnSlides == null) {
         return;
      }

      for(int i = 0; i < timeSpentOnSlides.length; ++i) {
         if (timeSpentOnSlides[i] > 99999L) {
            timeSpentOnSlides[i] = 99999L;
         }
      }

      Document details = (new Document("tourId", featureTour.toString())).append("stepsTimes", Arrays.toString(timeSpentOnSlides));
      this.log(TelemetryEvent.FEATURE_TOUR_SHOWN, details);
   }

   /**
    * A null tab or origin sends nothing, as in logBookmarkEvent.
    */
   public void logBookmarkApplied(BookmarkTab tab, BookmarkOrigin origin) {
      if (tab != null && origin != null) {
         Document details = (new Document("parentTab", tab.getTabName())).append("registeredFrom", origin.getLocation()).append("method", origin.getMethod());
         this.log(TelemetryEvent.BOOKMARK_APPLIED, details);
      }
   }

   /**
    * There is no null check here, so tab must not be null.
    */
   public void logHistoryItemApplied(BookmarkTab tab) {
      Document details = (new Document("parentTab", tab.getTabName()));
      this.log(TelemetryEvent.HISTORY_ITEM_APPLIED, details);
   }

   /**
    * registeredFrom is always "Run button" for this event.
    */
   public void logBookmarkExecuted(String parentTab, boolean IsbookmarkChanged) {
      Document details = (new Document("parentTab", parentTab));
      details.append("registeredFrom", "Run button");
      details.append("isBookmarkChanged", IsbookmarkChanged);
      this.log(TelemetryEvent.BOOKMARK_EXECUTED, details);
   }

   public void logCreateNewSharedFolder() {
      this.log(TelemetryEvent.CREATE_SHARED_FOLDER_OPENED);
   }

   /**
    * typeToCountMap is sent as resourceCount. errors must be non-null, and the error key appears
    * only when it has entries.
    */
   public void logCreateNewSharedFolderFinished(Map typeToCountMap, int invitedUserCount, boolean isSuccess, List errors) {
      Document details = (new Document("resourceCount", typeToCountMap));
      details.append("userCount", invitedUserCount);
      details.append("success", isSuccess);
      if (!errors.isEmpty()) {
         details.append("error", errors);
      }

      this.log(TelemetryEvent.CREATE_SHARED_FOLDER_FINISHED, details);
   }

   public void logManageUserRoleForSharedFolderOpened() {
      this.log(TelemetryEvent.MANAGE_SHARED_FOLDER_USER_ROLES_OPENED);
   }

   /**
    * errors must be non-null; it is sent under error only when it is not empty.
    */
   public void logUserRoleChangedForSharedFolder(boolean isSuccess, List errors) {
      Document details = (new Document("success", isSuccess));
      if (!errors.isEmpty()) {
         details.append("error", errors);
      }

      this.log(TelemetryEvent.MANAGE_SHARED_FOLDER_USER_ROLES_ATTEMPTED, details);
   }

   public void logEmailVerificationBannerOpened(String location) {
      Document details = (new Document("location", location));
      this.log(TelemetryEvent.EMAIL_VERIFICATION_PROMPT_ATTEMPTED, details);
   }

   public void logRefreshServerResourcesClicked() {
      this.log(TelemetryEvent.REFRESH_RESOURCE_INFO_PANE_ATTEMPT);
   }

   /**
    * The flag is sent under teamSharingDisabled.
    */
   public void logDisableTeamSharingFromPreference(boolean unshare) {
      Document details = (new Document("teamSharingDisabled", unshare));
      this.log(TelemetryEvent.DISABLE_TEAM_SHARING_PREFERENCE_TAB, details);
   }

   /**
    * The invite is reported only by its description, sent under type.
    */
   public void logQuickShareInvitationOpened(QuickShareInvite quickShareInvite) {
      Document details = (new Document("type", quickShareInvite.getDescription()));
      this.log(TelemetryEvent.QUICKSHARE_SEND_INVITE_OPENED, details);
   }

   public void logOnQuickShareInvitationSent(QuickShareInvite quickShareInvite, int invitedUserCount, boolean isSuccess) {
      Document details = (new Document("type", quickShareInvite.getDescription()));
      details.append("userCount", invitedUserCount);
      details.append("success", isSuccess);
      this.log(TelemetryEvent.QUICKSHARE_SEND_INVITE_FINISHED, details);
   }

   /**
    * isPullAction is sent under sharedFolder, next to the accept flags.
    */
   public void logQuickShareAcceptInvite(boolean isPullAction, QuickShareInvite quickShareInvite, boolean shouldAccept, boolean shouldAcceptAllOfGroup) {
      Document details = (new Document("sharedFolder", isPullAction));
      details.append("type", quickShareInvite.getDescription());
      details.append("accepted", shouldAccept);
      details.append("acceptAll", shouldAcceptAllOfGroup);
      this.log(TelemetryEvent.QUICKSHARE_ACCEPT_INVITE, details);
   }

   /**
    * Same shape as the accept event, with rejected and rejectAll in place of accepted and
    * acceptAll.
    */
   public void logQuickShareRejectInvite(boolean isPullAction, QuickShareInvite quickShareInvite, boolean shouldReject, boolean shouldRejectAllOfGroup) {
      Document details = (new Document("sharedFolder", isPullAction));
      details.append("type", quickShareInvite.getDescription());
      details.append("rejected", shouldReject);
      details.append("rejectAll", shouldRejectAllOfGroup);
      this.log(TelemetryEvent.QUICKSHARE_REJECT_INVITE, details);
   }

   public void logInAppRegistrationBrowserLaunch() {
      this.log(TelemetryEvent.PRODUCT_ACTIVATION_IN_APP_REGISTRATION_BROWSER_LAUNCH);
   }

   /**
    * The page name is sent as given under currentPage.
    */
   public void logInAppRegistrationCancelPressed(String currentPage) {
      Document details = new Document("currentPage", currentPage);
      this.log(TelemetryEvent.PRODUCT_ACTIVATION_IN_APP_REGISTRATION_CANCEL_PRESSED, details);
   }

   /**
    * value is sent under trialDisabled.
    */
   public void logDisableTrialConfirmationDialogShown(boolean value) {
      Document details = new Document("trialDisabled", value);
      this.log(TelemetryEvent.DISABLE_TRIAL_CONFIRMATION_DIALOG_SHOWN, details);
   }

   public void logDisabledQueryAssistByDefaultForNewIntelliShellTabs() {
      this.log(TelemetryEvent.DISABLE_QUERY_ASSIST_BY_DEFAULT_FOR_NEW_INTELLISHELL_TABS);
   }

   public void logEnabledQueryAssistByDefaultForNewIntelliShellTabs() {
      this.log(TelemetryEvent.ENABLE_QUERY_ASSIST_BY_DEFAULT_FOR_NEW_INTELLISHELL_TABS);
   }

   public void logIndexOpen() {
      this.log(TelemetryEvent.INDEX_OPEN);
   }

   public void logIndexAdd() {
      this.log(TelemetryEvent.INDEX_ADD);
   }

   public void logIndexModify() {
      this.log(TelemetryEvent.INDEX_MODIFY);
   }

   public void logIndexDrop() {
      this.log(TelemetryEvent.INDEX_DROP);
   }

   public void logIndexHide() {
      this.log(TelemetryEvent.INDEX_HIDE);
   }

   public void logIndexUnHide() {
      this.log(TelemetryEvent.INDEX_UNHIDE);
   }

   public void logIndexCopy() {
      this.log(TelemetryEvent.INDEX_COPY);
   }

   public void logIndexPaste() {
      this.log(TelemetryEvent.INDEX_PASTE);
   }

   public void logCreateIndex() {
      this.log(TelemetryEvent.CREATE_INDEX);
   }

   public void logDropAndRecreateIndex() {
      this.log(TelemetryEvent.DROP_AND_RECREATE_INDEX);
   }

   /**
    * registeredFrom is sent as given, without toSafeString.
    */
   public void logValidatorOpen(String registeredFrom) {
      Document details = new Document("registeredFrom", registeredFrom);
      this.log(TelemetryEvent.VALIDATOR_OPEN, details);
   }

   public void logValidatorAdded() {
      this.log(TelemetryEvent.VALIDATION_ADDED);
   }

   public void logValidatorModified() {
      this.log(TelemetryEvent.VALIDATION_MODIFIED);
   }

   public void logValidatorSavedNoChanges() {
      this.log(TelemetryEvent.VALIDATION_SAVED_WITH_NO_CHANGES);
   }

   public void logServerStatusSuccessful() {
      this.log(TelemetryEvent.SERVER_STATUS_SUCCESSFUL);
   }

   /**
    * Same shape as the current-ops failure: null sends an empty document, otherwise the code and
    * message are sent.
    */
   public void logFailedReadingServerStatus(MongoException ex) {
      Document details = new Document();
      if (ex != null) {
         details.append("code", ex.getCode()).append("message", ex.getMessage());
      }

      this.log(TelemetryEvent.FAILED_READING_SERVER_STATUS, details);
   }

   public void logServerStatusChartsSuccessful() {
      this.log(TelemetryEvent.SERVER_STATUS_CHARTS_SUCCESSFUL);
   }

   public void logFailedReadingServerStatusCharts(MongoException ex) {
      Document details = new Document();
      if (ex != null) {
         details.append("code", ex.getCode()).append("message", ex.getMessage());
      }

      this.log(TelemetryEvent.FAILED_READING_SERVER_STATUS_CHARTS, details);
   }

   public void logServerBuildInfoSuccessful() {
      this.log(TelemetryEvent.SERVER_BUILD_INFO_SUCCESSFUL);
   }

   public void logFailedReadingServerBuildInfo(MongoException ex) {
      Document details = new Document();
      if (ex != null) {
         details.append("code", ex.getCode()).append("message", ex.getMessage());
      }

      this.log(TelemetryEvent.FAILED_READING_SERVER_BUILD_INFO, details);
   }

   public void logAiHelperOpened(String registeredFrom) {
      Document details = new Document("registeredFrom", registeredFrom);
      this.log(TelemetryEvent.AI_HELPER_OPENED, details);
   }

   public void logAiHelperSettingsOpened(String registeredFrom) {
      Document details = new Document("registeredFrom", registeredFrom);
      this.log(TelemetryEvent.AI_HELPER_SETTINGS_OPEN, details);
   }

   /**
    * The error message is sent as given, next to where the helper was opened from.
    */
   public void logAiHelperError(String registeredFrom, String message) {
      Document details = new Document("registeredFrom", registeredFrom);
      details.append("message", message);
      this.log(TelemetryEvent.AI_HELPER_ERROR, details);
   }

   public void logAiHelperAskQuestion(String registeredFrom) {
      Document details = new Document("registeredFrom", registeredFrom);
      this.log(TelemetryEvent.AI_HELPER_ASK_QUESTION, details);
   }

   /**
    * The connection count is sent as a decimal string, not a number, for example "3".
    */
   public void logSshCredentialEvent(String registeredFrom, CredentialAction action, int noOfAssignedConnections) {
      Document details = new Document("registeredFrom", registeredFrom);
      details.append("mode", action.toString());
      details.append("numOfAssignedConnections", String.valueOf(noOfAssignedConnections));
      this.log(TelemetryEvent.SSH_CREDENTIAL_EVENT, details);
   }

   public void logCollectionHistoryTreeItemClick() {
      this.log(TelemetryEvent.COLLECTION_HISTORY_TREE_ITEM_CLICK);
   }

   /**
    * The pending count is sent as a long under restore_count.
    */
   public void logCollectionHistoryRestoreOperationInit(long recordsToRestorePending) {
      this.log(TelemetryEvent.COLLECTION_HISTORY_RESTORE_OPERATION_INIT, new Document("restore_count", recordsToRestorePending));
   }

   /**
    * The conflict count is sent as a long under conflicts_count.
    */
   public void logCollectionHistoryResolveConflictDialogOpen(long count) {
      this.log(TelemetryEvent.COLLECTION_HISTORY_RESOLVE_CONFLICT_DIALOG_OPEN, new Document("conflicts_count", count));
   }

   /**
    * The row count is sent under summary_table_amount_records.
    */
   public void logCollectionHistorySummaryTableHasRecordsOnFirstOpen(int noOfSummaryTableRecords) {
      this.log(TelemetryEvent.COLLECTION_HISTORY_SUMMARY_TABLE_HAS_RECORDS_ON_OPEN, new Document("summary_table_amount_records", noOfSummaryTableRecords));
   }

   public void logCollectionHistoryEnabledViaPrefTabGlobally() {
      this.log(TelemetryEvent.COLLECTION_HISTORY_ENABLED_VIA_PREF_TAB_GLOBALLY);
   }

   public void logCollectionHistoryEnabledViaSuggestDialog() {
      this.log(TelemetryEvent.COLLECTION_HISTORY_ENABLED_VIA_FIRST_TIME_SUGGEST_DIALOG);
   }

   public void logCollectionHistoryEnabledForSpecificConnection() {
      this.log(TelemetryEvent.COLLECTION_HISTORY_ENABLED_FOR_SPECIFIC_CONNECTION);
   }

   public void logQueryProfilerOnSuccess() {
      this.log(TelemetryEvent.QUERY_PROFILER_ON_SUCCESS);
   }

   public void logQueryProfilerOffSuccess() {
      this.log(TelemetryEvent.QUERY_PROFILER_OFF_SUCCESS);
   }

   /**
    * The failure message is sent under error; the off-failure event below does the same.
    */
   public void logQueryProfilerOnFailed(String message) {
      this.log(TelemetryEvent.QUERY_PROFILER_ON_FAILED, new Document("error", message));
   }

   public void logQueryProfilerOffFailed(String message) {
      this.log(TelemetryEvent.QUERY_PROFILER_OFF_FAILED, new Document("error", message));
   }

   public void logQueryProfilerWithViewAndEdit() {
      this.log(TelemetryEvent.QUERY_PROFILER_WITH_VIEW_AND_EDIT);
   }

   public void logQueryProfilerWithViewOnly() {
      this.log(TelemetryEvent.QUERY_PROFILER_WITH_VIEW_ONLY);
   }

   public void logQueryProfilerWithEditOnly() {
      this.log(TelemetryEvent.QUERY_PROFILER_WITH_EDIT_ONLY);
   }

   public void logQueryProfilerWithNoPermission() {
      this.log(TelemetryEvent.QUERY_PROFILER_WITH_NO_PERMISSION);
   }

   public void logQueryProfilerFromConnectionTreeDatabase() {
      this.log(TelemetryEvent.QUERY_PROFILER_FROM_CONNECTION_TREE_DATABASE);
   }

   public void logQueryProfilerFromConnectionTreeCollection() {
      this.log(TelemetryEvent.QUERY_PROFILER_FROM_CONNECTION_TREE_COLLECTION);
   }

   public void logQueryProfilerFromShellMenuDatabase() {
      this.log(TelemetryEvent.QUERY_PROFILER_FROM_SHELL_MENU_DATABASE);
   }

   public void logQueryProfilerFromShellMenuCollection() {
      this.log(TelemetryEvent.QUERY_PROFILER_FROM_SHELL_MENU_COLLECTION);
   }

   public void logQueryProfilerOpenExplainPlan() {
      this.log(TelemetryEvent.QUERY_PROFILER_OPEN_EXPLAIN_PLAN);
   }

   public void logQueryProfilerOpenViewFullJson() {
      this.log(TelemetryEvent.QUERY_PROFILER_OPEN_VIEW_FULL_JSON);
   }

   public void logQueryProfilerOpenInIntelliShell() {
      this.log(TelemetryEvent.QUERY_PROFILER_OPEN_IN_INTELLISHELL);
   }

   public void logQueryProfilerOpenInCollectionTab() {
      this.log(TelemetryEvent.QUERY_PROFILER_OPEN_IN_COLLECTION_TAB);
   }

   public void logQueryProfilerOpenInAggregationEditor() {
      this.log(TelemetryEvent.QUERY_PROFILER_OPEN_IN_AGGREGATION_EDITOR);
   }

   public void logQueryProfilerOpenedInStandaloneServer() {
      this.log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_STANDALONE_SERVER);
   }

   public void logQueryProfilerOpenedInReplicaset() {
      this.log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_REPLICASET);
   }

   public void logQueryProfilerOpenedInReplicasetDirectConnection() {
      this.log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_REPLICASET_DIRECT_CONNECTION);
   }

   public void logQueryProfilerOpenedInShardedCluster() {
      this.log(TelemetryEvent.QUERY_PROFILER_OPENED_IN_SHARDED_CLUSTER);
   }

   public void logQueryProfilerUnsupportedServer() {
      this.log(TelemetryEvent.QUERY_PROFILER_UNSUPPORTED_SERVER);
   }

   /**
    * Builds the GENERAL snapshot and returns it without sending it, so the caller decides when and
    * where to deliver it. It counts the saved non-temporary MongoDB connections, then every SQL
    * connection, and adds license, OS, settings, screen and tool data. Both connection handlers
    * must be set first. It calls Display.syncExec, so off the UI thread it blocks until the UI
    * thread has run the screen probe.
    */
   Document createGeneralDetails() {
      int totalAppNumConnections = 0;
      int localAppNumConnections = 0;
      int networkAppNumConnections = 0;
      int unknownAppNumConnections = 0;
      int totalAppNumAtlasConnections = 0;
      int totalAppNumCosmosDBConnections = 0;
      int totalAppNumDocumentDBConnections = 0;
      int totalAppNumDirectConnections = 0;
      int totalAppNumRsOrClusterConnections = 0;
      int totalAppColouredConnectionCount = 0;
      // Holds the distinct colours for totalNumColours, while the int counter above counts
      // coloured connections. Three connections in two colours give 3 and 2.
      Set colouredConnectionSet = new HashSet();
      // Each map goes from a tool path to the number of connections using it. merge with
      // Integer::sum adds 1 per connection, so two connections on one path give a count of 2 for
      // that path.
      Map<String, Integer> mongoToolDetails = new HashMap<>();
      Map<String, Integer> mongoDumpToolDetails = new HashMap<>();
      Map<String, Integer> mongoRestoreToolDetails = new HashMap<>();
      Iterator connectionIterator = this.connectionManager.getConnectionRegistry().getAll().iterator();

      // The loop exits only through the return inside the do block. The do loop skips temporary
      // connections; once the iterator is empty, that block computes the SQL counts and builds and
      // returns the document. The counting for each kept connection follows the do loop.
      while(true) {
         Connection2 connection;
         // temporary connections are not counted
         do {
            if (!connectionIterator.hasNext()) {
               int totalSqlConnections = 0;
               int oracleSqlConnections = 0;
               int mysqlSqlConnections = 0;
               int db2SqlConnections = 0;
               int mssqlSqlConnections = 0;
               int postgresSqlConnections = 0;
               int sybaseSqlConnections = 0;
               int localSqlConnections = 0;
               int networkSqlConnections = 0;
               // Every registered SQL connection is counted; no temporary check applies here.
               Iterator sqlConnectionIterator = this.sqlConnectionHandler.getConnectionRegistry().getAll().iterator();

               while(sqlConnectionIterator.hasNext()) {
                  SqlConnection sqlConnection = (SqlConnection)sqlConnectionIterator.next();
                  ++totalSqlConnections;
                  // The database-type checks are exclusive and run in a fixed order. A type
                  // matching none of them is counted only in the total.
                  if (sqlConnection.getDatabaseType().isOracle()) {
                     ++oracleSqlConnections;
                  } else if (sqlConnection.getDatabaseType().isMySQL()) {
                     ++mysqlSqlConnections;
                  } else if (sqlConnection.getDatabaseType().isDB2()) {
                     ++db2SqlConnections;
                  } else if (sqlConnection.getDatabaseType().isMSSQL()) {
                     ++mssqlSqlConnections;
                  } else if (sqlConnection.getDatabaseType().isPostgres()) {
                     ++postgresSqlConnections;
                  } else if (sqlConnection.getDatabaseType().isSybase()) {
                     ++sybaseSqlConnections;
                  }

                  // Each SQL connection is either local or network, so those two counts always add
                  // up to the SQL total.
                  if (this.isLocalConnection(sqlConnection)) {
                     ++localSqlConnections;
                  } else {
                     ++networkSqlConnections;
                  }
               }

               // Counts distinct colours; equal Color values collapse into one entry in the set.
               int totalAppColourCount = colouredConnectionSet.size();
               boolean showConnectionManager = AppSettings.getInstance().isShowConnectionManagerAtStartUp();
               int openConnections = this.countNumOpenConnections();
               String edition = AppEnvironment.getEditionInfo().getEventName();
               String detectedOsVersion;
               // Falls back to "unknown" when either the platform version or its text is null.
               if (Platform.get().getVersion() != null && Platform.get().getVersion().getVersionText() != null) {
                  detectedOsVersion = Platform.get().getVersion().getVersionText();
               } else {
                  detectedOsVersion = "unknown";
               }

               // Boolean.TRUE.equals turns a null Boolean into false for the session-restore,
               // trial and expiry flags. lmRegistered is true when the license manager is a
               // RegisteredLicense or an ActivatedLicense. appVersion and licenseType are sent as
               // last set, possibly null. Each call gets a new ObjectId as _id.
               Document details = new Document("_id", new ObjectId()).append("event", TelemetryEvent.GENERAL.toString()).append("app", AppSettings.getInstance().getAppName()).append("edition", AppEnvironment.getLicenseManager().getEdition().getFullAppName()).append("version", this.appVersion).append("theme", AppSettings.getInstance().getTheme().getAlphabeticString()).append("sessionRestoreEnabled", Boolean.TRUE.equals(SessionRestoreSettings.getInstance().isSessionRestoreEnabled())).append("licenseType", this.licenseType).append("lmRegistered", Boolean.TRUE.equals(AppEnvironment.getLicenseManager() instanceof RegisteredLicense || AppEnvironment.getLicenseManager() instanceof ActivatedLicense)).append("currentlyOnTrial", Boolean.TRUE.equals(AppEnvironment.getTrialInfo().isTrialActive())).append("currentEdition", AppEnvironment.getCurrentEdition().isNone() ? "None" : AppEnvironment.getCurrentEdition().getEdition().displayString()).append("emailVerified", EditorSupportBase.isEmailVerified()).append("teamSharingAppProperty", AppSettings.getInstance().isTeamSharingEnabled()).append("teamsSharingFeatureFlag", FeatureFlags.TEAM_SHARING.isEnabled()).append("trialHasExpired", Boolean.TRUE.equals((new TrialStatus()).isExpired())).append("firstInstalledVersion", AppSettings.getInstance().getFirstInstalledVersion()).append("os", Platform.get().toString()).append("osName", System.getProperty("os.name", "unknown")).append("osArch", System.getProperty("os.arch", "unknown")).append("osVersion", detectedOsVersion).append("osTheme", Display.isSystemDarkTheme() ? "dark" : "light").append("checkForUpdates", this.onlineSettingsStore.isCheckForUpdates()).append("notifyAboutUpdates", AppSettings.getInstance().isNotifyAboutUpdates()).append("totalNumConnections", totalAppNumConnections).append("numLocalConnections", localAppNumConnections).append("numNetworkConnections", networkAppNumConnections).append("numOtherConnections", unknownAppNumConnections).append("numAtlasConnections", totalAppNumAtlasConnections).append("numCosmosDBConnections", totalAppNumCosmosDBConnections).append("numDocumentDBConnections", totalAppNumDocumentDBConnections).append("numDirectConnections", totalAppNumDirectConnections).append("numRsOrClusterConnections", totalAppNumRsOrClusterConnections).append("numColouredConnections", totalAppColouredConnectionCount).append("totalNumColours", totalAppColourCount).append("showConnectionManagerAtStartUp", showConnectionManager).append("mongoToolInfo", mongoToolDetails).append("mongodumpToolInfo", mongoDumpToolDetails).append("mongorestoreToolInfo", mongoRestoreToolDetails).append("numOpenConnections", openConnections).append("numSQLConnections", (new Document().append("total", totalSqlConnections).append("oracle", oracleSqlConnections).append("mysql", mysqlSqlConnections).append("db2", db2SqlConnections).append("mssql", mssqlSqlConnections).append("postgresql", postgresSqlConnections).append("sybase", sybaseSqlConnections).append("local", localSqlConnections).append("network", networkSqlConnections))).append("eventEdition", edition);

               try {
                  // One-element arrays let the lambda store its results, since it cannot assign
                  // the local variables. Any exception, including one rethrown from the UI thread,
                  // skips both the dpi and the screen keys, so either both appear or neither does.
                  int[] dpiX = new int[]{-1};
                  int[] dpiY = new int[]{-1};
                  int[] screenWidth = new int[]{-1};
                  int[] screenHeight = new int[]{-1};
                  Display.getDefault().syncExec(() -> {
                     dpiX[0] = DisplayDpi.getDpiX();
                     dpiY[0] = DisplayDpi.getDpiY();
                     // These lines run on the UI thread, so Display.getCurrent returns the UI
                     // display; its client-area width and height are sent as w and h.
                     screenWidth[0] = Display.getCurrent().getClientArea().width;
                     screenHeight[0] = Display.getCurrent().getClientArea().height;
                  });
                  details.append("dpi", (new Document()).append("x", dpiX[0]).append("y", dpiY[0]));
                  details.append("screen", (new Document()).append("w", screenWidth[0]).append("h", screenHeight[0]));
               } catch (Exception e) {
                  Logger.debug(e, "Unable to determine DPI.");
               }

               // distroInfo is added only on Linux, so lsb_release is never started on other
               // platforms.
               if (Platform.isLinux()) {
                  details.append("distroInfo", getLinuxDistroInfo());
               }

               return details;
            }

            connection = (Connection2)connectionIterator.next();
         } while(connection.isTemporary());

         // Each kept connection lands in exactly one of local, network or other, so those three
         // add up to totalNumConnections.
         ++totalAppNumConnections;
         if (this.isLocalConnection(connection)) {
            ++localAppNumConnections;
         } else if (this.isNetworkConnection(connection)) {
            ++networkAppNumConnections;
         } else {
            ++unknownAppNumConnections;
         }

         // The cloud counts are exclusive and checked in the order Atlas, Cosmos DB, DocumentDB.
         // Connections on the generic provider list count as network but in none of these.
         if (this.isAtlasConnection(connection)) {
            ++totalAppNumAtlasConnections;
         } else if (this.isCosmosDBConnection(connection)) {
            ++totalAppNumCosmosDBConnections;
         } else if (this.isDocumentDBConnection(connection)) {
            ++totalAppNumDocumentDBConnections;
         }

         // Only SINGLE counts as direct; any other mode, including null, counts as replica set or
         // cluster.
         if (ClusterConnectionMode.SINGLE.equals(connection.getClusterMode())) {
            ++totalAppNumDirectConnections;
         } else {
            ++totalAppNumRsOrClusterConnections;
         }

         // Only connections with a colour set add to either colour count.
         Color color = connection.getColorSettings().getColor();
         if (color != null) {
            ++totalAppColouredConnectionCount;
            colouredConnectionSet.add(color);
         }

         // Every kept connection adds 1 for each of its three tool paths, so each map's counts add
         // up to totalNumConnections.
         mongoToolDetails.merge(connection.getMongoToolInfo().getPath(), 1, Integer::sum);
         mongoDumpToolDetails.merge(connection.getMongodumpToolInfo().getPath(), 1, Integer::sum);
         mongoRestoreToolDetails.merge(connection.getMongorestoreToolInfo().getPath(), 1, Integer::sum);
      }
   }

   private boolean isLocalConnection(ConnectionInfo connection) {
      if (connection.isSrvConnection()) {
         return false;
      } else {
         String host = connection.getHosts().isEmpty() ? "" : (String)connection.getHosts().get(0);
         return host.contains("localhost") || host.contains("127.0.0.1") || host.equals("::1");
      }
   }

   /**
    * True for Atlas, DocumentDB or Cosmos DB hosts, and otherwise when a host matches one of the
    * listed provider suffixes. A plain self-hosted name gives false, which callers report as
    * other.
    */
   private boolean isNetworkConnection(Connection2 connection) {
      return !this.isAtlasConnection(connection) && !this.isDocumentDBConnection(connection) && !this.isCosmosDBConnection(connection) ? this.isConnectionContainsHostnames(List.of(".mlab.com", ".dblayer.com", ".objectrocket.com", ".objectrocket.net", ".scalegrid.io", ".scalegrid.net", ".digitalocean.com", ".amazonaws.com"), connection) : true;
   }

   private boolean isCosmosDBConnection(Connection2 connection) {
      return this.isConnectionContainsHostnames(List.of(".mongo.cosmos.azure.com", ".documents.azure.com"), connection);
   }

   private boolean isDocumentDBConnection(Connection2 connection) {
      return this.isConnectionContainsHostnames(List.of(".docdb.amazonaws.com"), connection);
   }

   private boolean isAtlasConnection(Connection2 connection) {
      return this.isConnectionContainsHostnames(List.of(".mongodb.net", ".mongodb.com"), connection);
   }

   /**
    * Matches when any suffix occurs anywhere in the first host or in the alternative-hosts text, a
    * null alternative counting as empty. An empty host list returns false before alternative hosts
    * are checked. Example: shard-00.example.mongodb.net contains .mongodb.net, so
    * isAtlasConnection is true.
    */
   private boolean isConnectionContainsHostnames(List hostnames, Connection2 connection) {
      if (connection.getHosts().isEmpty()) {
         return false;
      } else {
         String host = connection.getHosts().isEmpty() ? "" : (String)connection.getHosts().get(0);
         String alternateHost = Strings.nullToEmpty(connection.getAlternativeHosts());
         Iterator iterator = hostnames.iterator();

         String hostname;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            // The do loop moves on until a suffix matches either string; running out of suffixes
            // returns false.
            hostname = (String)iterator.next();
         } while(!host.contains(hostname) && !alternateHost.contains(hostname));

         return true;
      }
   }

   /**
    * Reads the count from the main window's tab manager, so MainWindow must already exist when
    * general details are built.
    */
   private int countNumOpenConnections() {
      var mongoDbManager = MainWindow.getInstance().getTabManager();
      int openConnectionCount = mongoDbManager.getOpenConnectionCount();
      return openConnectionCount;
   }

   /**
    * Reduces text to the first four bytes of its SHA-512 digest as an int, so equal texts give
    * equal numbers while different texts can collide. getBytes uses the platform default charset,
    * so non-ASCII text can hash differently on differently configured machines.
    */
   private int hash(String text) {
      HashFunction hf = Hashing.sha512();
      HashCode hc = hf.hashBytes(text.getBytes());
      return hc.asInt();
   }

   /**
    * Goes to the same listeners as every other event, with no details.
    */
   public void sendTelemetryEnabled() {
      this.log(TelemetryEvent.TELEMETRY_ENABLED);
   }

   /**
    * Sent with no details, like the enabled event above.
    */
   public void sendTelemetryDisabled() {
      this.log(TelemetryEvent.TELEMETRY_DISABLED);
   }
}
