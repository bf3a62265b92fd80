/*
 * Wraps the MongoDB profile command and paged loading of profile documents. Reading or setting a
 * database's profiling level sends the command and turns known MongoCommandException codes into a
 * ProfilerMessageException carrying UNSUPPORTED, NO_PERMISSION or a generic failure message.
 * Setting the level re-reads the status, so callers always get the server's view. Permission
 * checks fold the connection role's sub-role entries into a ProfilerPermission bit mask. Page
 * loading submits tasks to the shared TaskExecutor, each tied to a fresh ResultSet and a callback
 * built from the viewer. The class holds no fields, so its methods can be called in any order.
 */
package t3.eldanex.gui.profiler;

import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.profiler.model.ProfilerDocuments;
import t3.eldanex.gui.profiler.model.ProfilerPermission;
import t3.eldanex.gui.profiler2.ProfilerMessage;
import t3.eldanex.gui.profiler2.ProfilerMessageException;
import t3.eldanex.gui.profiler2.ProfilerStatus;
import t3.utils.auth.roles.ActionType;
import t3.utils.auth.roles.Grant;
import t3.utils.auth.roles.Role;
import t3.utils.query.model.Namespace;
import t3.utils.concurrent.TaskExecutor;
import t3.utils.concurrent.TaskMonitor;
import t3.utils.connman.ServerConnection;
import utils.docsview.ResultSet;
import utils.docsview.ResultSetTasks;
import utils.docsview.ResultSetViewer;
import t3.utils.retrieval.NextPageTask;
import t3.utils.retrieval.PageCallback;
import t3.utils.retrieval.PageLoadTask;

public class ProfilerService {

  /**
   * Sends profile -1, which in MongoDB reports the current settings without changing them, and
   * parses the reply. A null connection or a blank database name fails with
   * IllegalArgumentException before any command is sent. Exceptions other than
   * MongoCommandException pass through unchanged.
   */
  public ProfilerStatus getProfilingStatus(ServerConnection connection, String databaseName) {

    if (null == connection) {
      throw new IllegalArgumentException("Connection cannot be null or blank");
    }

    if (StringUtils.isBlank(databaseName)) {
      throw new IllegalArgumentException("Database name cannot be null or blank");
    }

    MongoDatabase mongoDatabase = connection.getDatabase(databaseName);
    try {
      Bson cmd = (Bson) BasicDBObjectBuilder.start().add("profile", -1).get();
      Document profile = mongoDatabase.runCommand(cmd);
      if (profile != null) {
        return ProfilerDocuments.parse(profile);
      }
    } catch (MongoCommandException mongoCommandException) {

      // The checks run in order. Code 8000 with CMD_NOT_ALLOWED in the message, 115 whose code
      // name contains CommandNotSupported, and 303 mentioning Profile or slow query logger all
      // mean UNSUPPORTED. Code 13, or 8000 without that text, means NO_PERMISSION. Any other
      // command error, like a null reply, falls through to UNABLE_TO_GET_PROFILING_STATUS.
      if (mongoCommandException.getErrorCode() == 8000
          && (mongoCommandException.getErrorMessage().contains("CMD_NOT_ALLOWED")
              || mongoCommandException.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))) {
        throw new ProfilerMessageException(ProfilerMessage.UNSUPPORTED);
      }

      else if (mongoCommandException.getErrorCode() == 115
          && mongoCommandException.getErrorCodeName().contains("CommandNotSupported")) {
        throw new ProfilerMessageException(ProfilerMessage.UNSUPPORTED);
      }

      else if (mongoCommandException.getErrorCode() == 303
          && (mongoCommandException.getMessage().contains("Profile")
              || mongoCommandException.getMessage().contains("slow query logger"))) {
        throw new ProfilerMessageException(ProfilerMessage.UNSUPPORTED);
      }

      else if (mongoCommandException.getErrorCode() == 13
          || mongoCommandException.getErrorCode() == 8000) {
        throw new ProfilerMessageException(ProfilerMessage.NO_PERMISSION);
      }
    }

