/*
 * Lists the aggregation pipeline stage operators, each with its name as written in a pipeline and
 * a one-line English definition. Constants are in alphabetical order of their names, and values()
 * returns them in that order. Aliases are separate constants: SET beside ADDFIELDS and REPLACEWITH
 * beside REPLACEROOT.
 */
package t3.eldanex.gui.results;

/**
 * The aggregation pipeline stages, each with its operator name and a one-line definition.
 */
public enum AggregationStage {
    /**
     * Operator names keep the leading $ and camel case of pipeline syntax, unlike the constant
     * names.
     */
    ADDFIELDS("$addFields", "Adds new fields to documents."),
    BUCKET("$bucket", "Categorizes incoming documents into groups, called buckets, based on a specified expression and bucket boundaries."),
    BUCKETAUTO("$bucketAuto", "Categorizes incoming documents into a specific number of groups, called buckets, based on a specified expression."),
    /**
     * $collStats, $currentOp, $indexStats and $planCacheStats report on the server or a collection
     * rather than reshape documents, and each must be the first stage.
     */
    COLLSTATS("$collStats", "Returns statistics regarding a collection or view."),
    COUNT("$count", "Returns a count of the number of documents at this stage of the aggregation pipeline."),
    CURRENTOP("$currentOp", "Returns information on active and/or dormant operations for the deployment."),
    DENSIFY("$densify", "Creates new documents in a sequence of documents where certain values in a field are missing."),
    /**
     * $documents supplies its own input instead of reading a collection.
     */
    DOCUMENTS("$documents", "Returns literal documents from input values."),
    FACET("$facet", "Processes multiple aggregation pipelines within a single stage on the same set of input documents."),
    FILL("$fill", "Populates null and missing field values within documents."),
    GEONEAR("$geoNear", "Returns an ordered stream of documents based on the proximity to a geospatial point."),
    GRAPHLOOKUP("$graphLookup", "Performs a recursive search on a collection."),
    GROUP("$group", "Groups input documents by a specified identifier expression and applies the accumulator expressions to each group."),
    INDEXSTATS("$indexStats", "Returns statistics regarding the use of each index for the collection."),
    LIMIT("$limit", "Passes the first n documents unmodified to the pipeline where n is the specified limit."),
    LISTLOCALSESSIONS("$listLocalSessions", "Lists all active sessions recently in use on the currently connected mongos or mongod instance."),
    LISTSAMPLEDQUERIES("$listSampledQueries", "Lists sampled queries for all collections or a specific collection."),
    LISTSEARCHINDEXES("$listSearchIndexes", "Returns information about existing search indexes on a specified collection."),
    LISTSESSIONS("$listSessions", "Lists all sessions that have been active long enough to propagate to the system.sessions collection."),
    LOOKUP("$lookup", "Performs a left outer join to another collection in the same database."),
    MATCH("$match", "Filters the document stream to allow only matching documents to pass unmodified into the next pipeline stage."),
    /**
     * $merge, like $out, must be the last stage of a pipeline.
     */
    MERGE("$merge", "Writes the resulting documents of the aggregation pipeline to a collection."),
    OUT("$out", "Writes the resulting documents of the aggregation pipeline to a collection. Must be the last stage in the pipeline."),
    PLANCACHESTATS("$planCacheStats", "Returns plan cache information for a collection."),
    PROJECT("$project", "Reshapes each document in the stream, such as by adding new fields or removing existing fields."),
    REDACT("$redact", "Reshapes each document in the stream by restricting the content for each document based on information stored in the documents themselves."),
    REPLACEROOT("$replaceRoot", "Replaces a document with the specified embedded document."),
    /**
     * Each alias has its own constant, so it shows under its own operator name.
     */
    REPLACEWITH("$replaceWith", "Replaces a document with the specified embedded document. Alias for $replaceRoot."),
    /**
     * $sample picks at random, so repeated runs can return different documents.
     */
    SAMPLE("$sample", "Randomly selects the specified number of documents from its input."),
    SEARCH("$search", "Performs a full-text search of the field or fields in an Atlas collection."),
    SET("$set", "Adds new fields to documents. Alias for $addFields."),
    SETWINDOWFIELDS("$setWindowFields", "Groups documents into windows and applies one or more operators to the documents in each window."),
    SKIP("$skip", "Skips the first n documents where n is the specified skip number and passes the remaining documents unmodified to the pipeline."),
    SORT("$sort", "Reorders the document stream by a specified sort key."),
    SORTBYCOUNT("$sortByCount", "Groups incoming documents based on the value of a specified expression, then computes the count of documents in each distinct group."),
    UNIONWITH("$unionWith", "Performs a union of two collections."),
    UNSET("$unset", "Removes or excludes fields from documents."),
    UNWIND("$unwind", "Deconstructs an array field from the input documents to output a document for each element.");

    /**
     * The name exactly as used as a stage key, e.g. "$match".
     */
    private final String operatorName;
    /**
     * One sentence for most stages, two for $out.
     */
    private final String definition;

    AggregationStage(String operatorName, String definition) {
        this.operatorName = operatorName;
        this.definition = definition;
    }

    /**
     * E.g. MATCH gives "$match", usable as the key of a stage document such as { "$match": { ... }
     * }.
     */
    public String getOperatorName() {
        return operatorName;
    }

    /**
     * Plain display text, never part of a pipeline document itself.
     */
    public String getDefinition() {
        return definition;
    }
}
