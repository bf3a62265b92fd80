/*
 * Static lookup tables for usage tracking: a map from telemetry events, drawn from two event
 * types, to broad usage categories, and several ordered category sets. Many events share one
 * category; for example, the four opened-connection events, the connected-version event and the
 * Atlas link all map to MAKE_CONNECTION. The map comes from Map.ofEntries, so it cannot be
 * changed, and a null or duplicate key would fail class initialization. The sets are
 * LinkedHashSets, so they iterate in the listed order, and they are mutable objects shared by
 * every reader.
 */
package t3.eldanex.gui.quickstart;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.telemetry.TelemetryEvent;
import t3.utils.tracking.ExtraTelemetryEvent;

/**
 * The map holds 24 events over 15 categories, and every category it can yield appears in the
 * extended sets.
 */
public class TrackingCategories {
	/**
	 * a map of instrumented areas to overarching categories we want to track
	 */
	public static final Map trackingCategories = Map.ofEntries(
			Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE, UsageCategory.MAKE_CONNECTION),
			Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN, UsageCategory.MAKE_CONNECTION),
			Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST, UsageCategory.MAKE_CONNECTION),
			Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES, UsageCategory.MAKE_CONNECTION),
			Map.entry(TelemetryEvent.CONNECTED_VERSION, UsageCategory.MAKE_CONNECTION),
			Map.entry(TelemetryEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART, UsageCategory.MAKE_CONNECTION),
			Map.entry(TelemetryEvent.EXECUTED_VQB, UsageCategory.VQB_EXEC),
			Map.entry(TelemetryEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, UsageCategory.AGG_EXEC),
			Map.entry(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, UsageCategory.AGG_EXEC),
			Map.entry(TelemetryEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, UsageCategory.AGG_EXEC),
			Map.entry(TelemetryEvent.AI_HELPER_SETTINGS_OPEN, UsageCategory.AI_HELPER),
			Map.entry(TelemetryEvent.AI_HELPER_ASK_QUESTION, UsageCategory.AI_HELPER),
			Map.entry(TelemetryEvent.AI_HELPER_OPENED, UsageCategory.AI_HELPER),
			Map.entry(TelemetryEvent.EXECUTED_QUERY_IN_SQL_TAB, UsageCategory.SQL_EXEC),
			Map.entry(ExtraTelemetryEvent.QUERY_CODE_GENERATED, UsageCategory.QUERY_CODE_EXEC),
			Map.entry(TelemetryEvent.EXECUTED_EXPORT, UsageCategory.EXPORT_DATA),
			Map.entry(TelemetryEvent.EXPLAIN_EXECUTED, UsageCategory.QUERY_EXPLAIN),
			Map.entry(ExtraTelemetryEvent.BULK_UPDATE, UsageCategory.BULK_UPDATE),
			Map.entry(ExtraTelemetryEvent.SEARCH_IN_EXECUTED, UsageCategory.SEARCH_IN),
			Map.entry(TelemetryEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS, UsageCategory.COPY_ITEM),
			Map.entry(TelemetryEvent.BOOKMARK_ADDED, UsageCategory.SAVE_QUERY),
			Map.entry(TelemetryEvent.INLINE_EDIT_STARTED, UsageCategory.INLINE_DOC_EDIT),
			Map.entry(TelemetryEvent.COLOR_CODE_CONNECTION, UsageCategory.COLOR_CONNECTION),
			Map.entry(TelemetryEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, UsageCategory.SCHEMA_EXPLORER)
			);
	
	/**
	 * Nine categories: connecting, the query builder, aggregation, the AI helper, SQL, query code,
	 * copying items, search and export.
	 */
	public static final Set coreEvents = Stream.of(
			UsageCategory.MAKE_CONNECTION, 											
			UsageCategory.VQB_EXEC,																
			UsageCategory.AGG_EXEC, 																
			UsageCategory.AI_HELPER, 				 														
			UsageCategory.SQL_EXEC, 								
			UsageCategory.QUERY_CODE_EXEC,	
			UsageCategory.COPY_ITEM,
			UsageCategory.SEARCH_IN, 					
			UsageCategory.EXPORT_DATA
			).collect(Collectors.toCollection(LinkedHashSet::new));
	
	/**
	 * The nine core categories first, in the same order, followed by six more, from saving queries
	 * to the schema explorer, for 15 in all.
	 */
	public static final Set extendedEvents = Stream.of(
			UsageCategory.MAKE_CONNECTION, 											
			UsageCategory.VQB_EXEC,																
			UsageCategory.AGG_EXEC, 																
			UsageCategory.AI_HELPER, 				 																		
			UsageCategory.SQL_EXEC, 										
			UsageCategory.QUERY_CODE_EXEC,	
			UsageCategory.COPY_ITEM,					
			UsageCategory.SEARCH_IN, 								
			UsageCategory.EXPORT_DATA,
			UsageCategory.SAVE_QUERY,							
			UsageCategory.QUERY_EXPLAIN, 															
			UsageCategory.BULK_UPDATE,														
			UsageCategory.INLINE_DOC_EDIT,
			UsageCategory.COLOR_CONNECTION,																
			UsageCategory.SCHEMA_EXPLORER
			).collect(Collectors.toCollection(LinkedHashSet::new));
	
	/**
	 * Same 15 categories in the same order as extendedEvents, held in a separate set instance.
	 */
	public static final Set extendedEventsSecond = Stream.of(
			UsageCategory.MAKE_CONNECTION, 											
			UsageCategory.VQB_EXEC,																
			UsageCategory.AGG_EXEC, 																
			UsageCategory.AI_HELPER, 				 																		
			UsageCategory.SQL_EXEC, 										
			UsageCategory.QUERY_CODE_EXEC,	
			UsageCategory.COPY_ITEM,					
			UsageCategory.SEARCH_IN, 								
			UsageCategory.EXPORT_DATA,
			UsageCategory.SAVE_QUERY,							
			UsageCategory.QUERY_EXPLAIN, 															
			UsageCategory.BULK_UPDATE,														
			UsageCategory.INLINE_DOC_EDIT,
			UsageCategory.COLOR_CONNECTION,																
			UsageCategory.SCHEMA_EXPLORER
			).collect(Collectors.toCollection(LinkedHashSet::new));
	
	/**
	 * Again the same 15 categories and order, in its own separate set.
	 */
	public static final Set extendedEventsThird = Stream.of(
			UsageCategory.MAKE_CONNECTION, 											
			UsageCategory.VQB_EXEC,																
			UsageCategory.AGG_EXEC, 																
			UsageCategory.AI_HELPER, 				 																		
			UsageCategory.SQL_EXEC, 										
			UsageCategory.QUERY_CODE_EXEC,	
			UsageCategory.COPY_ITEM,					
			UsageCategory.SEARCH_IN, 								
			UsageCategory.EXPORT_DATA,
			UsageCategory.SAVE_QUERY,							
			UsageCategory.QUERY_EXPLAIN, 															
			UsageCategory.BULK_UPDATE,														
			UsageCategory.INLINE_DOC_EDIT,
			UsageCategory.COLOR_CONNECTION,																
			UsageCategory.SCHEMA_EXPLORER
			).collect(Collectors.toCollection(LinkedHashSet::new));
}