    throw new ProfilerMessageException(ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS);
  }

  /**
   * Sends level 1 when status is true and 0 when it is false, together with the given filter. A
   * non-null reply leads to a fresh getProfilingStatus call, so the returned status is read back
   * from the server.
   */
  public ProfilerStatus setProfilingStatus(
      ServerConnection connection, String databaseName, Document filter, boolean status)
      throws ProfilerMessageException {

    if (null == connection) {
      throw new IllegalArgumentException("Connection cannot be null or blank");
    }

    if (StringUtils.isBlank(databaseName)) {
      throw new IllegalArgumentException("Database name cannot be null or blank");
    }

    MongoDatabase mongoDatabase = connection.getDatabase(databaseName);
    try {
      Bson cmd =
          (Bson) BasicDBObjectBuilder.start().add("profile", status ? 1 : 0).add("filter", filter).get();
      Document document = mongoDatabase.runCommand(cmd);

      if (document != null) {
        return getProfilingStatus(connection, databaseName);
      }

    } catch (MongoCommandException mongoCommandException) {

      // Uses the same code-to-message mapping as getProfilingStatus. A ProfilerMessageException
      // thrown inside this handler leaves the method directly, because the catch below covers only
      // the try block.
      if (mongoCommandException.getErrorCode() == 8000
          && (mongoCommandException.getErrorMessage().contains("CMD_NOT_ALLOWED")
              || mongoCommandException.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))) {
        throw new ProfilerMessageException(ProfilerMessage.UNSUPPORTED);
      }

      else if (mongoCommandException.getErrorCode() == 115
          && mongoCommandException.getErrorCodeName().contains("CommandNotSupported")) {
        throw new ProfilerMessageException(ProfilerMessage.UNSUPPORTED);
      }

      else if (mongoCommandException.getErrorCode() == 303
          && (mongoCommandException.getMessage().contains("Profile")
              || mongoCommandException.getMessage().contains("slow query logger"))) {
        throw new ProfilerMessageException(ProfilerMessage.UNSUPPORTED);
      }

      else if (mongoCommandException.getErrorCode() == 13
          || mongoCommandException.getErrorCode() == 8000) {
        throw new ProfilerMessageException(ProfilerMessage.NO_PERMISSION);
      }
    } catch (Exception exception) {
      throw new IllegalArgumentException(exception);
    }
    throw new ProfilerMessageException(ProfilerMessage.UNABLE_TO_SET_PROFILING_STATUS);
  }

  /**
   * Builds a bit mask of ProfilerPermission flags for one database. The connection is dereferenced
   * at once, so it must not be null.
   */
  public byte getRequiredPermissions(ServerConnection connection, String databaseName) {
    byte result = 0;

    List<Grant> grants = new ArrayList<Grant>();

    // Without a role, ALL is granted and no entries are scanned. With a role, only the entries of
    // its sub-roles are examined.
    if (null != connection.getRole()) {
      for (Role role : (List<Role>) connection.getRole().getSubRoles()) {
        grants.addAll(role.getDenialsList());
      }
    } else {
      result |= ProfilerPermission.ALL;
    }

    for (Grant grant : grants) {

      String database = grant.getResource().getDatabase();
      boolean isTargetCollection = "system.profile".equals(grant.getResource().getCollection());
      // An empty database name on an entry matches every database.
      boolean isTargetDatabase = databaseName.equals(database) || "".equals(database);

      // FIND needs a find action on system.profile in the target database.
      if (grant.getActions().contains(new ActionType("find")) && isTargetCollection && isTargetDatabase) {
        result |= ProfilerPermission.FIND;
      }

      // ENABLE_PROFILER needs only the database to match, whatever the collection.
      if (grant.getActions().contains(new ActionType("enableProfiler")) && isTargetDatabase) {
        result |= ProfilerPermission.ENABLE_PROFILER;
      }

      // anyAction grants ALL when it targets system.profile or a whole database, meaning an empty
      // collection name.
      if (isTargetDatabase && (isTargetCollection || "".equals(grant.getResource().getCollection()))) {
        if (grant.getActions().contains(new ActionType("anyAction"))) {
          result |= ProfilerPermission.ALL;
        }
      }
    }

    // If no bit was set, NONE is OR-ed into the zero result.
    if (result == 0) {
      result |= ProfilerPermission.NONE;
    }

    return result;
  }

  /**
   * Returns the OFF message for a null or disabled status. An enabled status yields null, which
   * callers must handle.
   */
  public StyledString getStatusMessage(ProfilerStatus status) {
    if (null == status || !status.getEnabled()) {
      return ProfilerMessage.OFF.getStyledFullMessage();
    }
    return null;
  }

  public void loadPages(
      ServerConnection connection,
      Namespace ns,
      int pageSize,
      int pageLimit,
      ResultSetViewer callback) {
    // A page size of zero or below is raised to 1. For example, 0 becomes 1.
    pageSize = Math.max(pageSize, 1);
    final long limit = pageLimit;

    ResultSet rs = new ResultSet(ns);
    PageCallback pageCallback = createCallback(callback, rs);

    PageLoadTask task = new PageLoadTask(connection, ns, 0, pageSize, (int) limit, pageCallback);
    // The result set is registered with the viewer before the task is submitted, so it is already
    // present when the task starts.
    callback.addResultSet(rs);
    Future<?> future = TaskExecutor.executor.submit(task);
    TaskMonitor.monitor(rs, future, task);
    ResultSetTasks.bind(callback, task, future, rs);
  }

  public ResultSet loadNextPage(
      ServerConnection connection,
      Namespace namespace,
      int currentPage,
      int skip,
      int limit,
      ResultSetViewer callback) {
    // A null namespace returns null without starting a task.
    if (namespace == null) return null;
    Logger.debug(String.format("retrieving next page (%d , %d)", currentPage, limit));
    ResultSet result = new ResultSet(namespace);
    PageCallback pageCallback = createCallback(callback, result);
    NextPageTask nextPageTask = new NextPageTask(
        connection, namespace, currentPage, skip, limit, pageCallback);
    Future<?> future = TaskExecutor.executor.submit(nextPageTask);
    TaskMonitor.monitor(result, future, nextPageTask);
    ResultSetTasks.bind(callback, nextPageTask, future, result);
    return result;
  }

  /**
   * Both loaders route page results through an EditorSupportBase that is bound to this service,
   * the viewer and that load's ResultSet.
   */
  private PageCallback createCallback(ResultSetViewer callback, ResultSet rs) {
    return new EditorSupportBase(this, callback, rs);
  }
}
