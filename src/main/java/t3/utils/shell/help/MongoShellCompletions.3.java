package t3.utils.shell.help;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import app.utils.ConnectionManager;

/**
 * Static, immutable completion tables for the shell, built once when the class loads. An error
 * while building them, such as a duplicate key in a map builder or a null list element, surfaces
 * as an ExceptionInInitializerError on first use of the class. In methodCompletions, each returned
 * type name is looked up again as a key to complete chained calls. For example, "database" then
 * getCollection gives "collection", find gives "query-cursor", and limit gives "query-cursor"
 * again. Types with no key of their own, such as "prettyable", "command-cursor", "planCache" or
 * "bulk_find_upsert", end the chain with no further methods.
 */
public class MongoShellCompletions {
  /**
   * Date hashtag completions, kept in the order written, with every entry tagged "hashtag" and its
   * name including the leading '#'. Plain forms like #lastweek, #nextmonth and #lastyear are
   * rolling spans measured from today or now, while the "cal" forms cover whole calendar periods.
   * The exceptions are #thisweek, #thismonth and #thisyear, which carry the same description as
   * their "cal" twins, so both spellings describe the same calendar period. descriptionDoc runs
   * while this static field initializes, so it must be callable from a static context.
   * ImmutableList.of rejects null elements, so a null entry here fails class loading.
   */
  public static final ImmutableList<ConnectionManager> dateHashtags = ImmutableList.of(
      // Date comparisons relative to now:
      new ConnectionManager("#nexthour", "hashtag", descriptionDoc("Within the next hour.")),
      new ConnectionManager("#lasthour", "hashtag", descriptionDoc("Within the last hour.")),
      new ConnectionManager("#nextminute", "hashtag", descriptionDoc("Within the next minute.")),
      new ConnectionManager("#lastminute", "hashtag", descriptionDoc("Within the last minute.")),
      new ConnectionManager("#uptonow", "hashtag", descriptionDoc("Any time before now (in the past).")),
      new ConnectionManager("#fromnow", "hashtag", descriptionDoc("Any time from now (in the future).")),
      // Date comparisons relative to today:
      new ConnectionManager("#aftertoday", "hashtag", descriptionDoc("Any time after today.")),
      new ConnectionManager("#beforetoday", "hashtag", descriptionDoc("Any time before today.")),
      new ConnectionManager("#today", "hashtag", descriptionDoc("Any time today.")),
      new ConnectionManager("#tomorrow", "hashtag", descriptionDoc("Any time tomorrow.")),
      new ConnectionManager("#yesterday", "hashtag", descriptionDoc("Any time yesterday.")),
      // Date comparisons relative to this week:
      new ConnectionManager("#lastweek", "hashtag", descriptionDoc("The last seven days.")),
      new ConnectionManager(
          "#lastcalweek", "hashtag", descriptionDoc("The calendar week before the current calendar week.")),
      new ConnectionManager("#nextweek", "hashtag",
          descriptionDoc("The next week (the rest of today plus the next 7 calendar days).")),
      new ConnectionManager(
          "#nextcalweek", "hashtag", descriptionDoc("The next calendar week following the current calendar week.")),
      new ConnectionManager(
          "#thisweek", "hashtag", descriptionDoc("The current calendar week (Monday to Sunday).")),
      new ConnectionManager(
          "#thiscalweek", "hashtag", descriptionDoc("The current calendar week (Monday to Sunday).")),
      // Date comparisons relative to this month:
      new ConnectionManager("#lastmonth", "hashtag",
          descriptionDoc("The last month leading up to and including the start of today until now.")),
      new ConnectionManager(
          "#lastcalmonth", "hashtag", descriptionDoc("The last calendar month before the current month.")),
      new ConnectionManager(
          "#nextmonth", "hashtag", descriptionDoc("The next month from today including the rest of today.")),
      new ConnectionManager(
          "#nextcalmonth", "hashtag", descriptionDoc("The next calendar month following the current month.")),
      new ConnectionManager("#thismonth", "hashtag", descriptionDoc("The current calendar month.")),
      new ConnectionManager("#thiscalmonth", "hashtag", descriptionDoc("The current calendar month.")),
      // Date comparisons relative to this year:
      new ConnectionManager("#lastyear", "hashtag",
          descriptionDoc("The last year up to and including the start of today until now.")),
      new ConnectionManager("#lastcalyear", "hashtag", descriptionDoc("The last calendar year before this year.")),
      new ConnectionManager(
          "#nextyear", "hashtag", descriptionDoc("The next year from now including the rest of today.")),
      new ConnectionManager("#nextcalyear", "hashtag", descriptionDoc("The next calendar year after this year.")),
      new ConnectionManager("#thisyear", "hashtag", descriptionDoc("The current calendar year.")),
      new ConnectionManager("#thiscalyear", "hashtag", descriptionDoc("The current calendar year.")));

