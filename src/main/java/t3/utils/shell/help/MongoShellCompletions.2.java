package t3.utils.shell.help;

import com.google.common.collect.ImmutableList;

import t3.eldanex.gui.results.AggregationStage;
import app.utils.MongoShellOperator;
import t3.utils.connman.version.ServerVersion;

/**
 * Holds the fixed table of shell operators offered for completion and help, built once when the
 * class is first loaded. Each entry pairs a name with a kind, a help text and optional server
 * version limits and categories. Aggregation pipeline stages come from the AggregationStage
 * constants rather than being written out. The list is immutable, so changing what is offered
 * means editing this table.
 */
public class MongoShellCompletions {

    public static final ImmutableList operators = ImmutableList.of(
            // find queries
            // comparison
            new MongoShellOperator("$eq", "operator", doc("Matches values that are equal to a specified value.")).withCategory("find-query-operator"),
            new MongoShellOperator("$gt", "operator", doc("Matches values that are greater than a specified value.")).withCategory("find-query-operator"),
            new MongoShellOperator("$gte", "operator", doc("Matches values that are greater than or equal to a specified value.")).withCategory("find-query-operator"),
            new MongoShellOperator("$in", "operator", doc("Matches any of the values specified in an array.")).withCategory("find-query-operator"),
            new MongoShellOperator("$lt", "operator", doc("Matches values that are less than a specified value.")).withCategory("find-query-operator"),
            new MongoShellOperator("$lte", "operator", doc("Matches values that are less than or equal to a specified value.")).withCategory("find-query-operator"),
            new MongoShellOperator("$ne", "operator", doc("Matches all values that are not equal to a specified value.")).withCategory("find-query-operator"),
            new MongoShellOperator("$nin", "operator", doc("Matches none of the values specified in an array.")).withCategory("find-query-operator"),
            // logical
            new MongoShellOperator("$and", "operator", doc("Joins query clauses with a logical AND returns all documents that match the conditions of both clauses.")).withCategory("find-query-operator"),
            new MongoShellOperator("$not", "operator", doc("Inverts the effect of a query expression and returns documents that do not match the query expression.")).withCategory("find-query-operator"),
            new MongoShellOperator("$nor", "operator", doc("Joins query clauses with a logical NOR returns all documents that fail to match both clauses.")).withCategory("find-query-operator"),
            new MongoShellOperator("$or", "operator", doc("Joins query clauses with a logical OR returns all documents that match the conditions of either clause.")).withCategory("find-query-operator"),
            // element; all further entries go in through the varargs array
            new MongoShellOperator[] {
                    new MongoShellOperator("$exists", "operator", doc("Matches documents that have the specified field.")).withCategory("find-query-operator"),
                    new MongoShellOperator("$type", "operator", doc("Selects documents if a field is of the specified type.")).withCategory("find-query-operator"),
                    // evaluation
                    new MongoShellOperator("$expr", "operator", doc("Allows use of aggregation expressions within the query language.")).withCategory("find-query-operator"),
                    new MongoShellOperator("$jsonSchema", "operator", doc("Validate documents against the given JSON Schema.")).minVersion(ServerVersion.of(3, 6, 0)).withCategory("find-query-operator"),
                    new MongoShellOperator("$mod", "operator", doc("Performs a modulo operation on the value of a field and selects documents with a specified result.")).withCategory("find-query-operator"),
                    new MongoShellOperator("$regex", "operator", doc("Selects documents where values match a specified regular expression.")).withCategory("find-query-operator"),
                    new MongoShellOperator("$text", "operator", doc("Performs text search.")).withCategory("find-query-operator"),
                    new MongoShellOperator("$where", "operator", doc("Matches documents that satisfy a JavaScript expression.")).withCategory("find-query-operator"),
                    // evaluations are also:
                    new MongoShellOperator("$search", "operator", doc("A string of terms that MongoDB parses and uses to query the text index.")),
                    new MongoShellOperator("$language", "operator", doc("The language that determines the list of stop words for the search and the rules for the stemmer and tokenizer.")),
                    new MongoShellOperator("$diacriticSensitive", "operator", doc("A boolean flag to enable or disable diacritic sensitive search against version 3 text indexes.")),
                    new MongoShellOperator("$caseSensitive", "operator", doc("A boolean flag to enable or disable case sensitive search.")),
                    // geospatial
                    new MongoShellOperator("$geoIntersects", "operator", doc("Selects geometries that intersect with a GeoJSON geometry. The 2dsphere index supports $geoIntersects.")),
                    new MongoShellOperator("$geoWithin", "operator", doc("Selects geometries within a bounding GeoJSON geometry. The 2dsphere and 2d indexes support $geoWithin.")),
                    new MongoShellOperator("$near", "operator", doc("Returns geospatial objects in proximity to a point. Requires a geospatial index. "
                            + "The 2dsphere and 2d indexes support $near.")),
                    new MongoShellOperator("$nearSphere", "operator", doc("Returns geospatial objects in proximity to a point on a sphere. "
                            + "Requires a geospatial index. The 2dsphere and 2d indexes support $nearSphere.")),
                    // array
                    new MongoShellOperator("$all", "operator", doc("Matches arrays that contain all elements specified in the query.")).withCategory("find-query-operator")
                            .withCategory("projection-query-operator"),
                    new MongoShellOperator("$elemMatch", "operator", doc("Selects documents if element in the array field matches all the specified $elemMatch conditions.")).withCategory("find-query-operator"),
                    new MongoShellOperator("$size", "operator", doc("Selects documents if the array field is a specified size.")).withCategory("find-query-operator"),
                    // bitwise
                    new MongoShellOperator("$bitsAllClear", "operator", doc("Matches numeric or binary values in which a set of bit positions all have a value of 0.")),
                    new MongoShellOperator("$bitsAllSet", "operator", doc("Matches numeric or binary values in which a set of bit positions all have a value of 1.")),
                    new MongoShellOperator("$bitsAnyClear", "operator", doc("Matches numeric or binary values in which any bit from a set of bit positions has a value of 0.")),
                    new MongoShellOperator("$bitsAnySet", "operator", doc("Matches numeric or binary values in which any bit from a set of bit positions has a value of 1.")),
                    // projections
                    new MongoShellOperator("$", "operator", doc("Acts as a placeholder to update or project the first element that matches the query condition."))
                            .withCategory("projection-query-operator"),
                    new MongoShellOperator("$elemMatch", "operator", doc("Projects the first element in an array that matches the specified $elemMatch condition.")).withCategory("projection-query-operator"),
                    new MongoShellOperator("$meta", "operator", doc("Projects the document's score assigned during $text operation.")).withCategory("projection-query-operator"),
                    new MongoShellOperator("$slice", "operator", doc("Limits the number of elements projected from an array. Supports skip and limit slices.")).withCategory("projection-query-operator"),
                    // meta operators
                    new MongoShellOperator("$comment", "operator", doc("Adds a comment to a query predicate.")),
                    // make rand not be found if beneath 5.0
                    new MongoShellOperator("$rand", "operator", doc("Generates a random float between 0 and 1.")).minVersion(ServerVersion.of(5, 0, 0)),
                    // update operators
                    // fields
                    new MongoShellOperator("$currentDate", "operator", doc("Sets the value of a field to current date, either as a Date or a Timestamp.")),
                    new MongoShellOperator("$inc", "operator", doc("Increments the value of the field by the specified amount.")),
                    new MongoShellOperator("$min", "operator", doc("Only updates the field if the specified value is less than the existing field value.")),
                    new MongoShellOperator("$max", "operator", doc("Only updates the field if the specified value is greater than the existing field value.")),
                    new MongoShellOperator("$mul", "operator", doc("Multiplies the value of the field by the specified amount.")),
                    new MongoShellOperator("$rename", "operator", doc("Renames a field.")),
                    new MongoShellOperator("$set", "operator", doc("Sets the value of a field in a document.")),
                    new MongoShellOperator("$setOnInsert", "operator", doc("Sets the value of a field if an update results in an insert of a document. Has no effect on update operations that modify existing documents.")),
                    new MongoShellOperator("$unset", "operator", doc("Removes the specified field from a document.")),
                    // array
                    new MongoShellOperator("$[]", "operator", doc("Acts as a placeholder to update all elements in an array for the documents that match the query condition.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new MongoShellOperator("$[<identifier>]", "operator", doc("Acts as a placeholder to update all elements that match the arrayFilters condition for the documents that match the query condition.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new MongoShellOperator("$addToSet", "operator", doc("Adds elements to an array only if they do not already exist in the set.")),
                    new MongoShellOperator("$pop", "operator", doc("Removes the first or last item of an array.")),
                    new MongoShellOperator("$pull", "operator", doc("Removes all array elements that match a specified query.")),
                    new MongoShellOperator("$push", "operator", doc("Adds an item to an array.")),
                    new MongoShellOperator("$pullAll", "operator", doc("Removes all matching values from an array.")),
                    new MongoShellOperator("$sortArray", "operator", doc("Sorts an array based on its elements. The sort order is user specified.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new MongoShellOperator("$each", "operator", doc("Modifies the $push and $addToSet operators to append multiple items for array updates.")),
                    new MongoShellOperator("$position", "operator", doc("Modifies the $push operator to specify the position in the array to add elements.")),
                    new MongoShellOperator("$slice", "operator", doc("Modifies the $push operator to limit the size of updated arrays.")),
                    new MongoShellOperator("$sort", "operator", doc("Modifies the $push operator to reorder documents stored in an array.")),
                    // bitwise
                    new MongoShellOperator("$bit", "operator", doc("Performs bitwise AND, OR, and XOR updates of integer values.")),
                    // isolate
                    new MongoShellOperator("$isolated", "operator", doc("Prevents a write operation that affects multiple documents from yielding to other reads or writes "
                            + "once the first document is written.")),
                    // aggregation queries
                    // Pipeline stages
                    operatorEntry(AggregationStage.ADDFIELDS),
                    operatorEntry(AggregationStage.BUCKET),
                    operatorEntry(AggregationStage.BUCKETAUTO),
                    operatorEntry(AggregationStage.COLLSTATS),
                    operatorEntry(AggregationStage.COUNT),
                    operatorEntry(AggregationStage.CURRENTOP),
                    operatorEntry(AggregationStage.DENSIFY),
                    operatorEntry(AggregationStage.DOCUMENTS),
                    operatorEntry(AggregationStage.FACET),
                    operatorEntry(AggregationStage.FILL),
                    operatorEntry(AggregationStage.GEONEAR),
                    operatorEntry(AggregationStage.GRAPHLOOKUP),
                    operatorEntry(AggregationStage.GROUP),
                    operatorEntry(AggregationStage.INDEXSTATS),
                    operatorEntry(AggregationStage.LIMIT),
                    operatorEntry(AggregationStage.LISTLOCALSESSIONS),
                    operatorEntry(AggregationStage.LISTSAMPLEDQUERIES),
                    operatorEntry(AggregationStage.LISTSEARCHINDEXES),
                    operatorEntry(AggregationStage.LISTSESSIONS),
                    operatorEntry(AggregationStage.LOOKUP),
                    operatorEntry(AggregationStage.MATCH),
                    operatorEntry(AggregationStage.MERGE),
                    operatorEntry(AggregationStage.OUT),
                    operatorEntry(AggregationStage.PLANCACHESTATS),
                    operatorEntry(AggregationStage.PROJECT),
                    operatorEntry(AggregationStage.REDACT),
                    operatorEntry(AggregationStage.REPLACEROOT),
                    operatorEntry(AggregationStage.REPLACEWITH),
                    operatorEntry(AggregationStage.SAMPLE),
                    operatorEntry(AggregationStage.SEARCH),
                    operatorEntry(AggregationStage.SET),
                    operatorEntry(AggregationStage.SETWINDOWFIELDS),
                    operatorEntry(AggregationStage.SKIP),
                    operatorEntry(AggregationStage.SORT),
                    operatorEntry(AggregationStage.SORTBYCOUNT),
                    operatorEntry(AggregationStage.UNIONWITH),
                    operatorEntry(AggregationStage.UNSET),
                    operatorEntry(AggregationStage.UNWIND),
                    // Arithmetic expressions
                    new MongoShellOperator("$abs", "operator", doc("Returns the absolute value of a number.")),
                    new MongoShellOperator("$add", "operator", doc("Adds numbers to return the sum, or adds numbers and a date to return a new date. If adding numbers and a date, treats the numbers "
                            + "as milliseconds. Accepts any number of argument expressions, but at most, one expression can resolve to a date.")),
                    new MongoShellOperator("$ceil", "operator", doc("Returns the smallest integer greater than or equal to the specified number.")),
                    new MongoShellOperator("$divide", "operator", doc("Returns the result of dividing the first number by the second. Accepts two argument expressions.")),
                    new MongoShellOperator("$exp", "operator", doc("Raises e to the specified exponent.")),
                    new MongoShellOperator("$floor", "operator", doc("Returns the largest integer less than or equal to the specified number.")),
                    new MongoShellOperator("$ln", "operator", doc("Calculates the natural log of a number.")),
                    new MongoShellOperator("$log", "operator", doc("Calculates the log of a number in the specified base.")),
                    new MongoShellOperator("$log10", "operator", doc("Calculates the log base 10 of a number.")),
                    new MongoShellOperator("$mod", "operator", doc("Returns the remainder of the first number divided by the second. Accepts two argument expressions.")),
                    new MongoShellOperator("$multiply", "operator", doc("Multiplies numbers to return the product. Accepts any number of argument expressions.")),
                    new MongoShellOperator("$pow", "operator", doc("Raises a number to the specified exponent.")),
                    // available from 4.2
                    new MongoShellOperator("$round", "operator", doc("Rounds a number to a whole integer or to a specified decimal place.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$sqrt", "operator", doc("Calculates the square root.")),
                    new MongoShellOperator("$subtract", "operator", doc("Returns the result of subtracting the second value from the first. If the two values are numbers, return the difference. If the two values are dates, "
                            + "return the difference in milliseconds. If the two values are a date and a number in milliseconds, return the resulting date. Accepts two argument expressions. If the two values "
                            + "are a date and a number, specify the date argument first as it is not meaningful to subtract a date from a number.")),
                    new MongoShellOperator("$trunc", "operator", doc("Truncates a number to a whole integer or to a specified decimal place.")),
                    // Array expressions
                    new MongoShellOperator("$arrayElemAt", "operator", doc("Returns the element at the specified array index.")),
                    new MongoShellOperator("$arrayToObject", "operator", doc("Converts an array of key value pairs to a document.")).minVersion(ServerVersion.of(3, 4, 4)),
                    new MongoShellOperator("$concatArrays", "operator", doc("Concatenates arrays to return the concatenated array.")),
                    new MongoShellOperator("$filter", "operator", doc("Selects a subset of the array to return an array with only the elements that match the filter condition.")),
                    new MongoShellOperator("$first", "operator", doc("Returns the first array element.")),
                    new MongoShellOperator("$in", "operator", doc("Returns a boolean indicating whether a specified value is in an array.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$indexOfArray", "operator", doc("Searches an array for an occurrence of a specified value and returns the array index of the first occurrence. If the substring is not found, returns -1.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$isArray", "operator", doc("Determines if the operand is an array. Returns a boolean.")),
                    new MongoShellOperator("$last", "operator", doc("Returns the last array element.")),
                    new MongoShellOperator("$map", "operator", doc("Applies a subexpression to each element of an array and returns the array of resulting values in order. Accepts named parameters.")),
                    new MongoShellOperator("$range", "operator", doc("Outputs an array containing a sequence of integers according to user-defined inputs.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$reduce", "operator", doc("Applies an expression to each element in an array and combines them into a single value.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$reverseArray", "operator", doc("Returns an array with the elements in reverse order.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$size", "operator", doc("Returns the number of elements in the array. Accepts a single expression as argument.")),
                    new MongoShellOperator("$slice", "operator", doc("Returns a subset of an array.")),
                    new MongoShellOperator("$zip", "operator", doc("Merge two arrays together.")).minVersion(ServerVersion.of(3, 4, 0)),
                    // Boolean expressions
                    new MongoShellOperator("$and", "operator", doc("Returns true only when all its expressions evaluate to true. Accepts any number of argument expressions.")),
                    new MongoShellOperator("$not", "operator", doc("Returns the boolean value that is the opposite of its argument expression. Accepts a single argument expression.")),
                    new MongoShellOperator("$or", "operator", doc("Returns true when any of its expressions evaluates to true. Accepts any number of argument expressions.")),
                    // Comparison expressions
                    new MongoShellOperator("$cmp", "operator", doc("Returns 0 if the two values are equivalent, 1 if the first value is greater than the second, and -1 if the first value is less than the second.")),
                    new MongoShellOperator("$eq", "operator", doc("Returns true if the values are equivalent.")),
                    new MongoShellOperator("$gt", "operator", doc("Returns true if the first value is greater than the second.")),
                    new MongoShellOperator("$gte", "operator", doc("Returns true if the first value is greater than or equal to the second.")),
                    new MongoShellOperator("$lt", "operator", doc("Returns true if the first value is less than the second.")),
                    new MongoShellOperator("$lte", "operator", doc("Returns true if the first value is less than or equal to the second.")),
                    new MongoShellOperator("$ne", "operator", doc("Returns true if the values are not equivalent.")),
                    // Conditional expressions
                    new MongoShellOperator("$cond", "operator", doc("A ternary operator that evaluates one expression, and depending on the result, returns the value of one of the other two expressions. "
                            + "Accepts either three expressions in an ordered list or three named parameters.")),
                    new MongoShellOperator("$ifNull", "operator", doc("Returns either the non-null result of the first expression or the result of the second expression if the first expression results in a null result. Null result encompasses "
                            + "instances of undefined values or missing fields. Accepts two expressions as arguments. The result of the second expression can be null.")).maxVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$ifNull", "operator", doc("Evaluates input expressions for null values and returns:\n\n* The first non-null input expression value found."
                            + "\n* Or a replacement expression value if all input expressions evaluate to null. \n\nNull result encompasses instances of undefined values or missing fields. "
                            + "Accepts multiple input expressions as arguments before a replacement expression.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$switch", "operator", doc("Evaluates a series of case expressions. When it finds an expression which evaluates to true, $switch executes a specified expression "
                            + "and breaks out of the control flow.")).minVersion(ServerVersion.of(3, 4, 0)),
                    // Custom expressions
                    new MongoShellOperator("$function", "operator", doc("Defines a custom function.")).minVersion(ServerVersion.of(4, 4, 0)),
                    // Miscellaneous expressions
                    new MongoShellOperator("$binarySize", "operator", doc("Returns the size of a given string or binary data value's content in bytes.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new MongoShellOperator("$bsonSize", "operator", doc("Returns the size in bytes of a given document (i.e. bsontype Object) when encoded as BSON.")).minVersion(ServerVersion.of(4, 4, 0)),
                    // Date expressions
                    new MongoShellOperator("$dateAdd", "operator", doc("Adds a number of time units to a date object.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$dateDiff", "operator", doc("Returns the difference between two dates.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$dateFromParts", "operator", doc("Constructs a BSON Date object given the date's constituent parts.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new MongoShellOperator("$dateFromString", "operator", doc("Converts a date/time string to a date object.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new MongoShellOperator("$dateSubtract", "operator", doc("Subtracts a number of time units from a date object.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$dateToParts", "operator", doc("Returns a document containing the constituent parts of a date.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new MongoShellOperator("$dateToString", "operator", doc("Returns the date as a formatted string.")),
                    new MongoShellOperator("$dateTrunc", "operator", doc("Truncates a date.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$dayOfMonth", "operator", doc("Returns the day of the month for a date as a number between 1 and 31.")),
                    new MongoShellOperator("$dayOfWeek", "operator", doc("Returns the day of the week for a date as a number between 1 (Sunday) and 7 (Saturday).")),
                    new MongoShellOperator("$dayOfYear", "operator", doc("Returns the day of the year for a date as a number between 1 and 366 (leap year).")),
                    new MongoShellOperator("$hour", "operator", doc("Returns the hour for a date as a number between 0 and 23.")),
                    new MongoShellOperator("$isoDayOfWeek", "operator", doc("Returns the weekday number in ISO 8601 format, ranging from 1 (for Monday) to 7 (for Sunday).")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$isoWeek", "operator", doc("Returns the week number in ISO 8601 format, ranging from 1 to 53. Week numbers start at 1 with the week (Monday through Sunday) that contains the year's first Thursday.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$isoWeekYear", "operator", doc("Returns the year number in ISO 8601 format. The year starts with the Monday of week 1 (ISO 8601) and ends with the Sunday of the last week (ISO 8601).")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$millisecond", "operator", doc("Returns the milliseconds of a date as a number between 0 and 999.")),
                    new MongoShellOperator("$minute", "operator", doc("Returns the minute for a date as a number between 0 and 59.")),
                    new MongoShellOperator("$month", "operator", doc("Returns the month for a date as a number between 1 (January) and 12 (December).")),
                    new MongoShellOperator("$second", "operator", doc("Returns the seconds for a date as a number between 0 and 60 (leap seconds).")),
                    new MongoShellOperator("$toDate", "operator", doc("Converts value to a Date.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$week", "operator", doc("Returns the week number for a date as a number between 0 (the partial week that precedes the first Sunday of the year) and 53 (leap year).")),
                    new MongoShellOperator("$year", "operator", doc("Returns the year for a date as a number (e.g. 2014).")),
                    // Literal expressions
                    new MongoShellOperator("$literal", "operator", doc("Returns a value without parsing. Use for values that the aggregation pipeline may interpret as an expression.")),
                    // Miscellaneous Operators
                    new MongoShellOperator("$getField", "operator", doc("Returns the value of a specified field from a document. You can use $getField "
                            + "to retrieve the value of fields with names that contain periods (.) or start with dollar signs ($).")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$sampleRate", "operator", doc("Randomly select documents at a given rate. Although the exact number of documents selected varies on each run, the quantity chosen approximates the sample rate expressed as a percentage of the total number of documents.")).minVersion(ServerVersion.of(5, 0, 0)),
                    // Object expressions
                    new MongoShellOperator("$objectToArray", "operator", doc("Converts a document to an array of documents representing key-value pairs.")).minVersion(ServerVersion.of(3, 4, 4)),
                    new MongoShellOperator("$setField", "operator", doc("Adds, updates, or removes a specified field in a document. You can use "
                            + "$setField to add, update, or remove fields with names that contain periods (.) or start with dollar signs ($).")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$unsetField", "operator", doc("Removes a specified field from a document. An alias for $setField to remove fields with names that contain periods (.) or that start with dollar signs ($).")).minVersion(ServerVersion.of(5, 0, 0)),
                    // Set expressions
                    new MongoShellOperator("$allElementsTrue", "operator", doc("Returns true if no element of a set evaluates to false, otherwise, returns false. Accepts a single argument expression.")),
                    new MongoShellOperator("$anyElementTrue", "operator", doc("Returns true if any elements of a set evaluate to true; otherwise, returns false. Accepts a single argument expression.")),
                    new MongoShellOperator("$setDifference", "operator", doc("Returns a set with elements that appear in the first set but not in the second set; i.e. performs a relative complement of the second set relative to the first. Accepts exactly two argument expressions.")),
                    new MongoShellOperator("$setEquals", "operator", doc("Returns true if the input sets have the same distinct elements. Accepts two or more argument expressions.")),
                    new MongoShellOperator("$setIntersection", "operator", doc("Returns a set with elements that appear in all of the input sets. Accepts any number of argument expressions.")),
                    new MongoShellOperator("$setIsSubset", "operator", doc("Returns true if all elements of the first set appear in the second set, including when the first set equals the second set; i.e. not a strict subset. Accepts exactly two argument expressions.")),
                    new MongoShellOperator("$setUnion", "operator", doc("Returns a set with elements that appear in any of the input sets.")),
                    // Timestamp expressions
                    new MongoShellOperator("$tsIncrement", "operator", doc("Returns the incrementing ordinal from a timestamp as a long.")).minVersion(ServerVersion.of(5, 1, 0)),
                    new MongoShellOperator("$tsSecond", "operator", doc("Returns the seconds from a timestamp as a long.")).minVersion(ServerVersion.of(5, 1, 0)),
                    // Text expressions
                    new MongoShellOperator("$concat", "operator", doc("Concatenates any number of strings.")),
                    new MongoShellOperator("$indexOfBytes", "operator", doc("Searches a string for an occurrence of a substring and returns the UTF-8 byte index of the first occurrence. If the substring is not found, returns -1.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$indexOfCP", "operator", doc("Searches a string for an occurrence of a substring and returns the UTF-8 code point index of the first occurrence. If the substring is not found, returns -1.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$ltrim", "operator", doc("Removes whitespace or the specified characters from the beginning of a string.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$regexFind", "operator", doc("Applies a regular expression (regex) to a string and returns information on the first matched substring.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$regexFindAll", "operator", doc("Applies a regular expression (regex) to a string and returns information on the all matched substrings.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$regexMatch", "operator", doc("Applies a regular expression (regex) to a string and returns a boolean that indicates if a match is found or not.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$replaceOne", "operator", doc("Replaces the first instance of a matched string in a given input.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new MongoShellOperator("$replaceAll", "operator", doc("Replaces all instances of a matched string in a given input.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new MongoShellOperator("$rtrim", "operator", doc("Removes whitespace or the specified characters from the end of a string.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$split", "operator", doc("Splits a string into substrings based on a delimiter. Returns an array of substrings. If the delimiter is not found within the string, returns an array containing the original string.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$strLenBytes", "operator", doc("Returns the number of UTF-8 encoded bytes in a string.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$strLenCP", "operator", doc("Returns the number of UTF-8 code points in a string.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$strcasecmp", "operator", doc("Performs case-insensitive string comparison and returns: 0 if two strings are equivalent, 1 if the first string is greater than the second, and -1 if the first string is less than the second.")),
                    new MongoShellOperator("$substr", "operator", doc("Deprecated. Use $substrBytes or $substrCP.")),
                    new MongoShellOperator("$substrBytes", "operator", doc("Returns the substring of a string. Starts with the character at the specified UTF-8 byte index (zero-based) in the string and continues for the specified number of bytes.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$substrCP", "operator", doc("Returns the substring of a string. Starts with the character at the specified UTF-8 code point (CP) index (zero-based) in the string and continues for the number of code points specified.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new MongoShellOperator("$toLower", "operator", doc("Converts a string to lowercase. Accepts a single argument expression.")),
                    new MongoShellOperator("$toString", "operator", doc("Converts value to a string.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$trim", "operator", doc("Removes whitespace or the specified characters from the beginning and end of a string.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$toUpper", "operator", doc("Converts a string to uppercase. Accepts a single argument expression.")),
                    new MongoShellOperator("$meta", "operator", doc("Access available per-document metadata related to the aggregation operation.")),
                    // Trigonometry expressions
                    new MongoShellOperator("$sin", "operator", doc("Returns the sine of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$cos", "operator", doc("Returns the cosine of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$tan", "operator", doc("Returns the tangent of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$asin", "operator", doc("Returns the inverse sin (arc sine) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$acos", "operator", doc("Returns the inverse cosine (arc cosine) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$atan", "operator", doc("Returns the inverse tangent (arc tangent) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$atan2", "operator", doc("Returns the inverse tangent (arc tangent) of y / x in radians, where y and x are the first and second values passed to the expression respectively.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$asinh", "operator", doc("Returns the inverse hyperbolic sine (hyperbolic arc sine) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$acosh", "operator", doc("Returns the inverse hyperbolic cosine (hyperbolic arc cosine) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$atanh", "operator", doc("Returns the inverse hyperbolic tangent (hyperbolic arc tangent) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$sinh", "operator", doc("Returns the hyperbolic sine of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$cosh", "operator", doc("Returns the hyperbolic cosine of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$tanh", "operator", doc("Returns the hyperbolic tangent of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$degreesToRadians", "operator", doc("Converts a value from degrees to radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new MongoShellOperator("$radiansToDegrees", "operator", doc("Converts a value from radians to degrees.")).minVersion(ServerVersion.of(4, 2, 0)),
                    // Type expressions
                    new MongoShellOperator("$convert", "operator", doc("Converts a value to a specified type.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$isNumber", "operator", doc("Returns boolean true if the specified expression resolves to an integer, decimal, double, or long.\n"
                            + "Returns boolean false if the expression resolves to any other BSON type, null, or a missing field.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new MongoShellOperator("$toBool", "operator", doc("Converts value to a boolean.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$toDecimal", "operator", doc("Converts value to a Decimal128.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$toDouble", "operator", doc("Converts value to a double.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$toInt", "operator", doc("Converts value to an integer.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$toLong", "operator", doc("Converts value to a long.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$toObjectId", "operator", doc("Converts value to an ObjectId.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new MongoShellOperator("$type", "operator", doc("Returns a string that specifies the BSON type of the argument.")).minVersion(ServerVersion.of(3, 4, 0)),
                    // Accumulators
                    new MongoShellOperator("$accumulator", "operator", doc("Returns the result of a user-defined accumulator function.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new MongoShellOperator("$addToSet", "operator", doc("Returns an array of unique expression values for each group. Order of the array elements is undefined.")),
                    new MongoShellOperator("$avg", "operator", doc("Returns an average of numerical values. Ignores non-numeric values.")),
                    new MongoShellOperator("$count", "operator", doc("Returns the number of documents in a group.")),
                    new MongoShellOperator("$first", "operator", doc("Returns a value from the first document for each group. Order is only defined if the documents are sorted.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new MongoShellOperator("$last", "operator", doc("Returns a value from the last document for each group. Order is only defined if the documents are sorted.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new MongoShellOperator("$max", "operator", doc("Returns the highest expression value for each group.")),
                    new MongoShellOperator("$mergeObjects", "operator", doc("Returns a document created by combining the input documents for each group.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new MongoShellOperator("$min", "operator", doc("Returns the lowest expression value for each group.")),
                    new MongoShellOperator("$push", "operator", doc("Returns an array of expression values for documents in each group.")),
                    new MongoShellOperator("$stdDevPop", "operator", doc("Returns the population standard deviation of the input values.")),
                    new MongoShellOperator("$stdDevSamp", "operator", doc("Returns the sample standard deviation of the input values.")),
                    new MongoShellOperator("$sum", "operator", doc("Returns a sum of numerical values. Ignores non-numeric values.")),
                    new MongoShellOperator("$bottom", "operator", doc("Returns the bottom element within a group according to the specified sort order.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new MongoShellOperator("$bottomN", "operator", doc("Returns an aggregation of the bottom n fields within a group, according to the specified sort order.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new MongoShellOperator("$firstN", "operator", doc("Returns an aggregation of the first n elements within a group. Only meaningful when documents are in a defined order.\n\n\n"
                            + "When used as an 'array operator', returns a specified number of elements from the beginning of an array.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new MongoShellOperator("$lastN", "operator", doc("Returns an aggregation of the last n elements within a group. Only meaningful when documents are in a defined order.\n\n\n"
                            + "When used as an 'array operator', returns a specified number of elements from the end of an array.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new MongoShellOperator("$maxN", "operator", doc("Returns an aggregation of the n maximum valued elements in a group.\n\n\n"
                            + "When used as an 'array operator', returns the n largest values in an array.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new MongoShellOperator("$top", "operator", doc("Returns the top element within a group according to the specified sort order.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new MongoShellOperator("$topN", "operator", doc("Returns an aggregation of the top n fields within a group, according to the specified sort order.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new MongoShellOperator("$median", "operator", doc("Returns an approximation of the median, the 50th percentile, as a scalar value.")).minVersion(ServerVersion.of(7, 0, 0)),
                    new MongoShellOperator("$percentile", "operator", doc("Returns an array of scalar values that correspond to specified percentile values.")).minVersion(ServerVersion.of(7, 0, 0)),
                    // additional variable expressions
                    new MongoShellOperator("$let", "operator", doc("Defines variables for use within the scope of a subexpression and returns the result of the subexpression. Accepts named parameters. Accepts any number of argument expressions.")),
                    // Window operators
                    new MongoShellOperator("$covariancePop", "operator", doc("Returns the population covariance of two numeric expressions.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$covarianceSamp", "operator", doc("Returns the sample covariance of two numeric expressions.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$denseRank", "operator", doc("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition. There are no gaps in the ranks. Ties receive the same rank.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$derivative", "operator", doc("Returns the average rate of change within the specified window.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$documentNumber", "operator", doc("Returns the position of a document (known as the document number) in the $setWindowFields stage partition. Ties result in different adjacent document numbers.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$expMovingAvg", "operator", doc("Returns the exponential moving average for the numeric expression.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$integral", "operator", doc("Returns the approximation of the area under a curve.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$linearFill", "operator", doc("Fills null and missing fields in a window using linear interpolation based on surrounding field values.")).minVersion(ServerVersion.of(5, 3, 0)),
                    new MongoShellOperator("$locf", "operator", doc("Last observation carried forward. Sets values for null and missing fields in a window to the last non-null value for the field.")).minVersion(ServerVersion.of(5, 3, 0)),
                    new MongoShellOperator("$minN", "operator", doc("Returns an aggregation of the n minimum valued elements in a group.\n\n\n"
                            + "When used as an array operator, returns the n smallest values in an array")).minVersion(ServerVersion.of(5, 2, 0)),
                    new MongoShellOperator("$rank", "operator", doc("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new MongoShellOperator("$shift", "operator", doc("Returns the value from an expression applied to a document in a specified position relative to the current document in the $setWindowFields stage partition.")).minVersion(ServerVersion.of(5, 0, 0)),
                    // additional meta operators
                    new MongoShellOperator("$comment", "operator", doc("Adds a comment to the query to identify queries in the database profiler output.")),
                    new MongoShellOperator("$explain", "operator", doc("Forces MongoDB to report on query execution plans. See explain().")),
                    new MongoShellOperator("$hint", "operator", doc("Forces MongoDB to use a specific index. See hint()")),
                    new MongoShellOperator("$maxScan", "operator", doc("Limits the number of documents scanned.")),
                    new MongoShellOperator("$max", "operator", doc("Specifies an exclusive upper limit for the index to use in a query. See max().")),
                    new MongoShellOperator("$maxTimeMS", "operator", doc("Specifies a cumulative time limit in milliseconds for processing operations on a cursor. See maxTimeMS().")),
                    new MongoShellOperator("$min", "operator", doc("Specifies an inclusive lower limit for the index to use in a query. See min().")),
                    new MongoShellOperator("$orderby", "operator", doc("Returns a cursor with documents sorted according to a sort specification. See sort().")),
                    new MongoShellOperator("$query", "operator", doc("Wraps a query document.")),
                    new MongoShellOperator("$returnKey", "operator", doc("Forces the cursor to only return fields included in the index.")),
                    new MongoShellOperator("$showDiskLoc", "operator", doc("Modifies the documents returned to include references to the on-disk location of each document.")),
                    new MongoShellOperator("$natural", "operator", doc("A special sort order that orders documents using the order of documents on disk.")).withCategory("sort-query-operator")
            });
}