  // Maps a shell object type to its methods and the types each method call returns.
  public static final ImmutableMap<String, ImmutableMap<String, ImmutableSet<String>>>
      methodCompletions = ImmutableMap.<String, ImmutableMap<String, ImmutableSet<String>>>builder()
          .put("collection",
              ImmutableMap.<String, ImmutableSet<String>>builder()
                  .put("find", ImmutableSet.of("query-cursor", "prettyable"))
                  .put("aggregate", ImmutableSet.of("command-cursor", "prettyable"))
                  .put("explain", ImmutableSet.of("collection_explain"))
                  .put("getPlanCache", ImmutableSet.of("planCache"))
                  .put("initializeOrderedBulkOp", ImmutableSet.of("bulk"))
                  .put("initializeUnorderedBulkOp", ImmutableSet.of("bulk"))
                  .build())
          .put("query-cursor", ImmutableMap.<String, ImmutableSet<String>>builder()
              .put("_addSpecial", ImmutableSet.of("query-cursor", "prettyable"))
              .put("addOption", ImmutableSet.of("query-cursor", "prettyable"))
              .put("batchSize", ImmutableSet.of("query-cursor", "prettyable"))
              .put("collation", ImmutableSet.of("query-cursor", "prettyable"))
              .put("hint", ImmutableSet.of("query-cursor", "prettyable"))
              .put("limit", ImmutableSet.of("query-cursor", "prettyable"))
              .put("max", ImmutableSet.of("query-cursor", "prettyable"))
              .put("maxScan", ImmutableSet.of("query-cursor", "prettyable"))
              .put("maxTimeMS", ImmutableSet.of("query-cursor", "prettyable"))
              .put("min", ImmutableSet.of("query-cursor", "prettyable"))
              .put("noCursorTimeout", ImmutableSet.of("query-cursor", "prettyable"))
              .put("readConcern", ImmutableSet.of("query-cursor", "prettyable"))
              .put("readPref", ImmutableSet.of("query-cursor", "prettyable"))
              .put("returnKey", ImmutableSet.of("query-cursor", "prettyable"))
              .put("showDiskLoc", ImmutableSet.of("query-cursor", "prettyable"))
              .put("showRecordId", ImmutableSet.of("query-cursor", "prettyable"))
              .put("skip", ImmutableSet.of("query-cursor", "prettyable"))
              .put("snapshot", ImmutableSet.of("query-cursor", "prettyable"))
              .put("sort", ImmutableSet.of("query-cursor", "prettyable"))
              .put("pretty", ImmutableSet.of("query-cursor", "prettyable"))
              .put("tailable", ImmutableSet.of("query-cursor", "prettyable"))
              .put("allowPartialResults", ImmutableSet.of("query-cursor", "prettyable"))
              .put("allowDiskUse", ImmutableSet.of("query-cursor", "prettyable"))
              .build())
          .put("bulk", ImmutableMap.<String, ImmutableSet<String>>builder()
              .put("find", ImmutableSet.of("bulk_find"))
              .build())
          .put("bulk_find", ImmutableMap.<String, ImmutableSet<String>>builder()
              .put("upsert", ImmutableSet.of("bulk_find_upsert"))
              .build())

          .put("database", ImmutableMap.<String, ImmutableSet<String>>builder()
              .put("getMongo", ImmutableSet.of("connection"))
              .put("getSiblingDB", ImmutableSet.of("database"))
              .put("getSisterDB", ImmutableSet.of("database"))
              .put("getCollection", ImmutableSet.of("collection"))
              .build())
          .put("connection", ImmutableMap.<String, ImmutableSet<String>>builder()
              .put("getDB", ImmutableSet.of("database"))
              .build())
          .build();
}
