package t3.utils.shell.help;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.results.AggregationStage;
import app.utils.CompletionItem;
import app.utils.OnlineSettings;
import app.utils.ShellFlavor;
import t3.utils.connman.version.ServerVersion;
import t3.utils.connman.version.Version;
import t3.utils.docs.model.DocSection;

/**
 * Base shell completions for
 * the MongoDB shell
 */
public class MongoShellCompletions {

    /**
     * This yields a null link and exactly one DESCRIPTION section.
     */
    private static Document descriptionDoc(String definition) {
        return buildDocument(null, DocSection.DESCRIPTION, definition);
    }

    // args[0] is the link, followed by pairs of section type and section text
    private static Document buildDocument(Object... args) {
        // An empty call throws here, and a non-String first argument fails the cast. A null link
        // is accepted and stored as is.
        String link = (String) args[0];
        List<Document> sections = new ArrayList<>();

        // The loop takes pairs from index 1 in steps of 2. If an odd number of values follows the
        // link, args[ii+1] runs past the end and throws. For example, (link, DESCRIPTION, "x") has
        // length 3, so the loop runs once with ii=1.
        for (int ii = 1; ii < args.length; ii+=2) {
            DocSection sect = (DocSection)args[ii];
            String value = (String)args[ii+1];
            // The section type is stored as the enum's toString() text, so the document holds only
            // strings.
            sections.add(new Document().append("type", sect.toString()).append("value", value));
        }

        return new Document()
                .append("link", link)
                .append("elements", sections);
    }

    private static CompletionItem operatorEntry(AggregationStage op) {
        // The operator name is the completion text, and its definition becomes the only section.
        return new CompletionItem(op.getOperatorName(), "operator", descriptionDoc(op.getDefinition()));
    }

    /**
     * ImmutableList.of rejects null elements and keeps this order. Descriptions here are empty
     * strings, unlike bsonFunctions, which gives call signatures.
     */
    public static final ImmutableList<CompletionItem>
        shellCommands = ImmutableList.of(
            new CompletionItem("help", "shell-helper", ""),
            new CompletionItem("show ", "shell-helper", ""),
            new CompletionItem("it", "shell-helper", ""),
            new CompletionItem("exit", "shell-helper", ""),
            new CompletionItem("help admin", "shell-helper", ""),
            new CompletionItem("help connect", "shell-helper", ""),
            new CompletionItem("help keys", "shell-helper", ""),
            new CompletionItem("help misc", "shell-helper", ""),
            new CompletionItem("help mr", "shell-helper", ""),
            new CompletionItem("show databases", "shell-helper", ""),
            new CompletionItem("show dbs", "shell-helper", ""),
            new CompletionItem("show collections", "shell-helper", ""),
            new CompletionItem("show users", "shell-helper", "").since(null, ServerVersion.of(0,3,1)),
            new CompletionItem("show profile", "shell-helper", "").since(null, ServerVersion.of(0,3,1)),
            new CompletionItem("show logs", "shell-helper", "").since(null, ServerVersion.of(0,3,1)),
            new CompletionItem("show log", "shell-helper", "").since(null, ServerVersion.of(0,3,1)),
            new CompletionItem("show roles", "shell-helper", ""),
            new CompletionItem("use <database-name>", "shell-helper", "")
        );

    public static final ImmutableList<CompletionItem>
        bsonFunctions = ImmutableList.of(
            new CompletionItem("ObjectId", "function", "ObjectId(text?)"),
            new CompletionItem("BinData", "function", "BinData(type, base64)"),
            new CompletionItem("Date", "function", "Date(text?)"),
            new CompletionItem("DBRef", "function", "DBRef(ref, id, db?)"),
            new CompletionItem("Code", "function", "Code(script?)"),
            new CompletionItem("NumberInt", "function", "NumberInt(number?)"),
            new CompletionItem("NumberLong", "function", "NumberLong(number?)"),
            new CompletionItem("NumberDecimal", "function", "NumberDecimal(number?)").since(ServerVersion.of(3,4,0), null),
            new CompletionItem("Timestamp", "function", "Timestamp(time?, offset?)"),
            new CompletionItem("MinKey", "function", "MinKey()"),
            new CompletionItem("MaxKey", "function", "MaxKey()"),
            new CompletionItem("convertShardKeyToHashed", "function", "convertShardKeyToHashed()").since(ServerVersion.of(4,0,0), ServerVersion.of(1,6,1))
    	);

    private static Document doc(String definition) {
        return descriptionDoc(definition);
    }

    /**
     * Holds the fixed table of shell operators offered for completion and help, built once when the
     * class is first loaded. Each entry pairs a name with a kind, a help text and optional server
     * version limits and categories. Aggregation pipeline stages come from the AggregationStage
     * constants rather than being written out. The list is immutable, so changing what is offered
     * means editing this table.
     */
    public static final ImmutableList operators = ImmutableList.of(
            // find queries
            // comparison
            new CompletionItem("$eq", "operator", doc("Matches values that are equal to a specified value.")).withCategory("find-query-operator"),
            new CompletionItem("$gt", "operator", doc("Matches values that are greater than a specified value.")).withCategory("find-query-operator"),
            new CompletionItem("$gte", "operator", doc("Matches values that are greater than or equal to a specified value.")).withCategory("find-query-operator"),
            new CompletionItem("$in", "operator", doc("Matches any of the values specified in an array.")).withCategory("find-query-operator"),
            new CompletionItem("$lt", "operator", doc("Matches values that are less than a specified value.")).withCategory("find-query-operator"),
            new CompletionItem("$lte", "operator", doc("Matches values that are less than or equal to a specified value.")).withCategory("find-query-operator"),
            new CompletionItem("$ne", "operator", doc("Matches all values that are not equal to a specified value.")).withCategory("find-query-operator"),
            new CompletionItem("$nin", "operator", doc("Matches none of the values specified in an array.")).withCategory("find-query-operator"),
            // logical
            new CompletionItem("$and", "operator", doc("Joins query clauses with a logical AND returns all documents that match the conditions of both clauses.")).withCategory("find-query-operator"),
            new CompletionItem("$not", "operator", doc("Inverts the effect of a query expression and returns documents that do not match the query expression.")).withCategory("find-query-operator"),
            new CompletionItem("$nor", "operator", doc("Joins query clauses with a logical NOR returns all documents that fail to match both clauses.")).withCategory("find-query-operator"),
            new CompletionItem("$or", "operator", doc("Joins query clauses with a logical OR returns all documents that match the conditions of either clause.")).withCategory("find-query-operator"),
            // element; all further entries go in through the varargs array
            new CompletionItem[] {
                    new CompletionItem("$exists", "operator", doc("Matches documents that have the specified field.")).withCategory("find-query-operator"),
                    new CompletionItem("$type", "operator", doc("Selects documents if a field is of the specified type.")).withCategory("find-query-operator"),
                    // evaluation
                    new CompletionItem("$expr", "operator", doc("Allows use of aggregation expressions within the query language.")).withCategory("find-query-operator"),
                    new CompletionItem("$jsonSchema", "operator", doc("Validate documents against the given JSON Schema.")).minVersion(ServerVersion.of(3, 6, 0)).withCategory("find-query-operator"),
                    new CompletionItem("$mod", "operator", doc("Performs a modulo operation on the value of a field and selects documents with a specified result.")).withCategory("find-query-operator"),
                    new CompletionItem("$regex", "operator", doc("Selects documents where values match a specified regular expression.")).withCategory("find-query-operator"),
                    new CompletionItem("$text", "operator", doc("Performs text search.")).withCategory("find-query-operator"),
                    new CompletionItem("$where", "operator", doc("Matches documents that satisfy a JavaScript expression.")).withCategory("find-query-operator"),
                    // evaluations are also:
                    new CompletionItem("$search", "operator", doc("A string of terms that MongoDB parses and uses to query the text index.")),
                    new CompletionItem("$language", "operator", doc("The language that determines the list of stop words for the search and the rules for the stemmer and tokenizer.")),
                    new CompletionItem("$diacriticSensitive", "operator", doc("A boolean flag to enable or disable diacritic sensitive search against version 3 text indexes.")),
                    new CompletionItem("$caseSensitive", "operator", doc("A boolean flag to enable or disable case sensitive search.")),
                    // geospatial
                    new CompletionItem("$geoIntersects", "operator", doc("Selects geometries that intersect with a GeoJSON geometry. The 2dsphere index supports $geoIntersects.")),
                    new CompletionItem("$geoWithin", "operator", doc("Selects geometries within a bounding GeoJSON geometry. The 2dsphere and 2d indexes support $geoWithin.")),
                    new CompletionItem("$near", "operator", doc("Returns geospatial objects in proximity to a point. Requires a geospatial index. "
                            + "The 2dsphere and 2d indexes support $near.")),
                    new CompletionItem("$nearSphere", "operator", doc("Returns geospatial objects in proximity to a point on a sphere. "
                            + "Requires a geospatial index. The 2dsphere and 2d indexes support $nearSphere.")),
                    // array
                    new CompletionItem("$all", "operator", doc("Matches arrays that contain all elements specified in the query.")).withCategory("find-query-operator")
                            .withCategory("projection-query-operator"),
                    new CompletionItem("$elemMatch", "operator", doc("Selects documents if element in the array field matches all the specified $elemMatch conditions.")).withCategory("find-query-operator"),
                    new CompletionItem("$size", "operator", doc("Selects documents if the array field is a specified size.")).withCategory("find-query-operator"),
                    // bitwise
                    new CompletionItem("$bitsAllClear", "operator", doc("Matches numeric or binary values in which a set of bit positions all have a value of 0.")),
                    new CompletionItem("$bitsAllSet", "operator", doc("Matches numeric or binary values in which a set of bit positions all have a value of 1.")),
                    new CompletionItem("$bitsAnyClear", "operator", doc("Matches numeric or binary values in which any bit from a set of bit positions has a value of 0.")),
                    new CompletionItem("$bitsAnySet", "operator", doc("Matches numeric or binary values in which any bit from a set of bit positions has a value of 1.")),
                    // projections
                    new CompletionItem("$", "operator", doc("Acts as a placeholder to update or project the first element that matches the query condition."))
                            .withCategory("projection-query-operator"),
                    new CompletionItem("$elemMatch", "operator", doc("Projects the first element in an array that matches the specified $elemMatch condition.")).withCategory("projection-query-operator"),
                    new CompletionItem("$meta", "operator", doc("Projects the document's score assigned during $text operation.")).withCategory("projection-query-operator"),
                    new CompletionItem("$slice", "operator", doc("Limits the number of elements projected from an array. Supports skip and limit slices.")).withCategory("projection-query-operator"),
                    // meta operators
                    new CompletionItem("$comment", "operator", doc("Adds a comment to a query predicate.")),
                    // make rand not be found if beneath 5.0
                    new CompletionItem("$rand", "operator", doc("Generates a random float between 0 and 1.")).minVersion(ServerVersion.of(5, 0, 0)),
                    // update operators
                    // fields
                    new CompletionItem("$currentDate", "operator", doc("Sets the value of a field to current date, either as a Date or a Timestamp.")),
                    new CompletionItem("$inc", "operator", doc("Increments the value of the field by the specified amount.")),
                    new CompletionItem("$min", "operator", doc("Only updates the field if the specified value is less than the existing field value.")),
                    new CompletionItem("$max", "operator", doc("Only updates the field if the specified value is greater than the existing field value.")),
                    new CompletionItem("$mul", "operator", doc("Multiplies the value of the field by the specified amount.")),
                    new CompletionItem("$rename", "operator", doc("Renames a field.")),
                    new CompletionItem("$set", "operator", doc("Sets the value of a field in a document.")),
                    new CompletionItem("$setOnInsert", "operator", doc("Sets the value of a field if an update results in an insert of a document. Has no effect on update operations that modify existing documents.")),
                    new CompletionItem("$unset", "operator", doc("Removes the specified field from a document.")),
                    // array
                    new CompletionItem("$[]", "operator", doc("Acts as a placeholder to update all elements in an array for the documents that match the query condition.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new CompletionItem("$[<identifier>]", "operator", doc("Acts as a placeholder to update all elements that match the arrayFilters condition for the documents that match the query condition.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new CompletionItem("$addToSet", "operator", doc("Adds elements to an array only if they do not already exist in the set.")),
                    new CompletionItem("$pop", "operator", doc("Removes the first or last item of an array.")),
                    new CompletionItem("$pull", "operator", doc("Removes all array elements that match a specified query.")),
                    new CompletionItem("$push", "operator", doc("Adds an item to an array.")),
                    new CompletionItem("$pullAll", "operator", doc("Removes all matching values from an array.")),
                    new CompletionItem("$sortArray", "operator", doc("Sorts an array based on its elements. The sort order is user specified.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new CompletionItem("$each", "operator", doc("Modifies the $push and $addToSet operators to append multiple items for array updates.")),
                    new CompletionItem("$position", "operator", doc("Modifies the $push operator to specify the position in the array to add elements.")),
                    new CompletionItem("$slice", "operator", doc("Modifies the $push operator to limit the size of updated arrays.")),
                    new CompletionItem("$sort", "operator", doc("Modifies the $push operator to reorder documents stored in an array.")),
                    // bitwise
                    new CompletionItem("$bit", "operator", doc("Performs bitwise AND, OR, and XOR updates of integer values.")),
                    // isolate
                    new CompletionItem("$isolated", "operator", doc("Prevents a write operation that affects multiple documents from yielding to other reads or writes "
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
                    new CompletionItem("$abs", "operator", doc("Returns the absolute value of a number.")),
                    new CompletionItem("$add", "operator", doc("Adds numbers to return the sum, or adds numbers and a date to return a new date. If adding numbers and a date, treats the numbers "
                            + "as milliseconds. Accepts any number of argument expressions, but at most, one expression can resolve to a date.")),
                    new CompletionItem("$ceil", "operator", doc("Returns the smallest integer greater than or equal to the specified number.")),
                    new CompletionItem("$divide", "operator", doc("Returns the result of dividing the first number by the second. Accepts two argument expressions.")),
                    new CompletionItem("$exp", "operator", doc("Raises e to the specified exponent.")),
                    new CompletionItem("$floor", "operator", doc("Returns the largest integer less than or equal to the specified number.")),
                    new CompletionItem("$ln", "operator", doc("Calculates the natural log of a number.")),
                    new CompletionItem("$log", "operator", doc("Calculates the log of a number in the specified base.")),
                    new CompletionItem("$log10", "operator", doc("Calculates the log base 10 of a number.")),
                    new CompletionItem("$mod", "operator", doc("Returns the remainder of the first number divided by the second. Accepts two argument expressions.")),
                    new CompletionItem("$multiply", "operator", doc("Multiplies numbers to return the product. Accepts any number of argument expressions.")),
                    new CompletionItem("$pow", "operator", doc("Raises a number to the specified exponent.")),
                    // available from 4.2
                    new CompletionItem("$round", "operator", doc("Rounds a number to a whole integer or to a specified decimal place.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$sqrt", "operator", doc("Calculates the square root.")),
                    new CompletionItem("$subtract", "operator", doc("Returns the result of subtracting the second value from the first. If the two values are numbers, return the difference. If the two values are dates, "
                            + "return the difference in milliseconds. If the two values are a date and a number in milliseconds, return the resulting date. Accepts two argument expressions. If the two values "
                            + "are a date and a number, specify the date argument first as it is not meaningful to subtract a date from a number.")),
                    new CompletionItem("$trunc", "operator", doc("Truncates a number to a whole integer or to a specified decimal place.")),
                    // Array expressions
                    new CompletionItem("$arrayElemAt", "operator", doc("Returns the element at the specified array index.")),
                    new CompletionItem("$arrayToObject", "operator", doc("Converts an array of key value pairs to a document.")).minVersion(ServerVersion.of(3, 4, 4)),
                    new CompletionItem("$concatArrays", "operator", doc("Concatenates arrays to return the concatenated array.")),
                    new CompletionItem("$filter", "operator", doc("Selects a subset of the array to return an array with only the elements that match the filter condition.")),
                    new CompletionItem("$first", "operator", doc("Returns the first array element.")),
                    new CompletionItem("$in", "operator", doc("Returns a boolean indicating whether a specified value is in an array.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$indexOfArray", "operator", doc("Searches an array for an occurrence of a specified value and returns the array index of the first occurrence. If the substring is not found, returns -1.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$isArray", "operator", doc("Determines if the operand is an array. Returns a boolean.")),
                    new CompletionItem("$last", "operator", doc("Returns the last array element.")),
                    new CompletionItem("$map", "operator", doc("Applies a subexpression to each element of an array and returns the array of resulting values in order. Accepts named parameters.")),
                    new CompletionItem("$range", "operator", doc("Outputs an array containing a sequence of integers according to user-defined inputs.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$reduce", "operator", doc("Applies an expression to each element in an array and combines them into a single value.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$reverseArray", "operator", doc("Returns an array with the elements in reverse order.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$size", "operator", doc("Returns the number of elements in the array. Accepts a single expression as argument.")),
                    new CompletionItem("$slice", "operator", doc("Returns a subset of an array.")),
                    new CompletionItem("$zip", "operator", doc("Merge two arrays together.")).minVersion(ServerVersion.of(3, 4, 0)),
                    // Boolean expressions
                    new CompletionItem("$and", "operator", doc("Returns true only when all its expressions evaluate to true. Accepts any number of argument expressions.")),
                    new CompletionItem("$not", "operator", doc("Returns the boolean value that is the opposite of its argument expression. Accepts a single argument expression.")),
                    new CompletionItem("$or", "operator", doc("Returns true when any of its expressions evaluates to true. Accepts any number of argument expressions.")),
                    // Comparison expressions
                    new CompletionItem("$cmp", "operator", doc("Returns 0 if the two values are equivalent, 1 if the first value is greater than the second, and -1 if the first value is less than the second.")),
                    new CompletionItem("$eq", "operator", doc("Returns true if the values are equivalent.")),
                    new CompletionItem("$gt", "operator", doc("Returns true if the first value is greater than the second.")),
                    new CompletionItem("$gte", "operator", doc("Returns true if the first value is greater than or equal to the second.")),
                    new CompletionItem("$lt", "operator", doc("Returns true if the first value is less than the second.")),
                    new CompletionItem("$lte", "operator", doc("Returns true if the first value is less than or equal to the second.")),
                    new CompletionItem("$ne", "operator", doc("Returns true if the values are not equivalent.")),
                    // Conditional expressions
                    new CompletionItem("$cond", "operator", doc("A ternary operator that evaluates one expression, and depending on the result, returns the value of one of the other two expressions. "
                            + "Accepts either three expressions in an ordered list or three named parameters.")),
                    new CompletionItem("$ifNull", "operator", doc("Returns either the non-null result of the first expression or the result of the second expression if the first expression results in a null result. Null result encompasses "
                            + "instances of undefined values or missing fields. Accepts two expressions as arguments. The result of the second expression can be null.")).removedIn(ServerVersion.of(5, 0, 0), null),
                    new CompletionItem("$ifNull", "operator", doc("Evaluates input expressions for null values and returns:\n\n* The first non-null input expression value found."
                            + "\n* Or a replacement expression value if all input expressions evaluate to null. \n\nNull result encompasses instances of undefined values or missing fields. "
                            + "Accepts multiple input expressions as arguments before a replacement expression.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$switch", "operator", doc("Evaluates a series of case expressions. When it finds an expression which evaluates to true, $switch executes a specified expression "
                            + "and breaks out of the control flow.")).minVersion(ServerVersion.of(3, 4, 0)),
                    // Custom expressions
                    new CompletionItem("$function", "operator", doc("Defines a custom function.")).minVersion(ServerVersion.of(4, 4, 0)),
                    // Miscellaneous expressions
                    new CompletionItem("$binarySize", "operator", doc("Returns the size of a given string or binary data value's content in bytes.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new CompletionItem("$bsonSize", "operator", doc("Returns the size in bytes of a given document (i.e. bsontype Object) when encoded as BSON.")).minVersion(ServerVersion.of(4, 4, 0)),
                    // Date expressions
                    new CompletionItem("$dateAdd", "operator", doc("Adds a number of time units to a date object.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$dateDiff", "operator", doc("Returns the difference between two dates.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$dateFromParts", "operator", doc("Constructs a BSON Date object given the date's constituent parts.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new CompletionItem("$dateFromString", "operator", doc("Converts a date/time string to a date object.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new CompletionItem("$dateSubtract", "operator", doc("Subtracts a number of time units from a date object.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$dateToParts", "operator", doc("Returns a document containing the constituent parts of a date.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new CompletionItem("$dateToString", "operator", doc("Returns the date as a formatted string.")),
                    new CompletionItem("$dateTrunc", "operator", doc("Truncates a date.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$dayOfMonth", "operator", doc("Returns the day of the month for a date as a number between 1 and 31.")),
                    new CompletionItem("$dayOfWeek", "operator", doc("Returns the day of the week for a date as a number between 1 (Sunday) and 7 (Saturday).")),
                    new CompletionItem("$dayOfYear", "operator", doc("Returns the day of the year for a date as a number between 1 and 366 (leap year).")),
                    new CompletionItem("$hour", "operator", doc("Returns the hour for a date as a number between 0 and 23.")),
                    new CompletionItem("$isoDayOfWeek", "operator", doc("Returns the weekday number in ISO 8601 format, ranging from 1 (for Monday) to 7 (for Sunday).")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$isoWeek", "operator", doc("Returns the week number in ISO 8601 format, ranging from 1 to 53. Week numbers start at 1 with the week (Monday through Sunday) that contains the year's first Thursday.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$isoWeekYear", "operator", doc("Returns the year number in ISO 8601 format. The year starts with the Monday of week 1 (ISO 8601) and ends with the Sunday of the last week (ISO 8601).")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$millisecond", "operator", doc("Returns the milliseconds of a date as a number between 0 and 999.")),
                    new CompletionItem("$minute", "operator", doc("Returns the minute for a date as a number between 0 and 59.")),
                    new CompletionItem("$month", "operator", doc("Returns the month for a date as a number between 1 (January) and 12 (December).")),
                    new CompletionItem("$second", "operator", doc("Returns the seconds for a date as a number between 0 and 60 (leap seconds).")),
                    new CompletionItem("$toDate", "operator", doc("Converts value to a Date.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$week", "operator", doc("Returns the week number for a date as a number between 0 (the partial week that precedes the first Sunday of the year) and 53 (leap year).")),
                    new CompletionItem("$year", "operator", doc("Returns the year for a date as a number (e.g. 2014).")),
                    // Literal expressions
                    new CompletionItem("$literal", "operator", doc("Returns a value without parsing. Use for values that the aggregation pipeline may interpret as an expression.")),
                    // Miscellaneous Operators
                    new CompletionItem("$getField", "operator", doc("Returns the value of a specified field from a document. You can use $getField "
                            + "to retrieve the value of fields with names that contain periods (.) or start with dollar signs ($).")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$sampleRate", "operator", doc("Randomly select documents at a given rate. Although the exact number of documents selected varies on each run, the quantity chosen approximates the sample rate expressed as a percentage of the total number of documents.")).minVersion(ServerVersion.of(5, 0, 0)),
                    // Object expressions
                    new CompletionItem("$objectToArray", "operator", doc("Converts a document to an array of documents representing key-value pairs.")).minVersion(ServerVersion.of(3, 4, 4)),
                    new CompletionItem("$setField", "operator", doc("Adds, updates, or removes a specified field in a document. You can use "
                            + "$setField to add, update, or remove fields with names that contain periods (.) or start with dollar signs ($).")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$unsetField", "operator", doc("Removes a specified field from a document. An alias for $setField to remove fields with names that contain periods (.) or that start with dollar signs ($).")).minVersion(ServerVersion.of(5, 0, 0)),
                    // Set expressions
                    new CompletionItem("$allElementsTrue", "operator", doc("Returns true if no element of a set evaluates to false, otherwise, returns false. Accepts a single argument expression.")),
                    new CompletionItem("$anyElementTrue", "operator", doc("Returns true if any elements of a set evaluate to true; otherwise, returns false. Accepts a single argument expression.")),
                    new CompletionItem("$setDifference", "operator", doc("Returns a set with elements that appear in the first set but not in the second set; i.e. performs a relative complement of the second set relative to the first. Accepts exactly two argument expressions.")),
                    new CompletionItem("$setEquals", "operator", doc("Returns true if the input sets have the same distinct elements. Accepts two or more argument expressions.")),
                    new CompletionItem("$setIntersection", "operator", doc("Returns a set with elements that appear in all of the input sets. Accepts any number of argument expressions.")),
                    new CompletionItem("$setIsSubset", "operator", doc("Returns true if all elements of the first set appear in the second set, including when the first set equals the second set; i.e. not a strict subset. Accepts exactly two argument expressions.")),
                    new CompletionItem("$setUnion", "operator", doc("Returns a set with elements that appear in any of the input sets.")),
                    // Timestamp expressions
                    new CompletionItem("$tsIncrement", "operator", doc("Returns the incrementing ordinal from a timestamp as a long.")).minVersion(ServerVersion.of(5, 1, 0)),
                    new CompletionItem("$tsSecond", "operator", doc("Returns the seconds from a timestamp as a long.")).minVersion(ServerVersion.of(5, 1, 0)),
                    // Text expressions
                    new CompletionItem("$concat", "operator", doc("Concatenates any number of strings.")),
                    new CompletionItem("$indexOfBytes", "operator", doc("Searches a string for an occurrence of a substring and returns the UTF-8 byte index of the first occurrence. If the substring is not found, returns -1.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$indexOfCP", "operator", doc("Searches a string for an occurrence of a substring and returns the UTF-8 code point index of the first occurrence. If the substring is not found, returns -1.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$ltrim", "operator", doc("Removes whitespace or the specified characters from the beginning of a string.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$regexFind", "operator", doc("Applies a regular expression (regex) to a string and returns information on the first matched substring.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$regexFindAll", "operator", doc("Applies a regular expression (regex) to a string and returns information on the all matched substrings.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$regexMatch", "operator", doc("Applies a regular expression (regex) to a string and returns a boolean that indicates if a match is found or not.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$replaceOne", "operator", doc("Replaces the first instance of a matched string in a given input.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new CompletionItem("$replaceAll", "operator", doc("Replaces all instances of a matched string in a given input.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new CompletionItem("$rtrim", "operator", doc("Removes whitespace or the specified characters from the end of a string.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$split", "operator", doc("Splits a string into substrings based on a delimiter. Returns an array of substrings. If the delimiter is not found within the string, returns an array containing the original string.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$strLenBytes", "operator", doc("Returns the number of UTF-8 encoded bytes in a string.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$strLenCP", "operator", doc("Returns the number of UTF-8 code points in a string.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$strcasecmp", "operator", doc("Performs case-insensitive string comparison and returns: 0 if two strings are equivalent, 1 if the first string is greater than the second, and -1 if the first string is less than the second.")),
                    new CompletionItem("$substr", "operator", doc("Deprecated. Use $substrBytes or $substrCP.")),
                    new CompletionItem("$substrBytes", "operator", doc("Returns the substring of a string. Starts with the character at the specified UTF-8 byte index (zero-based) in the string and continues for the specified number of bytes.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$substrCP", "operator", doc("Returns the substring of a string. Starts with the character at the specified UTF-8 code point (CP) index (zero-based) in the string and continues for the number of code points specified.")).minVersion(ServerVersion.of(3, 4, 0)),
                    new CompletionItem("$toLower", "operator", doc("Converts a string to lowercase. Accepts a single argument expression.")),
                    new CompletionItem("$toString", "operator", doc("Converts value to a string.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$trim", "operator", doc("Removes whitespace or the specified characters from the beginning and end of a string.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$toUpper", "operator", doc("Converts a string to uppercase. Accepts a single argument expression.")),
                    new CompletionItem("$meta", "operator", doc("Access available per-document metadata related to the aggregation operation.")),
                    // Trigonometry expressions
                    new CompletionItem("$sin", "operator", doc("Returns the sine of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$cos", "operator", doc("Returns the cosine of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$tan", "operator", doc("Returns the tangent of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$asin", "operator", doc("Returns the inverse sin (arc sine) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$acos", "operator", doc("Returns the inverse cosine (arc cosine) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$atan", "operator", doc("Returns the inverse tangent (arc tangent) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$atan2", "operator", doc("Returns the inverse tangent (arc tangent) of y / x in radians, where y and x are the first and second values passed to the expression respectively.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$asinh", "operator", doc("Returns the inverse hyperbolic sine (hyperbolic arc sine) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$acosh", "operator", doc("Returns the inverse hyperbolic cosine (hyperbolic arc cosine) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$atanh", "operator", doc("Returns the inverse hyperbolic tangent (hyperbolic arc tangent) of a value in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$sinh", "operator", doc("Returns the hyperbolic sine of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$cosh", "operator", doc("Returns the hyperbolic cosine of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$tanh", "operator", doc("Returns the hyperbolic tangent of a value that is measured in radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$degreesToRadians", "operator", doc("Converts a value from degrees to radians.")).minVersion(ServerVersion.of(4, 2, 0)),
                    new CompletionItem("$radiansToDegrees", "operator", doc("Converts a value from radians to degrees.")).minVersion(ServerVersion.of(4, 2, 0)),
                    // Type expressions
                    new CompletionItem("$convert", "operator", doc("Converts a value to a specified type.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$isNumber", "operator", doc("Returns boolean true if the specified expression resolves to an integer, decimal, double, or long.\n"
                            + "Returns boolean false if the expression resolves to any other BSON type, null, or a missing field.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new CompletionItem("$toBool", "operator", doc("Converts value to a boolean.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$toDecimal", "operator", doc("Converts value to a Decimal128.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$toDouble", "operator", doc("Converts value to a double.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$toInt", "operator", doc("Converts value to an integer.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$toLong", "operator", doc("Converts value to a long.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$toObjectId", "operator", doc("Converts value to an ObjectId.")).minVersion(ServerVersion.of(4, 0, 0)),
                    new CompletionItem("$type", "operator", doc("Returns a string that specifies the BSON type of the argument.")).minVersion(ServerVersion.of(3, 4, 0)),
                    // Accumulators
                    new CompletionItem("$accumulator", "operator", doc("Returns the result of a user-defined accumulator function.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new CompletionItem("$addToSet", "operator", doc("Returns an array of unique expression values for each group. Order of the array elements is undefined.")),
                    new CompletionItem("$avg", "operator", doc("Returns an average of numerical values. Ignores non-numeric values.")),
                    new CompletionItem("$count", "operator", doc("Returns the number of documents in a group.")),
                    new CompletionItem("$first", "operator", doc("Returns a value from the first document for each group. Order is only defined if the documents are sorted.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new CompletionItem("$last", "operator", doc("Returns a value from the last document for each group. Order is only defined if the documents are sorted.")).minVersion(ServerVersion.of(4, 4, 0)),
                    new CompletionItem("$max", "operator", doc("Returns the highest expression value for each group.")),
                    new CompletionItem("$mergeObjects", "operator", doc("Returns a document created by combining the input documents for each group.")).minVersion(ServerVersion.of(3, 6, 0)),
                    new CompletionItem("$min", "operator", doc("Returns the lowest expression value for each group.")),
                    new CompletionItem("$push", "operator", doc("Returns an array of expression values for documents in each group.")),
                    new CompletionItem("$stdDevPop", "operator", doc("Returns the population standard deviation of the input values.")),
                    new CompletionItem("$stdDevSamp", "operator", doc("Returns the sample standard deviation of the input values.")),
                    new CompletionItem("$sum", "operator", doc("Returns a sum of numerical values. Ignores non-numeric values.")),
                    new CompletionItem("$bottom", "operator", doc("Returns the bottom element within a group according to the specified sort order.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new CompletionItem("$bottomN", "operator", doc("Returns an aggregation of the bottom n fields within a group, according to the specified sort order.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new CompletionItem("$firstN", "operator", doc("Returns an aggregation of the first n elements within a group. Only meaningful when documents are in a defined order.\n\n\n"
                            + "When used as an 'array operator', returns a specified number of elements from the beginning of an array.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new CompletionItem("$lastN", "operator", doc("Returns an aggregation of the last n elements within a group. Only meaningful when documents are in a defined order.\n\n\n"
                            + "When used as an 'array operator', returns a specified number of elements from the end of an array.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new CompletionItem("$maxN", "operator", doc("Returns an aggregation of the n maximum valued elements in a group.\n\n\n"
                            + "When used as an 'array operator', returns the n largest values in an array.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new CompletionItem("$top", "operator", doc("Returns the top element within a group according to the specified sort order.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new CompletionItem("$topN", "operator", doc("Returns an aggregation of the top n fields within a group, according to the specified sort order.")).minVersion(ServerVersion.of(5, 2, 0)),
                    new CompletionItem("$median", "operator", doc("Returns an approximation of the median, the 50th percentile, as a scalar value.")).minVersion(ServerVersion.of(7, 0, 0)),
                    new CompletionItem("$percentile", "operator", doc("Returns an array of scalar values that correspond to specified percentile values.")).minVersion(ServerVersion.of(7, 0, 0)),
                    // additional variable expressions
                    new CompletionItem("$let", "operator", doc("Defines variables for use within the scope of a subexpression and returns the result of the subexpression. Accepts named parameters. Accepts any number of argument expressions.")),
                    // Window operators
                    new CompletionItem("$covariancePop", "operator", doc("Returns the population covariance of two numeric expressions.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$covarianceSamp", "operator", doc("Returns the sample covariance of two numeric expressions.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$denseRank", "operator", doc("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition. There are no gaps in the ranks. Ties receive the same rank.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$derivative", "operator", doc("Returns the average rate of change within the specified window.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$documentNumber", "operator", doc("Returns the position of a document (known as the document number) in the $setWindowFields stage partition. Ties result in different adjacent document numbers.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$expMovingAvg", "operator", doc("Returns the exponential moving average for the numeric expression.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$integral", "operator", doc("Returns the approximation of the area under a curve.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$linearFill", "operator", doc("Fills null and missing fields in a window using linear interpolation based on surrounding field values.")).minVersion(ServerVersion.of(5, 3, 0)),
                    new CompletionItem("$locf", "operator", doc("Last observation carried forward. Sets values for null and missing fields in a window to the last non-null value for the field.")).minVersion(ServerVersion.of(5, 3, 0)),
                    new CompletionItem("$minN", "operator", doc("Returns an aggregation of the n minimum valued elements in a group.\n\n\n"
                            + "When used as an array operator, returns the n smallest values in an array")).minVersion(ServerVersion.of(5, 2, 0)),
                    new CompletionItem("$rank", "operator", doc("Returns the document position (known as the rank) relative to other documents in the $setWindowFields stage partition.")).minVersion(ServerVersion.of(5, 0, 0)),
                    new CompletionItem("$shift", "operator", doc("Returns the value from an expression applied to a document in a specified position relative to the current document in the $setWindowFields stage partition.")).minVersion(ServerVersion.of(5, 0, 0)),
                    // additional meta operators
                    new CompletionItem("$comment", "operator", doc("Adds a comment to the query to identify queries in the database profiler output.")),
                    new CompletionItem("$explain", "operator", doc("Forces MongoDB to report on query execution plans. See explain().")),
                    new CompletionItem("$hint", "operator", doc("Forces MongoDB to use a specific index. See hint()")),
                    new CompletionItem("$maxScan", "operator", doc("Limits the number of documents scanned.")),
                    new CompletionItem("$max", "operator", doc("Specifies an exclusive upper limit for the index to use in a query. See max().")),
                    new CompletionItem("$maxTimeMS", "operator", doc("Specifies a cumulative time limit in milliseconds for processing operations on a cursor. See maxTimeMS().")),
                    new CompletionItem("$min", "operator", doc("Specifies an inclusive lower limit for the index to use in a query. See min().")),
                    new CompletionItem("$orderby", "operator", doc("Returns a cursor with documents sorted according to a sort specification. See sort().")),
                    new CompletionItem("$query", "operator", doc("Wraps a query document.")),
                    new CompletionItem("$returnKey", "operator", doc("Forces the cursor to only return fields included in the index.")),
                    new CompletionItem("$showDiskLoc", "operator", doc("Modifies the documents returned to include references to the on-disk location of each document.")),
                    new CompletionItem("$natural", "operator", doc("A special sort order that orders documents using the order of documents on disk.")).withCategory("sort-query-operator")
            });

    /**
     * Date hashtag completions, kept in the order written, with every entry tagged "hashtag" and its
     * name including the leading '#'. Plain forms like #lastweek, #nextmonth and #lastyear are
     * rolling spans measured from today or now, while the "cal" forms cover whole calendar periods.
     * The exceptions are #thisweek, #thismonth and #thisyear, which carry the same description as
     * their "cal" twins, so both spellings describe the same calendar period. descriptionDoc runs
     * while this static field initializes, so it must be callable from a static context.
     * ImmutableList.of rejects null elements, so a null entry here fails class loading.
     */
    public static final ImmutableList<CompletionItem> dateHashtags = ImmutableList.of(
            // Date comparisons relative to now:
            new CompletionItem("#nexthour", "hashtag", descriptionDoc("Within the next hour.")),
            new CompletionItem("#lasthour", "hashtag", descriptionDoc("Within the last hour.")),
            new CompletionItem("#nextminute", "hashtag", descriptionDoc("Within the next minute.")),
            new CompletionItem("#lastminute", "hashtag", descriptionDoc("Within the last minute.")),
            new CompletionItem("#uptonow", "hashtag", descriptionDoc("Any time before now (in the past).")),
            new CompletionItem("#fromnow", "hashtag", descriptionDoc("Any time from now (in the future).")),
            // Date comparisons relative to today:
            new CompletionItem("#aftertoday", "hashtag", descriptionDoc("Any time after today.")),
            new CompletionItem("#beforetoday", "hashtag", descriptionDoc("Any time before today.")),
            new CompletionItem("#today", "hashtag", descriptionDoc("Any time today.")),
            new CompletionItem("#tomorrow", "hashtag", descriptionDoc("Any time tomorrow.")),
            new CompletionItem("#yesterday", "hashtag", descriptionDoc("Any time yesterday.")),
            // Date comparisons relative to this week:
            new CompletionItem("#lastweek", "hashtag", descriptionDoc("The last seven days.")),
            new CompletionItem(
                    "#lastcalweek", "hashtag", descriptionDoc("The calendar week before the current calendar week.")),
            new CompletionItem("#nextweek", "hashtag",
                    descriptionDoc("The next week (the rest of today plus the next 7 calendar days).")),
            new CompletionItem(
                    "#nextcalweek", "hashtag", descriptionDoc("The next calendar week following the current calendar week.")),
            new CompletionItem(
                    "#thisweek", "hashtag", descriptionDoc("The current calendar week (Monday to Sunday).")),
            new CompletionItem(
                    "#thiscalweek", "hashtag", descriptionDoc("The current calendar week (Monday to Sunday).")),
            // Date comparisons relative to this month:
            new CompletionItem("#lastmonth", "hashtag",
                    descriptionDoc("The last month leading up to and including the start of today until now.")),
            new CompletionItem(
                    "#lastcalmonth", "hashtag", descriptionDoc("The last calendar month before the current month.")),
            new CompletionItem(
                    "#nextmonth", "hashtag", descriptionDoc("The next month from today including the rest of today.")),
            new CompletionItem(
                    "#nextcalmonth", "hashtag", descriptionDoc("The next calendar month following the current month.")),
            new CompletionItem("#thismonth", "hashtag", descriptionDoc("The current calendar month.")),
            new CompletionItem("#thiscalmonth", "hashtag", descriptionDoc("The current calendar month.")),
            // Date comparisons relative to this year:
            new CompletionItem("#lastyear", "hashtag",
                    descriptionDoc("The last year up to and including the start of today until now.")),
            new CompletionItem("#lastcalyear", "hashtag", descriptionDoc("The last calendar year before this year.")),
            new CompletionItem(
                    "#nextyear", "hashtag", descriptionDoc("The next year from now including the rest of today.")),
            new CompletionItem("#nextcalyear", "hashtag", descriptionDoc("The next calendar year after this year.")),
            new CompletionItem("#thisyear", "hashtag", descriptionDoc("The current calendar year.")),
            new CompletionItem("#thiscalyear", "hashtag", descriptionDoc("The current calendar year.")));

    /**
     * The date range a hashtag's description names, as a condition on a date field that the shell and the query bar
     * run: {$gte: ISODate(start), $lt: ISODate(end)}, without the side a range leaves open. Days, weeks (Monday
     * to Sunday), months and years are those of the given time's zone; any other text is returned as given.
     */
    public static String dateHashtagCondition(String hashtag, ZonedDateTime now) {
        ZonedDateTime today = now.truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime tomorrow = today.plusDays(1);
        ZonedDateTime week = today.with(DayOfWeek.MONDAY);
        ZonedDateTime month = today.withDayOfMonth(1);
        ZonedDateTime year = today.withDayOfYear(1);
        return switch (hashtag) {
            case "#nexthour" -> dateRange(now, now.plusHours(1));
            case "#lasthour" -> dateRange(now.minusHours(1), now);
            case "#nextminute" -> dateRange(now, now.plusMinutes(1));
            case "#lastminute" -> dateRange(now.minusMinutes(1), now);
            case "#uptonow" -> dateRange(null, now);
            case "#fromnow" -> dateRange(now, null);
            case "#aftertoday" -> dateRange(tomorrow, null);
            case "#beforetoday" -> dateRange(null, today);
            case "#today" -> dateRange(today, tomorrow);
            case "#tomorrow" -> dateRange(tomorrow, tomorrow.plusDays(1));
            case "#yesterday" -> dateRange(today.minusDays(1), today);
            case "#lastweek" -> dateRange(today.minusDays(7), now);
            case "#lastcalweek" -> dateRange(week.minusWeeks(1), week);
            case "#nextweek" -> dateRange(now, tomorrow.plusDays(7));
            case "#nextcalweek" -> dateRange(week.plusWeeks(1), week.plusWeeks(2));
            case "#thisweek", "#thiscalweek" -> dateRange(week, week.plusWeeks(1));
            case "#lastmonth" -> dateRange(today.minusMonths(1), now);
            case "#lastcalmonth" -> dateRange(month.minusMonths(1), month);
            case "#nextmonth" -> dateRange(now, tomorrow.plusMonths(1));
            case "#nextcalmonth" -> dateRange(month.plusMonths(1), month.plusMonths(2));
            case "#thismonth", "#thiscalmonth" -> dateRange(month, month.plusMonths(1));
            case "#lastyear" -> dateRange(today.minusYears(1), now);
            case "#lastcalyear" -> dateRange(year.minusYears(1), year);
            case "#nextyear" -> dateRange(now, tomorrow.plusYears(1));
            case "#nextcalyear" -> dateRange(year.plusYears(1), year.plusYears(2));
            case "#thisyear", "#thiscalyear" -> dateRange(year, year.plusYears(1));
            default -> hashtag;
        };
    }

    private static String dateRange(ZonedDateTime from, ZonedDateTime to) {
        List<String> bounds = new ArrayList<>();
        if (from != null) {
            bounds.add("$gte: ISODate(\"" + from.toInstant().truncatedTo(ChronoUnit.MILLIS) + "\")");
        }
        if (to != null) {
            bounds.add("$lt: ISODate(\"" + to.toInstant().truncatedTo(ChronoUnit.MILLIS) + "\")");
        }
        return "{" + String.join(", ", bounds) + "}";
    }

    /**
     * Static, immutable completion tables for the shell, built once when the class loads. An error
     * while building them, such as a duplicate key in a map builder or a null list element, surfaces
     * as an ExceptionInInitializerError on first use of the class. In methodCompletions, each returned
     * type name is looked up again as a key to complete chained calls. For example, "database" then
     * getCollection gives "collection", find gives "query-cursor", and limit gives "query-cursor"
     * again. Types with no key of their own, such as "prettyable", "command-cursor", "planCache" or
     * "bulk_find_upsert", end the chain with no further methods.
     */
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

    public static final ImmutableList helpEntries = ImmutableList.of(
            new CompletionItem(
                    "aggregate",
                    "function",
                    "aggregate(pipeline, options?)",
                    "aggregate([{|}])",
                    buildDocument(
                    OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.aggregate/",
                    DocSection.DESCRIPTION,
                    "Runs a specified admin/diagnostic pipeline which does not require an underlying collection.",
                    DocSection.DESCRIPTION,
                    "The pipeline parameter is an array of stages to execute. It must start with a compatible stage that does not require an underlying collection, such as $currentOp or $listLocalSessions.",
                    DocSection.DESCRIPTION,
                    "The following example runs a pipeline with two stages. The first stage runs the $currentOp operation and the second stage filters the results of that operation.",
                    DocSection.EXAMPLE,
                    "use admin\ndb.aggregate([\n" +
                            "{ $currentOp : { allUsers: true, idleConnections: true } },\n" +
                            "{ $match : { shard: \"shard01\" } }\n" +
                            "])")
                    ).since(Version.of(3,6,0), null),
            new CompletionItem(
                    "cloneCollection",
                    "function",
                    "cloneCollection(from, collection, query?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.cloneCollection/",
                            DocSection.DESCRIPTION,
                            "Removed in MongoDB 4.4",
                            DocSection.DESCRIPTION,
                            "Copies data directly between MongoDB instances.",
                            DocSection.DESCRIPTION,
                            "mongos does not support db.cloneCollection(). db.cloneCollection() cannot be used if the from server has authorization enabled.",
                            DocSection.DESCRIPTION,
                            "This operation copies the profiles collection from the users database on the server at mongodb.example.net. The operation only copies documents that satisfy the query { 'active' : true }.",
                            DocSection.EXAMPLE,
                            "db.cloneCollection('mongodb.example.net:27017', 'users.profile',\n" +
                                    "                    { 'active' : true } )"
                    ))
                    .onlyIn(new ShellFlavor[]{ ShellFlavor.MONGO})
                    .removedIn(Version.of(4, 4, 0), null),
            new CompletionItem(
                    "cloneDatabase",
                    "function",
                    "cloneDatabase(hostname)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.cloneDatabase/",
                            DocSection.DESCRIPTION,
                            "Copies a remote database to the current database. The command assumes that the remote database has the same name as the current database.",
                            DocSection.DESCRIPTION,
                            "To clone a database named importdb on a host named hostname, issue the following:",
                            DocSection.EXAMPLE, "use importdb\ndb.cloneDatabase(\"hostname\")"
                    ))
                    .onlyIn(new ShellFlavor[]{ ShellFlavor.MONGO})
                    .removedIn(Version.of(4, 2, 0), null),
            new CompletionItem(
                    "commandHelp",
                    "function",
                    "commandHelp(command)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.commandHelp/",
                            DocSection.DESCRIPTION,
                            "Displays help text for the specified database command."
                    )),
            new CompletionItem(
                    "copyDatabase",
                    "function",
                    "copyDatabase(fromdb, todb, fromhost?, username?, password?, mechanism?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.copyDatabase/",
                            DocSection.DESCRIPTION,
                            "Copies a database either from one mongod instance to the current mongod instance or within the current mongod.",
                            DocSection.DESCRIPTION,
                            "The following operation copies a database named records into a database named archive_records:",
                            DocSection.EXAMPLE,
                            "db.copyDatabase('records', 'archive_records')"
                    ))
                    .onlyIn(new ShellFlavor[]{ ShellFlavor.MONGO})
                    .removedIn(Version.of(4, 2, 0), null),
            new CompletionItem(
                    "createCollection",
                    "function",
                    "createCollection(name, options?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.createCollection/",
                            DocSection.DESCRIPTION,
                            "Because MongoDB creates a collection implicitly when the collection is first referenced in a command, this method is used primarily for creating new collections that use specific options. For example, you use db.createCollection() to create a capped collection, or to create a new collection that uses document validation.",
                            DocSection.DESCRIPTION,
                            "This command creates a collection named log with a maximum size of 5 megabytes and a maximum of 5000 documents.",
                            DocSection.EXAMPLE,
                            "db.createCollection(\"log\", { capped : true, size : 5242880, max : 5000 } )",
                            DocSection.DESCRIPTION,
                            "The following example creates a contacts collection with a validator that specifies that inserted or updated documents should match at least one of three following conditions:",
                            DocSection.EXAMPLE,
                            "db.createCollection( \"contacts\",\n" +
                                    "{  validator: { $or:\n" +
                                    "    [\n" +
                                    "      { phone: { $type: \"string\" } },\n" +
                                    "      { email: { $regex: /@mongodb\\.com$/ } },\n" +
                                    "      { status: { $in: [ \"Unknown\", \"Incomplete\" ] } }\n" +
                                    "    ]\n" +
                                    "  }\n" +
                                    "})"
                    ))
            ,
            new CompletionItem(
                    "createView",
                    "function",
                    "createView(view, source, pipeline, options?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.createView/",
                            DocSection.DESCRIPTION,
                            "Creates a view as the result of the applying the specified aggregation pipeline to the source collection or view. Views act as read-only collections, and are computed on demand during read operations. MongoDB executes read operations on views as part of the underlying aggregation pipeline.",
                            DocSection.DESCRIPTION,
                            "The following operation creates a managementRatings view with the _id, feedback.management, and department fields:",
                            DocSection.EXAMPLE,
                            "db.createView(\n" +
                                    "  \"managementRatings\",\n" +
                                    "  \"survey\",\n" +
                                    "  [ { $project: {\n" +
                                    "    management: \"$feedback.management\",\n" +
                                    "    department: 1  } } ]\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "currentOp",
                    "function",
                    "currentOp(operations?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.currentOp/",
                            DocSection.DESCRIPTION,
                            "Returns a document that contains information on in-progress operations for the database instance.",
                            DocSection.DESCRIPTION,
                            "The following example returns information on all write operations that are waiting for a lock:",
                            DocSection.EXAMPLE,
                            "db.currentOp({\n" +
                                    "  \"waitingForLock\" : true,\n" +
                                    "  $or: [\n" +
                                    "    { \"op\" : { \"$in\" : [ \"insert\", \"update\", \"remove\" ] } },\n" +
                                    "    { \"query.findandmodify\": { $exists: true } }\n" +
                                    "  ]\n" +
                                    "})"
                            ,
                            DocSection.DESCRIPTION,
                            "The following example returns information on all active operations for database db1 that have been running longer than 3 seconds:",
                            DocSection.EXAMPLE,
                            "db.currentOp({\n" +
                                    "  \"active\" : true,\n" +
                                    "  \"secs_running\" : { \"$gt\" : 3 },\n" +
                                    "  \"ns\" : /^db1\\./\n" +
                                    "})"
                    ))
                    .since(null, Version.of(0, 2, 2)),
            new CompletionItem(
                    "disableFreeMonitoring",
                    "function",
                    "disableFreeMonitoring()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.disableFreeMonitoring/",
                            DocSection.DESCRIPTION,
                            "Disables free Cloud monitoring.",
                            DocSection.DESCRIPTION,
                            "To run db.disableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.\n" +
                                    "Otherwise, you can only enable or disable at startup."
                    ))
                    .since(Version.of(4, 0, 0), Version.of(0, 2, 2)),
            new CompletionItem(
                    "dropDatabase",
                    "function",
                    "dropDatabase(writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.dropDatabase/",
                            DocSection.DESCRIPTION,
                            "Removes the current database, deleting the associated data files.",
                            DocSection.DESCRIPTION,
                            "WARNING\n  This command obtains a global write lock and will block other operations until it has completed.",
                            DocSection.DESCRIPTION,
                            "The following example in the MongoDB Shell uses the use <database> operation to switch the current database to the temp database and then uses the db.dropDatabase() method to drops the temp database:",
                            DocSection.EXAMPLE,
                            "use temp\ndb.dropDatabase()"
                    ))
            ,
            new CompletionItem(
                    "enableFreeMonitoring",
                    "function",
                    "enableFreeMonitoring()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.enableFreeMonitoring/",
                            DocSection.DESCRIPTION,
                            "Enables free monitoring for standalones and replica sets and returns the free monitoring status.",
                            DocSection.DESCRIPTION,
                            "To run db.enableFreeMonitoring(), you must have specified --enableFreeMonitoring command-line option or cloud.monitoring.free.state configuration file set to runtime.\n" +
                                    "Otherwise, you can only enable or disable at startup."
                    ))
                    .since(Version.of(4, 0, 0), null),
            new CompletionItem(
                    "eval",
                    "function",
                    "eval(function, arguments?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.eval/",
                            DocSection.DESCRIPTION,
                            "Provides the ability to run JavaScript code on the MongoDB server.",
                            DocSection.DESCRIPTION,
                            "The following is an example of the db.eval() method:",
                            DocSection.EXAMPLE,
                            "db.eval( function(name, incAmount) {\n" +
                                    "  var doc = db.myCollection.findOne( { name : name } );\n" +
                                    "\n" +
                                    "  doc = doc || { name : name , num : 0 , total : 0 , avg : 0 };\n" +
                                    "\n" +
                                    "   doc.num++;\n" +
                                    "   doc.total += incAmount;\n" +
                                    "   doc.avg = doc.total / doc.num;\n" +
                                    "\n" +
                                    "  db.myCollection.insert( doc );\n" +
                                    "  return doc;\n" +
                                    "}, \"eliot\", 5 );"
                    ))
            ,new CompletionItem(
                            "fsyncLock",
                            "function",
                            "fsyncLock()",
                            buildDocument(
                                    OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.fsyncLock/",
                                    DocSection.DESCRIPTION,
                                    "Forces the mongod to flush all pending write operations to disk and locks the entire mongod instance to prevent additional writes until the user releases the lock with the db.fsyncUnlock() command.",
                                    DocSection.DESCRIPTION,
                                    "db.fsyncLock() is an administrative command."
                    ))
            ,
            new CompletionItem(
                    "fsyncUnlock",
                    "function",
                    "fsyncUnlock()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.fsyncUnlock/",
                            DocSection.DESCRIPTION,
                            "Unlocks a mongod instance to allow writes and reverses the operation of a db.fsyncLock() operation. Typically you will use db.fsyncUnlock() following a database backup operation.",
                            DocSection.DESCRIPTION,
                            "db.fsyncUnlock() is an administrative operation."
                    ))
            ,
            new CompletionItem(
                    "getCollection",
                    "function",
                    "getCollection(name)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getCollection/",
                            DocSection.DESCRIPTION,
                            "Returns a collection object that is functionally equivalent to using the db.<collectionName> syntax. The method is useful for a collection whose name might interact with the shell itself, such as names that begin with _ or that match a database shell method.",
                            DocSection.DESCRIPTION,
                            "The following example uses db.getCollection() to access the auth collection and insert a document into it.",
                            DocSection.EXAMPLE,
                            "var authColl = db.getCollection(\"auth\")\n" +
                                    "\n" +
                                    "authColl.insertOne({\n" +
                                    "  usrName : \"John Doe\",\n" +
                                    "  usrDept : \"Sales\",\n" +
                                    "  usrTitle : \"Executive Account Manager\",\n" +
                                    "  authLevel : 4,\n" +
                                    "  authDept : [ \"Sales\", \"Customers\"]\n" +
                                    "})"
                    ))
            ,
            new CompletionItem(
                    "getCollectionInfos",
                    "function",
                    "getCollectionInfos(filter?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getCollectionInfos/",
                            DocSection.DESCRIPTION,
                            "Returns an array of documents with collection information, i.e. collection name and options, for the current database.",
                            DocSection.DESCRIPTION,
                            "The following returns information for all collections in the example database:",
                            DocSection.EXAMPLE,
                            "use example\ndb.getCollectionInfos()"
                            ,
                            DocSection.DESCRIPTION,
                            "To request collection information for a specific collection, specify the collection name when calling the method, as in the following:",
                            DocSection.EXAMPLE,
                            "use example\ndb.getCollectionInfos( { name: \"restaurants\" } )"
                    ))
            ,
            new CompletionItem(
                    "getCollectionNames",
                    "function",
                    "getCollectionNames()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getCollectionNames/",
                            DocSection.DESCRIPTION,
                            "Returns an array containing the names of all collections in the current database.",
                            DocSection.DESCRIPTION,
                            "The following returns the names of all collections in the records database:",
                            DocSection.EXAMPLE,
                            "use records\ndb.getCollectionNames()"
                    )),
            new CompletionItem(
                    "getFreeMonitoringStatus",
                    "function",
                    "getFreeMonitoringStatus()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getFreeMonitoringStatus/",
                            DocSection.DESCRIPTION,
                            "Returns information on free monitoring status.",
                            DocSection.DESCRIPTION,
                            "The following returns a document with information on free monitoring status",
                            DocSection.EXAMPLE,
                            "db.getFreeMonitoringStatus()"
                    ))
                    .since(Version.of(4,0,0), null)
            ,
            new CompletionItem(
                    "getLastError",
                    "function",
                    "getLastError(w?, wtimeout?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getLastError/",
                            DocSection.DESCRIPTION,
                            "Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the error string for that operation.",
                            DocSection.DESCRIPTION,
                            "When using db.getLastError(), clients must issue the db.getLastError() on the same connection as the write operation they wish to confirm.",
                            DocSection.DESCRIPTION,
                            "The following example issues a db.getLastError() operation that verifies that the preceding write operation, issued over the same connection, has propagated to at least two members of the replica set.",
                            DocSection.EXAMPLE,
                            "db.getLastError(2)"
                    ))
                    .since(null, Version.of(0,3,1))
            ,
            new CompletionItem(
                    "getLastErrorObj",
                    "function",
                    "getLastErrorObj(w?, wtimeout?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getLastErrorObj/",
                            DocSection.DESCRIPTION,
                            "Specifies the level of write concern for confirming the success of previous write operation issued over the same connection and returns the document for that operation.",
                            DocSection.DESCRIPTION,
                            "When using db.getLastErrorObj(), clients must issue the db.getLastErrorObj() on the same connection as the write operation they wish to confirm.",
                            DocSection.DESCRIPTION,
                            "The following example issues a db.getLastErrorObj() operation that verifies that the preceding write operation, issued over the same connection, has propagated to at least two members of the replica set.",
                            DocSection.EXAMPLE,
                            "db.getLastErrorObj(2)"
                    ))
                    .since(null, Version.of(0,3,1))
            ,
            new CompletionItem(
                    "getLogComponents",
                    "function",
                    "getLogComponents()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getLogComponents/",
                            DocSection.DESCRIPTION,
                            "Returns the current verbosity settings. The verbosity settings determine the amount of Log Messages that MongoDB produces for each log message component."
                    ))
            ,
            new CompletionItem(
                    "getMongo",
                    "function",
                    "getMongo()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getMongo/",
                            DocSection.DESCRIPTION,
                            "Returns the current database connection."
                    ))
            ,
            new CompletionItem(
                    "getName",
                    "function",
                    "getName()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getName/",
                            DocSection.DESCRIPTION,
                            "Returns the current database name."
                    ))
            ,
            new CompletionItem(
                    "getPrevError",
                    "function",
                    "getPrevError()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getPrevError/",
                            DocSection.DESCRIPTION,
                            "Removed in MongoDB 4.2",
                            DocSection.DESCRIPTION,
                            "This output reports all errors since the last time the database received a resetError (also db.resetError()) command."
                    ))
                    .onlyIn(new ShellFlavor[]{ShellFlavor.MONGO})
                    .removedIn(Version.of(4, 2, 0), null)
            ,
            new CompletionItem(
                    "getProfilingLevel",
                    "function",
                    "getProfilingLevel()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getProfilingLevel/",
                            DocSection.DESCRIPTION,
                            "This method provides a wrapper around the database command “profile” and returns the current profiling level.",
                            DocSection.DESCRIPTION,
                            "Deprecated since version 1.8.4: Use db.getProfilingStatus() for related functionality."
                    ))
            ,
            new CompletionItem(
                    "getProfilingStatus",
                    "function",
                    "getProfilingStatus()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getProfilingStatus/",
                            DocSection.DESCRIPTION,
                            "Returns the current profile level and slowOpThresholdMs setting."
                    ))
            ,
            new CompletionItem(
                    "getReplicationInfo",
                    "function",
                    "getReplicationInfo()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getReplicationInfo/",
                            DocSection.DESCRIPTION,
                            "Returns a document with the status of the replica set, using data polled from the oplog. Use this output when diagnosing issues with replication."
                    ))
                    .since(null, Version.of(0, 5, 0))
            ,
            new CompletionItem(
                    "getSiblingDB",
                    "function",
                    "getSiblingDB(database)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getSiblingDB/",
                            DocSection.DESCRIPTION,
                            "Used to return another database without modifying the db variable in the shell environment.",
                            DocSection.DESCRIPTION,
                            "You can use db.getSiblingDB() as an alternative to the use <database> helper. This is particularly useful when writing scripts using the MongoDB Shell where the use helper is not available. Consider the following sequence of operations:",
                            DocSection.EXAMPLE,
                            "db = db.getSiblingDB('users')\n" +
                                    "db.active.count()",
                            DocSection.DESCRIPTION,
                            "This operation sets the db object to point to the database named users, and then returns a count of the collection named active. You can create multiple db objects, that refer to different databases, as in the following sequence of operations:",
                            DocSection.EXAMPLE,
                            "users = db.getSiblingDB('users')\n" +
                                    "records = db.getSiblingDB('records')\n" +
                                    "\n" +
                                    "users.active.count()\n" +
                                    "users.active.findOne()\n" +
                                    "\n" +
                                    "records.requests.count()\n" +
                                    "records.requests.findOne()"
                    ))
            ,
            new CompletionItem(
                    "hello",
                    "function",
                    "hello()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.hello/",
                            DocSection.DESCRIPTION,
                            "Returns a document that describes the role of the mongod instance."
                    ))
                    .since(Version.of(3, 6, 21), Version.of(0,12,1))
            ,
            new CompletionItem(
                    "help",
                    "function",
                    "help()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.help/",
                            DocSection.DESCRIPTION,
                            "Returns text output listing common methods on the db object."
                    ))
            ,
            new CompletionItem(
                    "hostInfo",
                    "function",
                    "hostInfo()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.hostInfo/",
                            DocSection.DESCRIPTION,
                            "Returns a document with information about the underlying system that the mongod or mongos runs on. Some of the returned fields are only included on some platforms."
                    ))
            ,
            new CompletionItem(
                    "isMaster",
                    "function",
                    "isMaster()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.isMaster/",
                            DocSection.DESCRIPTION,
                            "Returns a document that describes the role of the mongod instance.",
                            DocSection.DESCRIPTION,
                            "If the mongod is a member of a replica set, then the ismaster and secondary fields report if the instance is the primary or if it is a secondary member of the replica set."
                    )
            )
                    .since(null, Version.of(0, 5, 0))
            ,
            new CompletionItem(
                    "killOp",
                    "function",
                    "killOp(opid)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.killOp/",
                            DocSection.DESCRIPTION,
                            "Terminates an operation as specified by the operation ID. To find operations and their corresponding IDs, see db.currentOp().",
                            DocSection.DESCRIPTION,
                            "WARNING\n  Terminate running operations with extreme caution. Only use db.killOp() to terminate operations initiated by clients and do not terminate internal database operations."
                    ))
                    .since(null, Version.of(0, 2, 2))
            ,
            new CompletionItem(
                    "listCommands",
                    "function",
                    "listCommands()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.listCommands/",
                            DocSection.DESCRIPTION,
                            "Provides a list of all database commands."
                    ))
                    .since(null, Version.of(0, 2, 2))
            ,
            new CompletionItem(
                    "loadServerScripts",
                    "function",
                    "loadServerScripts()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.loadServerScripts/",
                            DocSection.DESCRIPTION,
                            "db.loadServerScripts() loads all scripts in the system.js collection for the current database into the MongoDB Shell session.",
                            DocSection.DESCRIPTION,
                            "The documents in the system.js collection provide functions that your applications can use in any JavaScript context with MongoDB in this database. These contexts include $where clauses and mapReduce operations."
                    ))
            ,
            new CompletionItem(
                    "logout",
                    "function",
                    "logout()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.logout/",
                            DocSection.DESCRIPTION,
                            "Ends the current authentication session. This function has no effect if the current session is not authenticated."
                    ))
            ,
            new CompletionItem(
                    "printCollectionStats",
                    "function",
                    "printCollectionStats()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.printCollectionStats/",
                            DocSection.DESCRIPTION,
                            "Provides a wrapper around the db.collection.stats() method. Returns statistics from every collection separated by three hyphen characters."
                    ))
            ,
            new CompletionItem(
                    "printReplicationInfo",
                    "function",
                    "printReplicationInfo()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.printReplicationInfo/",
                            DocSection.DESCRIPTION,
                            "Prints a formatted report of the replica set member’s oplog."
                    ))
                    .since(null, Version.of(0, 5, 0))
            ,
            new CompletionItem(
                    "printShardingStatus",
                    "function",
                    "printShardingStatus(verbose?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.printShardingStatus/",
                            DocSection.DESCRIPTION,
                            "Prints a formatted report of the sharding configuration and the information regarding existing chunks in a sharded cluster."
                    ))
                    .since(null, Version.of(0, 5, 0))
            ,
            new CompletionItem(
                    "printSlaveReplicationInfo",
                    "function",
                    "printSlaveReplicationInfo()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.printSlaveReplicationInfo/",
                            DocSection.DESCRIPTION,
                            "Returns a formatted report of the status of a replica set from the perspective of the secondary member of the set."
                    ))
                    .since(Version.of(0, 5, 0), null)
                    .removedIn(Version.of(4,4,1), null)
                    .onlyIn(new ShellFlavor[]{ShellFlavor.MONGO})
            ,
            new CompletionItem(
                    "printSecondaryReplicationInfo",
                    "function",
                    "printSecondaryReplicationInfo()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.printSecondaryReplicationInfo/",
                            DocSection.DESCRIPTION,
                            "Prints a formatted report of the replica set status from the perspective of the secondary member of the set."
                    ))
                    .since(Version.of(4,4,1), null)
            ,
            new CompletionItem(
                    "repairDatabase",
                    "function",
                    "repairDatabase()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.repairDatabase/",
                            DocSection.DESCRIPTION,
                            "Removed in MongoDB 4.2",
                            DocSection.DESCRIPTION,
                            "db.repairDatabase() provides a wrapper around the database command repairDatabase, and has the same effect as the run-time option mongod --repair option, limited to only the current database."
                    ))
                    .onlyIn(new ShellFlavor[]{ShellFlavor.MONGO})
                    .removedIn(Version.of(4, 2, 0), null)
            ,
            new CompletionItem(
                    "resetError",
                    "function",
                    "resetError()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.resetError/",
                            DocSection.DESCRIPTION,
                            "Removed in MongoDB 5.0.",
                            DocSection.DESCRIPTION,
                            "Resets the error message returned by db.getPrevError or getPrevError."
                    ))
                    .onlyIn(new ShellFlavor[]{ShellFlavor.MONGO})
                    .removedIn(Version.of(5, 0, 0), null)
            ,
            new CompletionItem(
                    "runCommand",
                    "function",
                    "runCommand(command)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.runCommand/",
                            DocSection.DESCRIPTION,
                            "Provides a helper to run specified database commands. This is the preferred method to issue database commands, as it provides a consistent interface between the shell and drivers."
                    ))
            ,
            new CompletionItem(
                    "serverBuildInfo",
                    "function",
                    "serverBuildInfo()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.serverBuildInfo/",
                            DocSection.DESCRIPTION,
                            "Provides a wrapper around the buildInfo database command. buildInfo returns a document that contains an overview of parameters used to compile this mongod instance."
                    ))
                    .since(null, Version.of(0, 2, 2))
            ,
            new CompletionItem(
                    "serverCmdLineOpts",
                    "function",
                    "serverCmdLineOpts()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.serverCmdLineOpts/",
                            DocSection.DESCRIPTION,
                            "Returns a document that reports on the arguments and configuration options used to start the mongod or mongos instance."
                    ))
            ,
            new CompletionItem(
                    "serverStatus",
                    "function",
                    "serverStatus(options?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.serverStatus/",
                            DocSection.DESCRIPTION,
                            "Returns a document that provides an overview of the database process’s state."
                    ))
                    .since(null, Version.of(0, 2, 2))
            ,
            new CompletionItem(
                    "setLogLevel",
                    "function",
                    "setLogLevel(level, component?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.setLogLevel/",
                            DocSection.DESCRIPTION,
                            "Sets a single verbosity level for log messages.",
                            DocSection.DESCRIPTION,
                            "Omit the <component> parameter to set the default verbosity for all components; i.e. the systemLog.verbosity setting. The operation sets the default verbosity to 1:",
                            DocSection.EXAMPLE,
                            "db.setLogLevel(1)",
                            DocSection.DESCRIPTION,
                            "Specify the <component> parameter to set the verbosity for the component. The following operation updates the systemLog.component.storage.journal.verbosity to 2:",
                            DocSection.EXAMPLE,
                            "db.setLogLevel(2, \"storage.journal\" )"
                    ))
                    .since(null, Version.of(0, 2, 2))
            ,
            new CompletionItem(
                    "setProfilingLevel",
                    "function",
                    "setProfilingLevel(level, slowms?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.setProfilingLevel/",
                            DocSection.DESCRIPTION,
                            "Modifies the current database profiler level used by the database profiling system to capture data about performance."
                    ))
            ,
            new CompletionItem(
                    "shutdownServer",
                    "function",
                    "shutdownServer()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.shutdownServer/",
                            DocSection.DESCRIPTION,
                            "Shuts down the current mongod or mongos process cleanly and safely."
                    ))
            ,
            new CompletionItem(
                    "stats",
                    "function",
                    "stats(scale?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.stats/",
                            DocSection.DESCRIPTION,
                            "Returns statistics that reflect the use state of a single database.",
                            DocSection.DESCRIPTION,
                            "The following example converts the returned values to kilobytes:",
                            DocSection.EXAMPLE,
                            "db.stats(1024)"
                    ))
            ,
            new CompletionItem(
                    "version",
                    "function",
                    "version()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.version/",
                            DocSection.DESCRIPTION,
                            "Returns the version of the mongod or mongos instance."
                    ))
            ,
            new CompletionItem(
                    "upgradeCheck",
                    "function",
                    "upgradeCheck({ collection? }?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.upgradeCheck/",
                            DocSection.DESCRIPTION,
                            "Performs a preliminary check for upgrade preparedness to 2.6. The helper, available in the 2.6 MongoDB Shell, can run connected to either a 2.4 or a 2.6 server.",
                            DocSection.DESCRIPTION,
                            "The following example connects to a secondary running on localhost and runs db.upgradeCheck() against the employees collection in the records database. Because the output from the method can be quite large, the example pipes the output to a file.",
                            DocSection.EXAMPLE,
                            "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheck( { collection: 'employees' } )\"  localhost/records | tee /tmp/upgradecheck.txt"
                    ))
            ,
            new CompletionItem(
                    "upgradeCheckAllDBs",
                    "function",
                    "upgradeCheckAllDBs()",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.upgradeCheckAllDBs/",
                            DocSection.DESCRIPTION,
                            "Performs a preliminary check for upgrade preparedness to 2.6. The helper, available in the 2.6 MongoDB Shell, can run connected to either a 2.4 or a 2.6 server in the admin database.",
                            DocSection.DESCRIPTION,
                            "The following example connects to a secondary running on localhost and runs db.upgradeCheckAllDBs() against the admin database. Because the output from the method can be quite large, the example pipes the output to a file.",
                            DocSection.EXAMPLE,
                            "./mongo --eval \"db.getMongo().setSlaveOk(); db.upgradeCheckAllDBs();\" localhost/admin | tee /tmp/upgradecheckalldbs.txt"
                    ))
            ,
            new CompletionItem(
                    "auth",
                    "function",
                    "auth(username, password)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.auth/",
                            DocSection.DESCRIPTION,
                            "Allows a user to authenticate to the database from within the shell.",
                            DocSection.DESCRIPTION,
                            "The db.auth() method can accept either the username and password:",
                            DocSection.EXAMPLE,
                            "db.auth( <username>, <password> )",
                            DocSection.DESCRIPTION,
                            "a user document that contains the username and password, and optionally, the authentication mechanism and a digest password flag:",
                            DocSection.EXAMPLE,
                            "db.auth({\n" +
                                    "  user: <username>,\n" +
                                    "  pwd: <password>,\n" +
                                    "  mechanism: <authentication mechanism>,\n" +
                                    "  digestPassword: <boolean>\n" +
                                    "})"
                    ))
            ,
            new CompletionItem(
                    "createUser",
                    "function",
                    "createUser(user, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.createUser/",
                            DocSection.DESCRIPTION,
                            "Creates a new user for the database where the method runs. db.createUser() returns a duplicate user error if the user already exists on the database.",
                            DocSection.DESCRIPTION,
                            "The following operation creates accountUser in the products database and gives the user the readWrite and dbAdmin roles.",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.createUser({\n" +
                                    "  user: \"accountUser\",\n" +
                                    "  pwd: \"password\",\n" +
                                    "  roles: [ \"readWrite\", \"dbAdmin\" ],\n" +
                                    "  authenticationRestrictions: [\n" +
                                    "        {\n" +
                                    "          clientSource: [\"<IP>\" | \"<CIDR range>\", ...],\n" +
                                    "          serverAddress: [\"<IP>\", | \"<CIDR range>\", ...]\n" +
                                    "        }],    // Optional, added in MongoDB 3.6\n" +
                                    "  mechanisms: [ \"SCRAM-SHA-256\" ]    // Optional, added in MongoDB 4.0\n" +
                                    "})"
                            ,
                            DocSection.DESCRIPTION,
                            "The following operation creates a user named appAdmin in the admin database and gives the user readWrite access to the config database, which lets the user change certain settings for sharded clusters, such as to the balancer setting.",
                            DocSection.EXAMPLE,
                            "use admin\n" +
                                    "db.createUser({\n" +
                                    "  user: \"appAdmin\",\n" +
                                    "  pwd: \"password\",\n" +
                                    "  roles:\n" +
                                    "    [\n" +
                                    "      { role: \"readWrite\", db: \"config\" },\n" +
                                    "      \"clusterAdmin\"\n" +
                                    "    ],\n" +
                                    "  authenticationRestrictions: [{\n" +
                                    "        clientSource: [\"192.0.2.0\"],\n" +
                                    "        serverAddress: [\"198.51.100.0\"]\n" +
                                    "     }],    // Optional, added in MongoDB 3.6\n" +
                                    "  mechanisms: [ \"SCRAM-SHA-256\" ]    // Optional, added in MongoDB 4.0\n" +
                                    "})"
                    ))
            ,
            new CompletionItem(
                    "updateUser",
                    "function",
                    "updateUser(username, update, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.updateUser/",
                            DocSection.DESCRIPTION,
                            "Updates the user’s profile on the database on which you run the method. An update to a field completely replaces the previous field’s values. This includes updates to the user’s roles array.",
                            DocSection.DESCRIPTION,
                            "The following db.updateUser() method completely replaces the user’s customData and roles data:",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.updateUser( \"appClient01\", {\n" +
                                    "  customData : { employeeId : \"0x3039\" },\n" +
                                    "  roles : [\n" +
                                    "    { role : \"read\", db : \"assets\"  }\n" +
                                    "  ],\n" +
                                    "  authenticationRestrictions: [ {\n" +
                                    "        clientSource: [\"192.0.2.0\"],\n" +
                                    "        serverAddress: [\"198.51.100.0\"]\n" +
                                    "     }],    // Optional,  in version 3.6\n" +
                                    "  mechanisms: [ \"SCRAM-SHA-256\" ]    // Optional, added in MongoDB 4.0\n" +
                                    "})"
                    ))
            ,
            new CompletionItem(
                    "changeUserPassword",
                    "function",
                    "changeUserPassword(username, password, mechanism?, digestPassword?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.changeUserPassword/",
                            DocSection.DESCRIPTION,
                            "Updates a user’s password. Run the method in the database where the user is defined, i.e. the database you created the user.",
                            DocSection.DESCRIPTION,
                            "The following operation changes the password of the user named accountUser in the products database to SOh3TbYhx8ypJPxmt1oOfL:",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.changeUserPassword(\n" +
                                    "  \"accountUser\", \"SOh3TbYhx8ypJPxmt1oOfL\"\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "removeUser",
                    "function",
                    "removeUser(username)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.removeUser/",
                            DocSection.DESCRIPTION,
                            "Removes the specified username from the database.",
                            DocSection.DESCRIPTION,
                            "Deprecated since version 2.6: Use db.dropUser() instead of db.removeUser()"
                    ))
            ,
            new CompletionItem(
                    "dropAllUsers",
                    "function",
                    "dropAllUsers(writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.dropAllUsers/",
                            DocSection.DESCRIPTION,
                            "Removes all users from the current database.",
                            DocSection.DESCRIPTION,
                            "The following db.dropAllUsers() operation drops every user from the products database.",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.dropAllUsers( {w: \"majority\", wtimeout: 5000} )"
                    ))
            ,
            new CompletionItem(
                    "dropUser",
                    "function",
                    "dropUser(username, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.dropUser/",
                            DocSection.DESCRIPTION,
                            "Removes the user from the current database.",
                            DocSection.DESCRIPTION,
                            "The following db.dropUser() operation drops the reportUser1 user on the products database.",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.dropUser(\"reportUser1\", {w: \"majority\", wtimeout: 5000})"
                    ))
            ,
            new CompletionItem(
                    "grantRolesToUser",
                    "function",
                    "grantRolesToUser(username, roles, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.grantRolesToUser/",
                            DocSection.DESCRIPTION,
                            "Grants additional roles to a user.",
                            DocSection.DESCRIPTION,
                            "The following grantRolesToUser() operation gives accountUser01 the readWrite role on the products database and the read role on the stock database.",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.grantRolesToUser(\n" +
                                    "  \"accountUser01\",\n" +
                                    "  [ \"readWrite\" , { role: \"read\", db: \"stock\" } ],\n" +
                                    "  { w: \"majority\" , wtimeout: 4000 }\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "revokeRolesFromUser",
                    "function",
                    "revokeRolesFromUser(user, roles, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.revokeRolesFromUser/",
                            DocSection.DESCRIPTION,
                            "Removes a one or more roles from a user on the current database.",
                            DocSection.DESCRIPTION,
                            "The following db.revokeRolesFromUser() method removes the two of the user’s roles: the read role on the stock database and the readWrite role on the products database, which is also the database on which the method runs:",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.revokeRolesFromUser( \"accountUser01\",\n" +
                                    "  [ { role: \"read\", db: \"stock\" }, \"readWrite\" ],\n" +
                                    "  { w: \"majority\" }\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "getUser",
                    "function",
                    "getUser(username, { showPrivileges?, showCredentials? }?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getUser/",
                            DocSection.DESCRIPTION,
                            "Returns user information for a specified user. Run this method on the user’s database. The user must exist on the database on which the method runs.",
                            DocSection.DESCRIPTION,
                            "The following sequence of operations returns information about the appClient user on the accounts database:",
                            DocSection.EXAMPLE,
                            "use accounts\n" +
                                    "db.getUser(\"appClient\")"
                    ))
            ,
            new CompletionItem(
                    "getUsers",
                    "function",
                    "getUsers(options?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getUsers/",
                            DocSection.DESCRIPTION,
                            "Returns information for all the users in the database.",
                            DocSection.DESCRIPTION,
                            "The \n" +
                                    " db.getUsers() method can take the following options:",
                            DocSection.DESCRIPTION,
                            "db.getUsers( {\n" +
                                    "   showCredentials: <Boolean>,    // Optional\n" +
                                    "   showCustomData: <Boolean>,    // Optional, added in MongoDB 5.2\n" +
                                    "   filter: <document>    // Optional, added in MongoDB 4.0\n" +
                                    "} )"
                    ))
            ,
            new CompletionItem(
                    "createRole",
                    "function",
                    "createRole(role, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.createRole/",
                            DocSection.DESCRIPTION,
                            "Creates a role in a database. You can specify privileges for the role by explicitly listing the privileges or by having the role inherit privileges from other roles or both. The role applies to the database on which you run the method.",
                            DocSection.DESCRIPTION,
                            "The following db.createRole() method creates the myClusterwideAdmin role on the admin database:",
                            DocSection.EXAMPLE,
                            "use admin\n" +
                                    "db.createRole(\n" +
                                    "  {\n" +
                                    "    role: \"myClusterwideAdmin\",\n" +
                                    "    privileges: [\n" +
                                    "      { resource: { cluster: true }, actions: [ \"addShard\" ] },\n" +
                                    "      { resource: { db: \"config\", collection: \"\" }, actions: [ \"find\", \"update\", \"insert\", \"remove\" ] },\n" +
                                    "      { resource: { db: \"users\", collection: \"usersCollection\" }, actions: [ \"update\", \"insert\", \"remove\" ] },\n" +
                                    "      { resource: { db: \"\", collection: \"\" }, actions: [ \"find\" ] }\n" +
                                    "    ],\n" +
                                    "    roles: [\n" +
                                    "      { role: \"read\", db: \"admin\" }\n" +
                                    "    ],\n" +
                                    "  authenticationRestrictions: [ {\n" +
                                    "        clientSource: [\"192.0.2.0\"],\n" +
                                    "        serverAddress: [\"198.51.100.0\"]\n" +
                                    "     }],    // Optional, added in MongoDB 3.6\n" +
                                    "  },\n" +
                                    "  { w: \"majority\" , wtimeout: 5000 }\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "updateRole",
                    "function",
                    "updateRole(rolename, update, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.updateRole/",
                            DocSection.DESCRIPTION,
                            "Updates a user-defined role. The db.updateRole() method must run on the role’s database.",
                            DocSection.DESCRIPTION,
                            "The following db.updateRole() method replaces the privileges and the roles for the inventoryControl role that exists in the products database. The method runs on the database that contains inventoryControl:",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.updateRole(\n" +
                                    "  \"inventoryControl\",\n" +
                                    "  {\n" +
                                    "    privileges:\n" +
                                    "      [\n" +
                                    "        {\n" +
                                    "          resource: { db:\"products\", collection:\"clothing\" },\n" +
                                    "          actions: [ \"update\", \"createCollection\", \"createIndex\"]\n" +
                                    "        }\n" +
                                    "      ],\n" +
                                    "    roles:\n" +
                                    "      [\n" +
                                    "        {\n" +
                                    "          role: \"read\",\n" +
                                    "          db: \"products\"\n" +
                                    "        }\n" +
                                    "      ],\n" +
                                    "  authenticationRestrictions: [ {\n" +
                                    "        clientSource: [\"192.0.2.0\"],\n" +
                                    "        serverAddress: [\"198.51.100.0\"]\n" +
                                    "     }],    // Optional, added in MongoDB 3.6\n" +
                                    "  },\n" +
                                    "  { w:\"majority\" }\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "dropRole",
                    "function",
                    "dropRole(rolename, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.dropRole/",
                            DocSection.DESCRIPTION,
                            "Deletes a user-defined role from the database on which you run the method.",
                            DocSection.DESCRIPTION,
                            "The following operations remove the readPrices role from the products database:",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.dropRole( \"readPrices\", { w: \"majority\" } )"
                    ))
            ,
            new CompletionItem(
                    "dropAllRoles",
                    "function",
                    "dropAllRoles(writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.dropAllRoles/",
                            DocSection.DESCRIPTION,
                            "Deletes all user-defined roles on the database where you run the method.",
                            DocSection.DESCRIPTION,
                            "The following operations drop all user-defined roles from the products database and uses a write concern of majority.",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.dropAllRoles( { w: \"majority\" } )"
                    ))
            ,
            new CompletionItem(
                    "grantPrivilegesToRole",
                    "function",
                    "grantPrivilegesToRole(rolename, privileges, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.grantPrivilegesToRole/",
                            DocSection.DESCRIPTION,
                            "Grants additional privileges to a user-defined role.",
                            DocSection.DESCRIPTION,
                            "The following db.grantPrivilegesToRole() operation grants two additional privileges to the role inventoryCntrl01, which exists on the products database. The operation is run on that database:",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.grantPrivilegesToRole(\n" +
                                    "  \"inventoryCntrl01\",\n" +
                                    "  [\n" +
                                    "    {\n" +
                                    "      resource: { db: \"products\", collection: \"\" },\n" +
                                    "      actions: [ \"insert\" ]\n" +
                                    "    },\n" +
                                    "    {\n" +
                                    "      resource: { db: \"products\", collection: \"system.js\" },\n" +
                                    "      actions: [ \"find\" ]\n" +
                                    "    }\n" +
                                    "  ],\n" +
                                    "  { w: \"majority\" }\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "revokePrivilegesFromRole",
                    "function",
                    "revokePrivilegesFromRole(rolename, privileges, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.revokePrivilegesFromRole/",
                            DocSection.DESCRIPTION,
                            "Removes the specified privileges from the user-defined role on the database where the method runs.",
                            DocSection.DESCRIPTION,
                            "The following operation removes multiple privileges from the associates role:",
                            DocSection.EXAMPLE,
                            "db.revokePrivilegesFromRole(\n" +
                                    "  \"associate\",\n" +
                                    "  [\n" +
                                    "    {\n" +
                                    "       resource: { db: \"products\", collection: \"\" },\n" +
                                    "       actions: [ \"createCollection\", \"createIndex\", \"find\" ]\n" +
                                    "    },\n" +
                                    "    {\n" +
                                    "      resource: { db: \"products\", collection: \"orders\" },\n" +
                                    "      actions: [ \"insert\" ]\n" +
                                    "    }\n" +
                                    "  ],\n" +
                                    "  { w: \"majority\" }\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "grantRolesToRole",
                    "function",
                    "grantRolesToRole(rolename, roles, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.grantRolesToRole/",
                            DocSection.DESCRIPTION,
                            "Grants roles to a user-defined role.",
                            DocSection.DESCRIPTION,
                            "The following grantRolesToRole() operation updates the productsReaderWriter role in the products database to inherit the privileges of productsReader role:",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.grantRolesToRole(\n" +
                                    "  \"productsReaderWriter\",\n" +
                                    "  [ \"productsReader\" ],\n" +
                                    "  { w: \"majority\" , wtimeout: 5000 }\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "revokeRolesFromRole",
                    "function",
                    "revokeRolesFromRole(rolename, roles, writeConcern?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.revokeRolesFromRole/",
                            DocSection.DESCRIPTION,
                            "Removes the specified inherited roles from a role.",
                            DocSection.DESCRIPTION,
                            "The following db.revokeRolesFromRole() operation on the emea database removes two roles from the purchaseAgents role:",
                            DocSection.EXAMPLE,
                            "use emea\n" +
                                    "db.revokeRolesFromRole( \n" +
                                    "  \"purchaseAgents\",\n" +
                                    "  [\n" +
                                    "    \"writeOrdersCollection\",\n" +
                                    "    \"readOrdersCollection\"\n" +
                                    "  ],\n" +
                                    "  { w: \"majority\" , wtimeout: 5000 }\n" +
                                    ")"
                    ))
            ,
            new CompletionItem(
                    "getRole",
                    "function",
                    "getRole(rolename, { showPrivileges?, showBuiltinRoles? }?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getRole/",
                            DocSection.DESCRIPTION,
                            "Returns the roles from which this role inherits privileges. Optionally, the method can also return all the role’s privileges.",
                            DocSection.DESCRIPTION,
                            "The following operation returns role inheritance information for the role associate defined on the products database:",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.getRole( \"associate\" )",
                            DocSection.DESCRIPTION,
                            "The following operation returns role inheritance information and privileges for the role associate defined on the products database:",
                            DocSection.EXAMPLE,
                            "use products\n" +
                                    "db.getRole( \"associate\", { showPrivileges: true } )"
                    ))
            ,
            new CompletionItem(
                    "getRoles",
                    "function",
                    "getRoles({ rolesInfo?, showPrivileges?, showBuiltinRoles? }?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.getRoles/",
                            DocSection.DESCRIPTION,
                            "Returns information for all the roles in the database on which the command runs.",
                            DocSection.DESCRIPTION,
                            "The following operations return documents for all the roles on the products database, including role privileges and built-in roles:",
                            DocSection.EXAMPLE,
                            "db.getRoles({\n" +
                                    "  rolesInfo: 1,\n" +
                                    "  showPrivileges:true,\n" +
                                    "  showBuiltinRoles: true\n" +
                                    "})"
                    ))
            ,
            new CompletionItem(
                    "addUser",
                    "function",
                    "addUser(document)"
            )
            ,
            new CompletionItem(
                    "adminCommand",
                    "function",
                    "adminCommand(command)"
            )
            ,
            new CompletionItem(
                    "currentOP",
                    "function",
                    "currentOP(operations?)"
            )
            ,
            new CompletionItem(
                    "dbEval",
                    "function",
                    "dbEval(function, arguments?)"
            )
            ,
            new CompletionItem(
                    "forceError",
                    "function",
                    "forceError()"
            )
            ,
            new CompletionItem(
                    "getLastErrorCmd",
                    "function",
                    "getLastErrorCmd()"
            )
            ,
            new CompletionItem(
                    "getSisterDB",
                    "function",
                    "getSisterDB(database)"
            )
            ,
            new CompletionItem(
                    "getSlaveOk",
                    "function",
                    "getSlaveOk()"
            )
            ,
            new CompletionItem(
                    "getWriteConcern",
                    "function",
                    "getWriteConcern()"
            )
                    .onlyIn(new ShellFlavor[]{ShellFlavor.MONGO})
            ,
            new CompletionItem(
                    "group",
                    "function",
                    "group(parameters)"
            )
            ,
            new CompletionItem(
                    "groupcmd",
                    "function",
                    "groupcmd(parameters)"
            )
            ,
            new CompletionItem(
                    "groupeval",
                    "function",
                    "groupeval(parameters)"
            )
            ,
            new CompletionItem(
                    "killOP",
                    "function",
                    "killOP(opid)"
            )
            ,
            new CompletionItem(
                    "serverBits",
                    "function",
                    "serverBits()"
            )
            ,
            new CompletionItem(
                    "setSlaveOk",
                    "function",
                    "setSlaveOk(ok?)"
            )
            ,
            new CompletionItem(
                    "setWriteConcern",
                    "function",
                    "setWriteConcern(writeConcern)"
            )
                    .onlyIn(new ShellFlavor[]{ShellFlavor.MONGO})
            ,
            new CompletionItem(
                    "tojson",
                    "function",
                    "tojson()"
            )
            ,
            new CompletionItem(
                    "toString",
                    "function",
                    "toString()"
            )
            ,
            new CompletionItem(
                    "unsetWriteConcern",
                    "function",
                    "unsetWriteConcern()"
            )
            ,
            new CompletionItem(
                    "watch",
                    "function",
                    "watch(pipeline?, options?)",
                    buildDocument(
                            OnlineSettings.DB_METHOD_DOCS.getUrl() + "db.watch/",
                            DocSection.DESCRIPTION,
                            "For replica sets and sharded clusters only.\n" +
                                    "Opens a change stream cursor for a database to report on all its non-system collections."
                    ))
    ); // end helpEntries

    // Shell completion entries, keyed by the scope in which they are offered.
    public static final ImmutableMap completionsByScope =
            ImmutableMap.builder()
                    .put("root", ImmutableList.of(
                            new CompletionItem("rs", "object", ""),
                            new CompletionItem("sh", "object", ""),
                            new CompletionItem("db", "database", ""),
                            new CompletionItem("connect", "function", "connect(url, user?, password?)"),
                            new CompletionItem("cat", "function", "cat(filename)"),
                            new CompletionItem("version", "function", "version()"),
                            new CompletionItem("cd", "function", "cd(path)"),
                            new CompletionItem("sleep", "function", "sleep(timeout)"),
                            new CompletionItem("copyDbpath", "function", "copyDbpath()"),
                            new CompletionItem("resetDbpath", "function", "resetDbpath()"),
                            new CompletionItem("fuzzFile", "function", "fuzzFile(filename)"),
                            new CompletionItem("getHostName", "function", "getHostName()"),
                            new CompletionItem("getMemInfo", "function", "getMemInfo()"),
                            new CompletionItem("hostname", "function", "hostname()"),
                            new CompletionItem("_isWindows", "function", "_isWindows()"),
                            new CompletionItem("listFiles", "function", "listFiles()"),
                            new CompletionItem("load", "function", "load(filename)").since(null, ServerVersion.of(0, 9, 0)),
                            new CompletionItem("ls", "function", "ls()"),
                            new CompletionItem("md5sumFile", "function", "md5sumFile(filename)"),
                            new CompletionItem("mkdir", "function", "mkdir(path)"),
                            new CompletionItem("pwd", "function", "pwd()"),
                            new CompletionItem("quit", "function", "quit()"),
                            new CompletionItem("_rand", "function", "_rand()"),
                            new CompletionItem("removeFile", "function", "removeFile(filename)"),
                            new CompletionItem("setVerboseShell", "function", "setVerboseShell(isVerbose?)"),
                            new CompletionItem("_srand", "function", "_srand()"),
                            new CompletionItem("print", "function", "print(text)")
                    ))
                    .put("root.db", helpEntries)
                    .put("collection_explain", ImmutableList.of(
                            new CompletionItem("aggregate", "function", "aggregate(pipeline, options?)", "aggregate([{|}])"),
                            new CompletionItem("count", "function", "count(query?, options?)").since(null, ServerVersion.of(0, 7, 7)),
                            new CompletionItem("distinct", "function", "distinct(field, query?)").since(null, ServerVersion.of(0, 7, 7)),
                            new CompletionItem("find", "function", "find(criteria?, projection?)", "find({|})"),
                            new CompletionItem("findAndModify", "function", "findAndModify(document)", "findAndModify({|})").since(null, ServerVersion.of(0, 7, 7)),
                            new CompletionItem("group", "function", "group({ key, reduce, initial, keyf?, cond?, finalize? })"),
                            new CompletionItem("remove", "function", "remove(query, justOne?, writeConcern?)").since(null, ServerVersion.of(0, 7, 7)),
                            new CompletionItem("update", "function", "update(query, update, options?)").since(null, ServerVersion.of(0, 7, 7))
                    ))
                    .put("collection", ImmutableList.of(
                            new CompletionItem("help", "function", "help()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl(),
                                    DocSection.DESCRIPTION, "Show help on collection methods.",
                                    DocSection.DESCRIPTION, "The <collection> can be the name of an existing collection or a non-existing collection."
                            )),
                            new CompletionItem("aggregate", "function", "aggregate(pipeline, options?)", "aggregate([{|}])", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.aggregate/", DocSection.DESCRIPTION, "Calculates aggregate values for the data in a collection.",
                                    DocSection.DESCRIPTION, "The following aggregation operation selects documents with status equal to \"A\", groups the matching documents by the cust_id field and calculates the total for each cust_id field from the sum of the amount field, and sorts the results by the total field in descending order:",
                                    DocSection.EXAMPLE, "db.orders.aggregate([\n" +
                                    "  { $match: { status: \"A\" } },\n" +
                                    "  { $group: {\n" +
                                    "    _id: \"$cust_id\",\n" +
                                    "    total: { $sum: \"$amount\" }\n" +
                                    "  } },\n" +
                                    "  { $sort: { total: -1 } }\n" +
                                    "])"
                            )),
                            new CompletionItem("bulkWrite", "function", "bulkWrite(operations, { writeConcern? , ordered? }?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.bulkWrite/",
                                    DocSection.DESCRIPTION, "Performs multiple write operations with controls for order of execution.",
                                    DocSection.DESCRIPTION, "bulkWrite() has the following syntax:",
                                    DocSection.EXAMPLE, "db.collection.bulkWrite(\n" +
                                    "  [ <operation 1>, <operation 2>, ... ],\n" +
                                    "  {\n" +
                                    "    writeConcern : <document>,\n" +
                                    "    ordered : <boolean>\n" +
                                    "  }\n" +
                                    ")",
                                    DocSection.DESCRIPTION, "The following code represents an unordered bulkWrite() with six operations:",
                                    DocSection.EXAMPLE, "db.collection.bulkWrite(\n" +
                                    "  [\n" +
                                    "    { insertOne : <document> },\n" +
                                    "    { updateOne : <document> },\n" +
                                    "    { updateMany : <document> },\n" +
                                    "    { replaceOne : <document> },\n" +
                                    "    { deleteOne : <document> },\n" +
                                    "    { deleteMany : <document> }\n" +
                                    "  ],\n" +
                                    "  { ordered : false }\n" +
                                    ")"
                            )),
                            new CompletionItem("count", "function", "count(query?, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.count/",
                                    DocSection.DESCRIPTION, "Returns the count of documents that would match a find() query. The db.collection.count() method does not perform the find() operation but instead counts and returns the number of results that match a query.",
                                    DocSection.DESCRIPTION, "To count the number of all documents in the orders collection, use the following operation:",
                                    DocSection.EXAMPLE, "db.orders.count()",
                                    DocSection.DESCRIPTION, "Count the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012'):",
                                    DocSection.EXAMPLE, "db.orders.count({\n" +
                                    "  ord_dt: { $gt: new Date('01/01/2012') }\n" +
                                    "})"
                            )),
                            new CompletionItem("countDocuments", "function", "countDocuments(query?, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.countDocuments/",
                                    DocSection.DESCRIPTION, "Returns the count of documents that match the query for a collection or view.",
                                    DocSection.DESCRIPTION, "Unlike db.collection.count(), db.collection.countDocuments() does not use the metadata \n" +
                                    "to return the count. Instead, it performs an aggregation of the document to return an accurate count.",
                                    DocSection.DESCRIPTION, "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') with the limit of 100:",
                                    DocSection.EXAMPLE, "db.orders.countDocuments(\n" +
                                    "  { ord_dt: { $gt: new Date('01/01/2012') } },\n" +
                                    "  { limit: 100 }\n" +
                                    ")"
                            )),
                            new CompletionItem("estimatedDocumentCount", "function", "estimatedDocumentCount(options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.estimatedDocumentCount/",
                                    DocSection.DESCRIPTION, "Returns the count of all documents in a collection or view.",
                                    DocSection.DESCRIPTION, "db.collection.estimatedDocumentCount() does not take a query filter\n" +
                                    "and instead uses metadata to return the count for a collection.",
                                    DocSection.DESCRIPTION, "The following example uses \n" +
                                    "db.collection.estimatedDocumentCount()\n" +
                                    " to retrieve the count of all documents in the orders collection:",
                                    DocSection.EXAMPLE, "db.orders.estimatedDocumentCount({})"
                            )),
                            new CompletionItem("copyTo", "function", "copyTo(newCollection)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.copyTo/",
                                    DocSection.DESCRIPTION, "Copies all documents from collection into newCollection using server-side JavaScript. If newCollection does not exist, MongoDB creates it.",
                                    DocSection.DESCRIPTION, "The following operation copies all documents from the source collection into the target collection.",
                                    DocSection.EXAMPLE, "db.source.copyTo(target)"
                            )),
                            new CompletionItem("createIndex", "function", "createIndex(keys, options?, commitQuorum?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.createIndex/",
                                    DocSection.DESCRIPTION, "Creates indexes on collections.",
                                    DocSection.DESCRIPTION, "The following example creates an ascending index on the field orderDate.",
                                    DocSection.EXAMPLE, "db.collection.createIndex( { orderDate: 1 } )",
                                    DocSection.DESCRIPTION, "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
                                    DocSection.EXAMPLE, "db.collection.createIndex(\n" +
                                    "  { orderDate: 1, zipcode: -1 },\n" +
                                    "  { },\n" +
                                    "  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4\n" +
                                    ")"
                            )),
                            new CompletionItem("createIndexes", "function", "createIndexes([ keyPatterns ], options?, commitQuorum?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.createIndexes/",
                                    DocSection.DESCRIPTION, "Creates one or more indexes on a collection.",
                                    DocSection.DESCRIPTION, "The following example creates an ascending index on the field orderDate.",
                                    DocSection.EXAMPLE, "db.collection.createIndex( { orderDate: 1 } )",
                                    DocSection.DESCRIPTION, "The following example creates two indexes on the restaurants collection: an ascending index on the borough field and a 2dsphere index on the location field.",
                                    DocSection.EXAMPLE, "db.restaurants.createIndexes(\n" +
                                    "  [\n" +
                                    "    {\"borough\": 1},\n" +
                                    "    {\"location\": \"2dsphere\"}\n" +
                                    "  ],\n" +
                                    "  { },\n" +
                                    "  \"majority\"    // commitQuorum parameter is added in MongoDB 4.4. It is supported in mongosh since v1.2.3\n" +
                                    ")"
                            )),
                            new CompletionItem("dataSize", "function", "dataSize()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.dataSize/",
                                    DocSection.DESCRIPTION, "The size of the collection. This method provides a wrapper around the size output of the collStats (i.e. db.collection.stats()) command."
                            )),
                            new CompletionItem("deleteOne", "function", "deleteOne(filter, { writeConcern?, collation? }?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.deleteOne/",
                                    DocSection.DESCRIPTION, "Removes a single document from a collection.",
                                    DocSection.DESCRIPTION, "The following operation deletes the order with _id: ObjectId(\"563237a41a4d68582c2509da\"):",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.orders.deleteOne({\n" +
                                    "    \"_id\" : ObjectId(\"563237a41a4d68582c2509da\")\n" +
                                    "  });\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}",
                                    DocSection.DESCRIPTION, "The following operation deletes the first document with expiryts greater than ISODate(\"2015-11-01T12:40:15Z\"):",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.orders.deleteOne({\n" +
                                    "    \"expiryts\" : {\n" +
                                    "      $lt: ISODate(\"2015-11-01T12:40:15Z\")\n" +
                                    "    }\n" +
                                    "  });\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}"
                            )),
                            new CompletionItem("deleteMany", "function", "deleteMany(filter, { writeConcern?, collation? }? )", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.deleteMany/",
                                    DocSection.DESCRIPTION, "Removes all documents that match the filter from a collection.",
                                    DocSection.DESCRIPTION, "The following operation deletes all documents where client : \"Crude Traders Inc.\":",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.orders.deleteMany({\n" +
                                    "    \"client\" : \"Crude Traders Inc.\"\n" +
                                    "  });\n" +
                                    "} catch (e) {\n" +
                                    "  print (e);\n" +
                                    "}",
                                    DocSection.DESCRIPTION, "The following operation deletes all documents where stock : \"Brent Crude Futures\" and limit is greater than 48.88:",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.orders.deleteMany({\n" +
                                    "    \"stock\" : \"Brent Crude Futures\",\n" +
                                    "    \"limit\" : { $gt : 48.88 }\n" +
                                    "  });\n" +
                                    "} catch (e) {\n" +
                                    "  print (e);\n" +
                                    "}"
                            )),
                            new CompletionItem("distinct", "function", "distinct(field, { collation? }? )", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.distinct/",
                                    DocSection.DESCRIPTION, "Finds the distinct values for a specified field across a single collection and returns the results in an array.",
                                    DocSection.DESCRIPTION, "The following example returns the distinct values for the field dept from all documents in the inventory collection:",
                                    DocSection.EXAMPLE, "db.inventory.distinct( \"dept\" )",
                                    DocSection.DESCRIPTION, "The following example returns the distinct values for the field sku, embedded in the item field, from the documents whose dept is equal to \"A\":",
                                    DocSection.EXAMPLE, "db.inventory.distinct( \"item.sku\", { dept: \"A\" } )"
                            )),
                            new CompletionItem("drop", "function", "drop()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.drop/",
                                    DocSection.DESCRIPTION, "Removes a collection from the database. The method also removes any indexes associated with the dropped collection.",
                                    DocSection.DESCRIPTION, "db.collection.drop() has the form:",
                                    DocSection.EXAMPLE, "db.collection.drop()",
                                    DocSection.DESCRIPTION, "The following operation drops the students collection in the current database.",
                                    DocSection.EXAMPLE, "db.students.drop()"
                            )),
                            new CompletionItem("hideIndex", "function", "hideIndex(index)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.hideIndex/",
                                    DocSection.DESCRIPTION, "Hides an existing index from the query planner..",
                                    DocSection.DESCRIPTION, "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.",
                                    DocSection.DESCRIPTION, "NOTE\n" +
                                    "  You cannot hide the _id index.",
                                    DocSection.DESCRIPTION, "To hide the index catIdx, you can use either the index name:",
                                    DocSection.EXAMPLE, "db.pets.hideIndex( \"catIdx\" )",
                                    DocSection.DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:",
                                    DocSection.EXAMPLE, "db.pets.hideIndex( { \"cat\" : -1 } )"
                            )).since(ServerVersion.of(4, 4, 0), null),
                            new CompletionItem("unhideIndex", "function", "unhideIndex(index)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.unhideIndex/",
                                    DocSection.DESCRIPTION, "Unhides an existing index from the query planner..",
                                    DocSection.DESCRIPTION, "To hide an index, you must have featureCompatibilityVersion set to 4.4 or greater.",
                                    DocSection.DESCRIPTION, "To unhide the index catIdx, you can use either the index name:",
                                    DocSection.EXAMPLE, "db.pets.unhideIndex( \"catIdx\" )",
                                    DocSection.DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:",
                                    DocSection.EXAMPLE, "db.pets.unhideIndex( { \"cat\" : -1 } )"
                            )).since(ServerVersion.of(4, 4, 0), null),
                            new CompletionItem("dropIndex", "function", "dropIndex(index)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.dropIndex/",
                                    DocSection.DESCRIPTION, "Drops or removes the specified index from a collection.",
                                    DocSection.DESCRIPTION, "NOTE\n" +
                                    "  You cannot drop the default index on the _id field.",
                                    DocSection.DESCRIPTION, "To drop the index catIdx, you can use either the index name:",
                                    DocSection.EXAMPLE, "db.pets.dropIndex( \"catIdx\" )",
                                    DocSection.DESCRIPTION, "Or you can use the index specification document { \"cat\" : -1 }:",
                                    DocSection.EXAMPLE, "db.pets.dropIndex( { \"cat\" : -1 } )"
                            )),
                            new CompletionItem("dropIndexes", "function", "dropIndexes(indexes?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.dropIndexes/",
                                    DocSection.DESCRIPTION, "To drop all but the _id index from the collection, omit the parameter.\n" +
                                    "\n" +
                                    "To drop a single index, specify either the index name, the index specification document (unless the index is a text index), or an array of the index name. To drop a text index, specify the index name or an array of the index name instead of the index specification document.\n" +
                                    "\n" +
                                    "To drop multiple indexes (Available starting in MongoDB 4.2), specify an array of the index names."
                            )),
                            new CompletionItem("ensureIndex", "function", "ensureIndex(keys, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.ensureIndex/",
                                    DocSection.DESCRIPTION, "Removed in MongoDB 5.0.",
                                    DocSection.DESCRIPTION, "Creates an index on the specified field if the index does not already exist.",
                                    DocSection.DESCRIPTION, "The following example creates an ascending index on the field orderDate.",
                                    DocSection.EXAMPLE, "db.collection.ensureIndex( { orderDate: 1 } )",
                                    DocSection.DESCRIPTION, "The following example creates a compound index on the orderDate field (in ascending order) and the zipcode field (in descending order).",
                                    DocSection.EXAMPLE, "db.collection.ensureIndex( { orderDate: 1, zipcode: -1 } )"
                            )).removedIn(ServerVersion.of(5, 0, 0), null),
                            new CompletionItem("explain", "function", "explain(verbosity?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.explain/",
                                    DocSection.DESCRIPTION, "Returns information on the query plan for the following operations: aggregate(); count(); distinct(); find(); group(); remove(); and update() methods.",
                                    DocSection.DESCRIPTION, "To use db.collection.explain(), append to db.collection.explain() the method(s) available to explain:",
                                    DocSection.EXAMPLE, "db.products.explain().remove( { category: \"apparel\" }, { justOne: true } )"
                            )),
                            new CompletionItem("find", "function", "find(criteria?, projection?)", "find({|})", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.find/",
                                    DocSection.DESCRIPTION, "Selects documents in a collection and returns a cursor to the selected documents.",
                                    DocSection.DESCRIPTION, "The following query uses $gt to return documents where the value of qty is greater than 4.",
                                    DocSection.EXAMPLE, "db.collection.find( { qty: { $gt: 4 } } )",
                                    DocSection.DESCRIPTION, "The following operation uses dot notation to access fields in an embedded document.",
                                    DocSection.EXAMPLE, "db.bios.find({\n" +
                                    "  \"name.first\": \"Yukihiro\",\n" +
                                    "  \"name.last\": \"Matsumoto\"\n" +
                                    "})"
                            )),
                            new CompletionItem("findAndModify", "function", "findAndModify(document)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.findAndModify/",
                                    DocSection.DESCRIPTION, "Modifies and returns a single document. By default, the returned document does not include the modifications made on the update. To return the document with the modifications made on the update, use the new option.",
                                    DocSection.DESCRIPTION, "The following method updates and returns an existing document in the people collection where the document matches the query criteria:",
                                    DocSection.EXAMPLE, "db.people.findAndModify({\n" +
                                    "  query: { name: \"Tom\", state: \"active\", rating: { $gt: 10 } },\n" +
                                    "  sort: { rating: 1 },\n" +
                                    "  update: { $inc: { score: 1 } }\n" +
                                    "})"
                            )),
                            new CompletionItem("findOne", "function", "findOne(criteria?, projection?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.findOne/",
                                    DocSection.DESCRIPTION, "Returns one document that satisfies the specified query criteria.",
                                    DocSection.DESCRIPTION, "The following operation returns a single document from the bios collection:",
                                    DocSection.EXAMPLE, "db.bios.findOne()",
                                    DocSection.DESCRIPTION, "The following operation returns the first matching document from the bios collection where either the field first in the embedded document name starts with the letter G or where the field birth is less than new Date('01/01/1945'):",
                                    DocSection.EXAMPLE, "db.bios.findOne({\n" +
                                    "  $or: [\n" +
                                    "    { 'name.first' : /^G/ },\n" +
                                    "    { birth: { $lt: new Date('01/01/1945') } }\n" +
                                    "  ]\n" +
                                    "})"
                            )),
                            new CompletionItem("findOneAndDelete", "function", "findOneAndDelete(filter, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.findOneAndDelete/",
                                    DocSection.DESCRIPTION, "Deletes a single document based on the filter and sort criteria, returning the deleted document.",
                                    DocSection.DESCRIPTION, "The following operation finds the first document where name : M. Tagnum and deletes it:",
                                    DocSection.EXAMPLE, "db.scores.findOneAndDelete(\n" +
                                    "  { \"name\" : \"M. Tagnum\" }\n" +
                                    ")",
                                    DocSection.DESCRIPTION, "The following operation first finds all documents where name : \"A. MacDyver\". It then sorts by points ascending before deleting the document with the lowest points value:",
                                    DocSection.EXAMPLE, "db.scores.findOneAndDelete(\n" +
                                    "  { \"name\" : \"A. MacDyver\" },\n" +
                                    "  { sort : { \"points\" : 1 } }\n" +
                                    ")"
                            )),
                            new CompletionItem("findOneAndReplace", "function", "findOneAndReplace(filter, replacement, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.findOneAndReplace/",
                                    DocSection.DESCRIPTION, "Modifies and replaces a single document based on the filter and sort criteria.",
                                    DocSection.DESCRIPTION, "The following operation finds the first document with score less than 20000 and replaces it:",
                                    DocSection.EXAMPLE, "db.scores.findOneAndReplace(\n" +
                                    "  { \"score\" : { $lt : 20000 } },\n" +
                                    "  { \"team\" : \"Observant Badgers\", \"score\" : 20000 }\n" +
                                    ")",
                                    DocSection.DESCRIPTION, "The following operation sorts the result of the filter by score ascending, and replaces the lowest scoring document:",
                                    DocSection.EXAMPLE, "db.scores.findOneAndReplace(\n" +
                                    "  { \"score\" : { $lt : 20000 } },\n" +
                                    "  { \"team\" : \"Observant Badgers\", \"score\" : 20000 },\n" +
                                    "  { sort: { \"score\" : 1 } }\n" +
                                    ")"
                            )),
                            new CompletionItem("findOneAndUpdate", "function", "findOneAndUpdate(filter, update, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.findOneAndUpdate/",
                                    DocSection.DESCRIPTION, "Updates a single document based on the filter and sort criteria.",
                                    DocSection.DESCRIPTION, "The following operation finds the first document where name : R. Stiles and increments the score by 5:",
                                    DocSection.EXAMPLE, "db.scores.findOneAndUpdate(\n" +
                                    "  { \"name\" : \"R. Stiles\" },\n" +
                                    "  { $inc: { \"points\" : 5 } }\n" +
                                    ")",
                                    DocSection.DESCRIPTION, "The following operation updates a document where name : \"A. MacGyver\". The operation sorts the matching documents by points ascending to update the matching document with the least points.",
                                    DocSection.EXAMPLE, "db.scores.findOneAndUpdate(\n" +
                                    "  { \"name\" : \"A. MacDyver\" },\n" +
                                    "  { $inc : { \"points\" : 5 } },\n" +
                                    "  { sort : { \"points\" : 1 } }\n" +
                                    ")"
                            )),
                            new CompletionItem("getIndexes", "function", "getIndexes()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.getIndexes/",
                                    DocSection.DESCRIPTION, "Returns an array that holds a list of documents that identify and describe the existing indexes on the collection."
                            )),
                            new CompletionItem("getShardDistribution", "function", "getShardDistribution()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.getShardDistribution/",
                                    DocSection.DESCRIPTION, "Prints the data distribution statistics for a sharded collection.",
                                    DocSection.DESCRIPTION, "You must call the getShardDistribution() method on a sharded collection, as in the following example:",
                                    DocSection.EXAMPLE, "db.myShardedCollection.getShardDistribution()"
                            )).since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("getShardVersion", "function", "getShardVersion()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.getShardVersion/",
                                    DocSection.DESCRIPTION, "This method returns information regarding the state of data in a sharded cluster that is useful when diagnosing underlying issues with a sharded cluster.",
                                    DocSection.DESCRIPTION, "For internal and diagnostic use only."
                            )).since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("group", "function", "group({ key, reduce, initial, keyf?, cond?, finalize?, collation? })", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.group/", DocSection.DESCRIPTION, "Removed in MongoDB 4.2",
                                    DocSection.DESCRIPTION, "Groups documents in a collection by the specified keys and performs simple aggregation functions such as computing counts and sums.",
                                    DocSection.DESCRIPTION, "NOTE\n" +
                                    "Because db.collection.group() uses JavaScript, it is subject to a number of performance limitations. For most cases the $group operator in the aggregation pipeline provides a suitable alternative with fewer restrictions.",
                                    DocSection.DESCRIPTION, "The following example groups by the ord_dt and item.sku fields, those documents that have ord_dt greater than 01/01/2011 and calculates the sum of the qty field for each grouping:",
                                    DocSection.EXAMPLE, "db.orders.group({\n" +
                                    "  key: { ord_dt: 1, 'item.sku': 1 },\n" +
                                    "  cond: { ord_dt: { $gt: new Date( '01/01/2012' ) } },\n" +
                                    "  reduce: function( curr, result ) {\n" +
                                    "      result.total += curr.item.qty;\n" +
                                    "    },\n" +
                                    "  initial: { total : 0 }\n" +
                                    "})"

                            )).onlyIn(new ShellFlavor[]{ShellFlavor.MONGO}).removedIn(ServerVersion.of(4, 2, 0), null),
                            new CompletionItem("insert", "function", "insert(document, { writeConcern?, ordered? }?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.insert/",
                                    DocSection.DESCRIPTION, "Inserts a document or documents into a collection.",
                                    DocSection.DESCRIPTION, "In the following example, the document passed to the insert() method does not contain the _id field:",
                                    DocSection.EXAMPLE, "db.products.insert( { item: \"card\", qty: 15 } )",
                                    DocSection.DESCRIPTION, "The following example performs a bulk insert of three documents by passing an array of documents to the insert() method.",
                                    DocSection.EXAMPLE, "db.products.insert([\n" +
                                    "  { _id: 11, item: \"pencil\", qty: 50, type: \"no.2\" },\n" +
                                    "  { item: \"pen\", qty: 20 },\n" +
                                    "  { item: \"eraser\", qty: 25 }\n" +
                                    "])"
                            )),
                            new CompletionItem("insertOne", "function", "insertOne(document, { writeConcern? }?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.insertOne/",
                                    DocSection.DESCRIPTION, "Inserts a document into a collection.",
                                    DocSection.DESCRIPTION, "In the following example, the document passed to the insertOne() method does not contain the _id field:",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.products.insertOne( { item: \"card\", qty: 15 } );\n" +
                                    "} catch (e) {\n" +
                                    "  print (e);\n" +
                                    "};"
                            )),
                            new CompletionItem("insertMany", "function", "insertMany(documents, { writeConcern?, ordered? }?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.insertMany/",
                                    DocSection.DESCRIPTION, "Inserts multiple documents into a collection.",
                                    DocSection.DESCRIPTION, "The following example uses db.collection.insertMany() to insert documents that do not contain the _id field:",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.products.insertMany([\n" +
                                    "    { item: \"card\", qty: 15 },\n" +
                                    "    { item: \"envelope\", qty: 20 },\n" +
                                    "    { item: \"stamps\" , qty: 30 }\n" +
                                    "  ]);\n" +
                                    "} catch (e) {\n" +
                                    "  print (e);\n" +
                                    "}"
                            )),
                            new CompletionItem("isCapped", "function", "isCapped()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.isCapped/",
                                    DocSection.DESCRIPTION, "Returns true if the collection is a capped collection, otherwise returns false."
                            )),
                            new CompletionItem("latencyStats", "function", "latencyStats({ histograms? }?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.latencyStats/",
                                    DocSection.DESCRIPTION, "Returns latency statistics for a given collection. It is a wrapper around $collStats."
                            )).since(ServerVersion.of(3, 4, 0), null),
                            new CompletionItem("mapReduce", "function", "mapReduce(map, reduce, options)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.mapReduce/",
                                    DocSection.DESCRIPTION, "The db.collection.mapReduce() method allows you to run map-reduce aggregation operations over a collection.",
                                    DocSection.DESCRIPTION, "Perform the map-reduce operation on the orders collection to group by the cust_id, and calculate the sum of the price for each cust_id:",
                                    DocSection.EXAMPLE, "var mapFunction1 = function() {\n" +
                                    "  emit(this.cust_id, this.price);\n" +
                                    "};\n" +
                                    "var reduceFunction1 = function(keyCustId, valuesPrices) {\n" +
                                    " return Array.sum(valuesPrices);\n" +
                                    "};\n" +
                                    "db.orders.mapReduce(\n" +
                                    "  mapFunction1,\n" +
                                    "  reduceFunction1,\n" +
                                    "  { out: \"map_reduce_example\" }\n" +
                                    ")",
                                    DocSection.DESCRIPTION, "This operation outputs the results to a collection named map_reduce_example."
                            )).since(null, ServerVersion.of(0, 4, 0)),
                            new CompletionItem("reIndex", "function", "reIndex()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.reIndex/",
                                    DocSection.DESCRIPTION, "The db.collection.reIndex() drops all indexes on a collection and recreates them. This operation may be expensive for collections that have a large amount of data and/or a large number of indexes.",
                                    DocSection.DESCRIPTION, "Call this method, which takes no arguments, on a collection object. For example:",
                                    DocSection.EXAMPLE, "db.collection.reIndex()"
                            )),
                            new CompletionItem("replaceOne", "function", "replaceOne(filter, replacement, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.replaceOne/",
                                    DocSection.DESCRIPTION, "Replaces a single document within the collection based on the filter.",
                                    DocSection.DESCRIPTION, "The following operation replaces a single document where name: \"Central Perk Cafe\":",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.restaurant.replaceOne(\n" +
                                    "    { \"name\" : \"Central Perk Cafe\" },\n" +
                                    "    { \"name\" : \"Central Pork Cafe\", \"Borough\" : \"Manhattan\" }\n" +
                                    "  );\n" +
                                    "} catch (e){\n" +
                                    "  print(e);\n" +
                                    "}",
                                    DocSection.DESCRIPTION, "The following operation attempts to replace the document with name : \"Pizza Rat's Pizzaria\", with upsert : true:",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.restaurant.replaceOne(\n" +
                                    "    { \"name\" : \"Pizza Rat's Pizzaria\" },\n" +
                                    "    { \"_id\": 4, \"name\" : \"Pizza Rat's Pizzaria\", \"Borough\" : \"Manhattan\", \"violations\" : 8 },\n" +
                                    "    { upsert: true }\n" +
                                    "  );\n" +
                                    "} catch (e){\n" +
                                    "  print(e);\n" +
                                    "}"
                            )),
                            new CompletionItem("remove", "function", "remove(query, { justOne?, writeConcern?, collation? }?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.remove/",
                                    DocSection.DESCRIPTION, "Removes documents from a collection.",
                                    DocSection.DESCRIPTION, "To remove all documents in a collection, call the remove method with an empty query document {}. The following operation deletes all documents from the bios collection:",
                                    DocSection.EXAMPLE, "db.bios.remove( { } )",
                                    DocSection.DESCRIPTION, "The following operation removes all the documents from the collection products where qty is greater than 20:",
                                    DocSection.EXAMPLE, "db.products.remove( { qty: { $gt: 20 } } )"
                            )),
                            new CompletionItem("renameCollection", "function", "renameCollection(target, dropTarget?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.renameCollection/",
                                    DocSection.DESCRIPTION, "Renames a collection.",
                                    DocSection.DESCRIPTION, "Call the db.collection.renameCollection() method on a collection object. For example:",
                                    DocSection.EXAMPLE, "db.rrecord.renameCollection(\"record\")",
                                    DocSection.DESCRIPTION, "This operation will rename the rrecord collection to record. If the target name (i.e. record) is the name of an existing collection, then the operation will fail."
                            )),
                            new CompletionItem("save", "function", "save(document, { writeConcern? }?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.save/",
                                    DocSection.DESCRIPTION, "Updates an existing document or inserts a new document, depending on its document parameter.",
                                    DocSection.DESCRIPTION, "In the following example, save() method performs an insert since the document passed to the method does not contain the _id field:",
                                    DocSection.EXAMPLE, "db.products.save( { item: \"book\", qty: 40 } )",
                                    DocSection.DESCRIPTION, "In the following example, save() performs an update with upsert:true since the document contains an _id field:",
                                    DocSection.EXAMPLE, "db.products.save( { _id: 100, item: \"water\", qty: 30 } )"
                            )).onlyIn(new ShellFlavor[]{ShellFlavor.MONGO}),
                            new CompletionItem("stats", "function", "stats(scale?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.stats/",
                                    DocSection.DESCRIPTION, "Returns statistics about the collection.",
                                    DocSection.DESCRIPTION, "The following operation returns stats on the restaurants collection:",
                                    DocSection.EXAMPLE, "db.restaurants.stats()",
                                    DocSection.DESCRIPTION, "The following operation changes the scale of data from bytes to kilobytes by specifying a scale of 1024:",
                                    DocSection.EXAMPLE, "db.restaurants.stats( { scale : 1024 } )"
                            )),
                            new CompletionItem("storageSize", "function", "storageSize()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.storageSize/",
                                    DocSection.DESCRIPTION, "The total amount of storage allocated to this collection for document storage."
                            )),
                            new CompletionItem("totalSize", "function", "totalSize()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.totalSize/",
                                    DocSection.DESCRIPTION, "The total size in bytes of the data in the collection plus the size of every indexes on the collection."
                            )),
                            new CompletionItem("totalIndexSize", "function", "totalIndexSize()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.totalIndexSize/",
                                    DocSection.DESCRIPTION, "The total size of all indexes for the collection. "
                            )),
                            new CompletionItem("update", "function", "update(query, update, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.update/",
                                    DocSection.DESCRIPTION, "Modifies an existing document or documents in a collection.",
                                    DocSection.DESCRIPTION, "The following operation uses the $inc operator to increment the stock field; and the $set operator to replace the value of the item field, the publisher field in the info embedded document, the tags field, and the second element in the ratings array.",
                                    DocSection.EXAMPLE, "db.books.update(\n" +
                                    "  { _id: 1 },\n" +
                                    "  {\n" +
                                    "    $inc: { stock: 5 },\n" +
                                    "    $set: {\n" +
                                    "      item: \"ABC123\",\n" +
                                    "      \"info.publisher\": \"2222\",\n" +
                                    "      tags: [ \"software\" ],\n" +
                                    "      \"ratings.1\": { by: \"xyz\", rating: 3 }\n" +
                                    "    }\n" +
                                    "  }\n" +
                                    ")",
                                    DocSection.DESCRIPTION, "The following operation uses the $unset operator to remove the tags field:",
                                    DocSection.EXAMPLE, "db.books.update( { _id: 1 }, { $unset: { tags: 1 } } )"
                            )),
                            new CompletionItem("updateOne", "function", "updateOne(filter, update, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.updateOne/",
                                    DocSection.DESCRIPTION, "Updates a single document within the collection based on the filter.",
                                    DocSection.DESCRIPTION, "The following operation updates a single document where name: \"Central Perk Cafe\" with the violations field:",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.restaurant.updateOne(\n" +
                                    "    { \"name\" : \"Central Perk Cafe\" },\n" +
                                    "    { $set: { \"violations\" : 3 } }\n" +
                                    "  );\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}",
                                    DocSection.DESCRIPTION, "The following operation attempts to update the document with name : \"Pizza Rat's Pizzaria\", while upsert: true :",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.restaurant.updateOne(\n" +
                                    "    { \"name\" : \"Pizza Rat's Pizzaria\" },\n" +
                                    "    { $set: {\"_id\" : 4, \"violations\" : 7, \"borough\" : \"Manhattan\" } },\n" +
                                    "    { upsert: true }\n" +
                                    "  );\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}"
                            )),
                            new CompletionItem("updateMany", "function", "updateMany(filter, update, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.updateMany/",
                                    DocSection.DESCRIPTION, "Updates multiple documents within the collection based on the filter.",
                                    DocSection.DESCRIPTION, "The following operation updates all documents where violations are greater than 4 and $set a flag for review:",
                                    DocSection.EXAMPLE, "try {\n" +
                                    "  db.restaurant.updateMany(\n" +
                                    "    { violations: { $gt: 4 } },\n" +
                                    "    { $set: { \"Review\" : true } }\n" +
                                    "  );\n" +
                                    "} catch (e) {\n" +
                                    "  print(e);\n" +
                                    "}"
                            )),
                            new CompletionItem("validate", "function", "validate(documents?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.validate/",
                                    DocSection.DESCRIPTION, "Validates a collection.",
                                    DocSection.DESCRIPTION, "The method scans a collection’s data structures for correctness and returns a single document that describes the relationship between the logical collection and the physical representation of the data.",
                                    DocSection.DESCRIPTION, "The db.collection.validate() method has the following syntax:",
                                    DocSection.DESCRIPTION, "db.collection.validate({\n" +
                                    "   full: <boolean>,    // Optional\n" +
                                    "   repair: <boolean>    // Optional, added in MongoDB 5.0\n" +
                                    "})"
                            )).since(null, ServerVersion.of(0, 4, 0)),
                            new CompletionItem("getPlanCache", "function", "getPlanCache()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.getPlanCache/",
                                    DocSection.DESCRIPTION, "Returns an interface to access the query plan cache for a collection. The interface provides methods to view and clear the query plan cache."
                            )).since(null, ServerVersion.of(0, 3, 1)),
                            new CompletionItem("initializeOrderedBulkOp", "function", "initializeOrderedBulkOp()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.initializeOrderedBulkOp/",
                                    DocSection.DESCRIPTION, "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an ordered list of write operations that MongoDB executes in bulk.",
                                    DocSection.DESCRIPTION, "The following initializes a Bulk() operations builder on the users collection, adds a series of write operations, and executes the operations:",
                                    DocSection.EXAMPLE, "var bulk = db.users.initializeOrderedBulkOp();\n" +
                                    "bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n" +
                                    "bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n" +
                                    "bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n" +
                                    "bulk.find( { status: \"D\" } ).remove();\n" +
                                    "bulk.find( { status: \"P\" } ).update( { $set: { comment: \"Pending\" } } );\n" +
                                    "bulk.execute();"
                            )).since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("initializeUnorderedBulkOp", "function", "initializeUnorderedBulkOp()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.initializeUnorderedBulkOp/",
                                    DocSection.DESCRIPTION, "Initializes and returns a new Bulk() operations builder for a collection. The builder constructs an unordered list of write operations that MongoDB executes in bulk.",
                                    DocSection.DESCRIPTION, "The following initializes a Bulk() operations builder and adds a series of insert operations to add multiple documents:",
                                    DocSection.EXAMPLE, "var bulk = db.users.initializeUnorderedBulkOp();\n" +
                                    "bulk.insert( { user: \"abc123\", status: \"A\", points: 0 } );\n" +
                                    "bulk.insert( { user: \"ijk123\", status: \"A\", points: 0 } );\n" +
                                    "bulk.insert( { user: \"mop123\", status: \"P\", points: 0 } );\n" +
                                    "bulk.execute();"
                            )).since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("watch", "function", "watch(pipeline?, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "db.collection.watch/",
                                    DocSection.DESCRIPTION, "For replica sets and sharded clusters only\n" +
                                    "Opens a change stream cursor on the collection.\n"
                            ))
                    ))
                    .put("query-cursor", ImmutableList.of(
                            new CompletionItem("_addSpecial", "function", "_addSpecial(name, value)"),
                            new CompletionItem("addOption", "function", "addOption(flag)"),
                            new CompletionItem("batchSize", "function", "batchSize(size)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.batchSize/",
                                    DocSection.DESCRIPTION, "Specifies the number of documents to return in each batch of the response from the MongoDB instance. In most cases, modifying the batch size will not affect the user or the application, as the MongoDB Shell and most drivers return results as if MongoDB returned a single batch.",
                                    DocSection.DESCRIPTION, "The following example sets the batch size for the results of a query (i.e. find()) to 10. The batchSize() method does not change the output in the MongoDB Shell, which, by default, iterates over the first 20 documents.",
                                    DocSection.EXAMPLE, "db.inventory.find().batchSize(10)"
                            )).since(null, ServerVersion.of(0, 7, 7)),
                            new CompletionItem("close", "function", "close()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.close/",
                                    DocSection.DESCRIPTION, "Instructs the server to close a cursor and free associated server resources.",
                                    DocSection.DESCRIPTION, "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
                            )),
                            new CompletionItem("collation", "function", "collation(<collation document>)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.collation/",
                                    DocSection.DESCRIPTION, "Specifies the collation for the cursor returned by the db.collection.find(). To use, append to the db.collection.find().",
                                    DocSection.DESCRIPTION, "The following operation specifies a query filter of 'x: \"a\"'. The operation also includes a collation option with 'locale: \"en_US\"' (US English locale) and 'strength: 1' (compare base characters only; i.e. ignore case and diacritics):",
                                    DocSection.EXAMPLE, "db.foo.find( { x: \"a\" } ).collation( {\n" +
                                    "  locale: \"en_US\",\n" +
                                    "  strength: 1\n" +
                                    "} )"
                            )).since(ServerVersion.of(3, 4, 0),null),
                            new CompletionItem("comment", "function", "comment(comment)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.comment/",
                                    DocSection.DESCRIPTION, "Adds a comment field to the query.",
                                    DocSection.DESCRIPTION, "The following operation attaches a comment to a query on the restaurants collection:",
                                    DocSection.EXAMPLE, "db.restaurants.find(\n" +
                                    "  { \"borough\" : \"Manhattan\" }\n" +
                                    ").comment( \"Find all Manhattan restaurants\" )"
                            )),
                            new CompletionItem("count", "function", "count(applySkipLimit?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.count/",
                                    DocSection.DESCRIPTION, "Counts the number of documents referenced by a cursor.",
                                    DocSection.DESCRIPTION, "The following operation counts the number of all documents in the orders collection:",
                                    DocSection.EXAMPLE, "db.orders.find().count()",
                                    DocSection.DESCRIPTION, "The following operation counts the number of the documents in the orders collection with the field ord_dt greater than new Date('01/01/2012') taking into account the effect of the limit(5):",
                                    DocSection.EXAMPLE, "db.orders.find({\n" +
                                    "  ord_dt: { $gt: new Date('01/01/2012') }\n" +
                                    "}).limit(5).count(true)"
                            )),
                            new CompletionItem("explain", "function", "explain(verbosity?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.explain/",
                                    DocSection.DESCRIPTION, "Provides information on the query plan for the db.collection.find() method.",
                                    DocSection.DESCRIPTION, "The following example runs cursor.explain() in “executionStats” verbosity mode to return the query planning and execution information for the specified db.collection.find() operation:",
                                    DocSection.EXAMPLE, "db.products.find(\n" +
                                    "  { quantity: { $gt: 50 }, category: \"apparel\" }\n" +
                                    ").explain(\"executionStats\")"
                            )),
                            new CompletionItem("forEach", "function", "forEach(function)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.forEach/",
                                    DocSection.DESCRIPTION, "Iterates the cursor to apply a JavaScript function to each document from the cursor.",
                                    DocSection.DESCRIPTION, "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
                                    DocSection.EXAMPLE, "db.users.find().forEach(function(myDoc) {\n" +
                                    "print( \"user: \" + myDoc.name );\n" +
                                    "});"
                            )),
                            new CompletionItem("hasNext", "function", "hasNext()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.hasNext/",
                                    DocSection.DESCRIPTION, "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents."
                            )),
                            new CompletionItem("hint", "function", "hint(index)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.hint/",
                                    DocSection.DESCRIPTION, "Call this method on a query to override MongoDB’s default index selection and query optimization process.",
                                    DocSection.DESCRIPTION, "The following example returns all documents in the collection named users using the index on the age field.",
                                    DocSection.EXAMPLE, "db.users.find().hint( { age: 1 } )",
                                    DocSection.DESCRIPTION, "You can also specify the index using the index name:",
                                    DocSection.EXAMPLE, "db.users.find().hint( \"age_1\" )"
                            )),
                            new CompletionItem("itcount", "function", "itcount()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.itcount/",
                                    DocSection.DESCRIPTION, "Counts the number of documents remaining in a cursor."
                            )),
                            new CompletionItem("limit", "function", "limit(maxNumDocuments)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.limit/",
                                    DocSection.DESCRIPTION, "Use the limit() method on a cursor to specify the maximum number of documents the cursor will return.",
                                    DocSection.DESCRIPTION, "Use limit() to maximize performance and prevent MongoDB from returning more results than required for processing."
                            )),
                            new CompletionItem("map", "function", "map(function)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.map/",
                                    DocSection.DESCRIPTION, "Applies function to each document visited by the cursor and collects the return values from successive application into an array.",
                                    DocSection.EXAMPLE, "db.users.find().map(function(u) {\n" +
                                    "  return u.name;\n" +
                                    "});"
                            )),
                            new CompletionItem("maxScan", "function", "maxScan(maxScan)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.maxScan/",
                                    DocSection.DESCRIPTION, "Removed in MongoDB 4.2",
                                    DocSection.DESCRIPTION, "Specifies a maximum number of documents or index keys the query plan will scan. Once the limit is reached, the query terminates execution and returns the current batch of results.",
                                    DocSection.DESCRIPTION, "Assuming this query were answered with a collection scan, the following limits the number of documents to scan to 5:",
                                    DocSection.EXAMPLE, "db.collection.find({\n" +
                                    "  \"status\" : \"OK\"\n" +
                                    "}).maxScan(5)"
                            )).onlyIn(new ShellFlavor[]{ShellFlavor.MONGO}).removedIn(ServerVersion.of(4, 2, 0), null),
                            new CompletionItem("maxTimeMS", "function", "maxTimeMS(timeLimit)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.maxTimeMS/",
                                    DocSection.DESCRIPTION, "Specifies a cumulative time limit in milliseconds for processing operations on a cursor.",
                                    DocSection.DESCRIPTION, "The following query specifies a time limit of 50 milliseconds:",
                                    DocSection.EXAMPLE, "db.collection.find({\n" +
                                    "  description: /August [0-9]+, 1969/\n" +
                                    "}).maxTimeMS(50)"
                            )),
                            new CompletionItem("maxAwaitTimeMS", "function", "maxAwaitTimeMS(timeLimit)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.maxAwaitTimeMS/",
                                    DocSection.DESCRIPTION, "Specifies the maximum time for the server to wait for new documents that match a tailable cursor query on a capped collection.",
                                    DocSection.DESCRIPTION, "The following example Queries the capped sales collection to find agent Mary Kay's weekly sales totals::",
                                    DocSection.EXAMPLE, "db.sales.find(\n" +
                                    "   { agent: \"Mary Kay\" },\n" +
                                    "   { _id: 0, agent: 1, weeklyTotal: 1}\n" +
                                    ").tailable({ \n" +
                                    "awaitData: true \n" +
                                    "}).maxAwaitTimeMS(1000)"
                            )).since(null, ServerVersion.of(0, 4, 0)),
                            new CompletionItem("max", "function", "max(<index bounds>)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.max/",
                                    DocSection.DESCRIPTION, "Specifies the exclusive upper bound for a specific index in order to constrain the results of find(). max() provides a way to specify an upper bound on compound key indexes.",
                                    DocSection.DESCRIPTION, "Using the ordering of { item: 1, type: 1 } index, max() limits the query to the documents that are below the bound of item equal to apple and type equal to jonagold:",
                                    DocSection.EXAMPLE, "db.products.find().max({\n" +
                                    "  item: 'apple', type: 'jonagold'\n" +
                                    "}).hint({\n" +
                                    "  item: 1, type: 1\n" +
                                    "})"
                            )),
                            new CompletionItem("min", "function", "min(<index bounds>)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.min/",
                                    DocSection.DESCRIPTION, "Specifies the inclusive lower bound for a specific index in order to constrain the results of find(). min() provides a way to specify lower bounds on compound key indexes.",
                                    DocSection.DESCRIPTION, "Using the ordering of the { item: 1, type: 1 } index, min() limits the query to the documents that are at or above the index key bound of item equal to apple and type equal to jonagold, as in the following:",
                                    DocSection.EXAMPLE, "db.products.find().min({\n" +
                                    "  item: 'apple', type: 'jonagold'\n" +
                                    "}).hint({\n" +
                                    "  item: 1, type: 1\n" +
                                    "})"
                            )),
                            new CompletionItem("next", "function", "next()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.next/",
                                    DocSection.DESCRIPTION, "The next document in the cursor returned by the db.collection.find() method."
                            )),
                            new CompletionItem("noCursorTimeout", "function", "noCursorTimeout()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.noCursorTimeout/",
                                    DocSection.DESCRIPTION, "Instructs the server to avoid closing a cursor automatically after a period of inactivity."
                            )),
                            new CompletionItem("objsLeftInBatch", "function", "objsLeftInBatch()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.objsLeftInBatch/",
                                    DocSection.DESCRIPTION, "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch."
                            )),
                            new CompletionItem("readConcern", "function", "readConcern(level)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.readConcern/",
                                    DocSection.DESCRIPTION, "Specify a read concern for the db.collection.find() method."
                            )),
                            new CompletionItem("readPref", "function", "readPref(mode, tagSet?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.readPref/",
                                    DocSection.DESCRIPTION, "Append readPref() to a cursor to control how the client routes the query to members of the replica set.",
                                    DocSection.DESCRIPTION, "NOTE\n" +
                                    "  You must apply readPref() to the cursor before retrieving any documents from the database."
                            )),
                            new CompletionItem("returnKey", "function", "returnKey()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.returnKey/",
                                    DocSection.DESCRIPTION, "Modifies the cursor to return index keys rather than the documents."
                            )),
                            new CompletionItem("showDiskLoc", "function", "showDiskLoc()"),
                            new CompletionItem("showRecordId", "function", "showRecordId()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.showRecordId/",
                                    DocSection.DESCRIPTION, "Modifies the output of a query by adding a field $recordId to matching documents. $recordId is the internal key which uniquely identifies a document in a collection.",
                                    DocSection.DESCRIPTION, "The following operation appends the showRecordId() method to the db.collection.find() method in order to include storage engine record information in the matching documents:",
                                    DocSection.EXAMPLE, "db.collection.find(\n" +
                                    "  { a: 1 }\n" +
                                    ").showRecordId()"
                            )),
                            new CompletionItem("size", "function", "size()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.size/",
                                    DocSection.DESCRIPTION, "A count of the number of documents that match the db.collection.find() query after applying any cursor.skip() and cursor.limit() methods."
                            )),
                            new CompletionItem("skip", "function", "skip(numDocumentsToSkip)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.skip/",
                                    DocSection.DESCRIPTION, "Call the cursor.skip() method on a cursor to control where MongoDB begins returning results.",
                                    DocSection.DESCRIPTION, "NOTE\n" +
                                    "  You must apply cursor.skip() to the cursor before retrieving any documents from the database."
                            )),
                            new CompletionItem("snapshot", "function", "snapshot()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.snapshot/",
                                    DocSection.DESCRIPTION, "Append the snapshot() method to a cursor to toggle the “snapshot” mode.",
                                    DocSection.DESCRIPTION, "This ensures that the query will not return a document multiple times, even if intervening write operations result in a move of the document  due to the growth in document size."
                            )),
                            new CompletionItem("sort", "function", "sort(sort)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.sort/",
                                    DocSection.DESCRIPTION, "Specifies the order in which the query returns matching documents.",
                                    DocSection.DESCRIPTION, "The following query specifies a sort on the amount field in descending order.",
                                    DocSection.EXAMPLE, "db.orders.find().sort({ amount: -1 })",
                                    DocSection.DESCRIPTION, "The following query specifies the sort order using the fields from an embedded document item. The query sorts first by the category field in ascending order, and then within each category, by the type field in ascending order.",
                                    DocSection.EXAMPLE, "db.orders.find().sort(\n" +
                                    "  { \"item.category\": 1, \"item.type\": 1 }\n" +
                                    ")"
                            )),
                            new CompletionItem("tailable", "function", "tailable(isAwaitData)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.tailable/",
                                    DocSection.DESCRIPTION, "Marks the cursor as tailable. A tailable cursor performs a collection scan over a capped collection. It remains open even after reaching the end of the collection. Applications can continue to iterate the tailable cursor as new data is inserted into the collection.",
                                    DocSection.DESCRIPTION, "For use against a capped collection only. Using tailable against a non-capped collection will return an error."
                            )),
                            new CompletionItem("toArray", "function", "toArray()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.toArray/",
                                    DocSection.DESCRIPTION, "The toArray() method returns an array that contains all the documents from a cursor.",
                                    DocSection.DESCRIPTION, "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."
                            )),
                            new CompletionItem("allowPartialResults", "function", "allowPartialResults()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.allowPartialResults/",
                                    DocSection.DESCRIPTION, "When used with db.collection.find() operations against a sharded collection, returns partial results, rather than an error, if one or more queried shards are unavailable."
                            )),
                            new CompletionItem("allowDiskUse", "function", "allowDiskUse()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.allowDiskUse/",
                                    DocSection.DESCRIPTION, "allowDiskUse() is used to either allow or prohibit writing temporary files on disk when a pipeline stage exceeds the 100 megabyte limit.",
                                    DocSection.DESCRIPTION, "Starting in MongoDB 6.0, operations that require greater than 100 megabytes of memory automatically write data to temporary files by default.",
                                    DocSection.DESCRIPTION, "allowDiskUse() has the following form:",
                                    DocSection.EXAMPLE, "db.collection.find(<match>)\n" +
                                    "     .sort(<sort>)\n" +
                                    "     .allowDiskUse()"
                            )).onlyIn(new ShellFlavor[]{ShellFlavor.MONGOSH})
                    ))
                    .put("command-cursor", ImmutableList.of(
                            new CompletionItem("close", "function", "close()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.close/",
                                    DocSection.DESCRIPTION, "Instructs the server to close a cursor and free associated server resources.",
                                    DocSection.DESCRIPTION, "The server will automatically close cursors that have no remaining results, as well as cursors that have been idle for a period of time and lack the cursor.noCursorTimeout() option."
                            )),
                            new CompletionItem("forEach", "function", "forEach(function)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.forEach/",
                                    DocSection.DESCRIPTION, "Iterates the cursor to apply a JavaScript function to each document from the cursor.",
                                    DocSection.DESCRIPTION, "The following example invokes the forEach() method on the cursor returned by find() to print the name of each user in the collection:",
                                    DocSection.EXAMPLE, "db.users.find().forEach(function(myDoc) {\n" +
                                    "print( \"user: \" + myDoc.name );\n" +
                                    "});"
                            )),
                            new CompletionItem("hasNext", "function", "hasNext()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.hasNext/",
                                    DocSection.DESCRIPTION, "cursor.hasNext() returns true if the cursor returned by the db.collection.find() query can iterate further to return more documents."
                            )),
                            new CompletionItem("itcount", "function", "itcount()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.itcount/",
                                    DocSection.DESCRIPTION, "Counts the number of documents remaining in a cursor."
                            )),
                            new CompletionItem("next", "function", "next()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.next/",
                                    DocSection.DESCRIPTION, "The next document in the cursor returned by the db.collection.find() method."
                            )),
                            new CompletionItem("objsLeftInBatch", "function", "objsLeftInBatch()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.objsLeftInBatch/",
                                    DocSection.DESCRIPTION, "cursor.objsLeftInBatch() returns the number of documents remaining in the current batch."
                            )),
                            new CompletionItem("toArray", "function", "toArray()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.toArray/",
                                    DocSection.DESCRIPTION, "The toArray() method returns an array that contains all the documents from a cursor.",
                                    DocSection.DESCRIPTION, "The method iterates completely the cursor, loading all the documents into RAM and exhausting the cursor."
                            ))
                    ))
                    .put("prettyable", ImmutableList.of(
                            new CompletionItem("pretty", "function", "pretty()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "cursor.pretty/",
                                    DocSection.DESCRIPTION, "Configures the cursor to display results in an easy-to-read format."
                            ))
                    ))
                    .put("database", helpEntries)
                    .put("planCache", ImmutableList.of(
                            new CompletionItem("help", "function", "help()").since(null, ServerVersion.of(0, 3, 1)),
                            new CompletionItem("listQueryShapes", "function", "listQueryShapes()").onlyIn(new ShellFlavor[]{ShellFlavor.MONGO}).removedIn(ServerVersion.of(4, 4, 0), null),
                            new CompletionItem("getPlansByQuery", "function", "getPlansByQuery(query, projection?, sort?)").onlyIn(new ShellFlavor[]{ShellFlavor.MONGO}).removedIn(ServerVersion.of(4, 4, 0), null),
                            new CompletionItem("clearPlansByQuery", "function", "clearPlansByQuery(query, projection?, sort?)").since(null, ServerVersion.of(0, 3, 1)),
                            new CompletionItem("clear", "function", "clear()").since(null, ServerVersion.of(0, 3, 1)),
                            new CompletionItem("list", "function", "list(<pipeline>)").since(ServerVersion.of(4, 4, 0), ServerVersion.of(0, 3, 1))
                    ))
                    .put("bulk", ImmutableList.of(
                            new CompletionItem("insert", "function", "insert(document)").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("find", "function", "find(query)").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("execute", "function", "execute(writeConcern?)").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("getOperations", "function", "getOperations()").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("tojson", "function", "tojson()").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("toString", "function", "toString()").since(null, ServerVersion.of(0, 2, 2))
                    ))
                    .put("bulk_find", ImmutableList.of(
                            new CompletionItem("collation", "function", "collation(document)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 2, 2)),
                            new CompletionItem("removeOne", "function", "removeOne()").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("remove", "function", "remove()").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("replaceOne", "function", "replaceOne(document)").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("updateOne", "function", "updateOne(update)").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("update", "function", "update(update)").since(null, ServerVersion.of(0, 2, 2)),
                            new CompletionItem("upsert", "function", "upsert()").since(null, ServerVersion.of(0, 2, 2))
                    ))
                    .put("bulk_find_upsert", ImmutableList.of(
                            new CompletionItem("update", "function", "update(update)"),
                            new CompletionItem("updateOne", "function", "updateOne(update)"),
                            new CompletionItem("replaceOne", "function", "replaceOne(document)")
                    ))
                    .put("root.rs", ImmutableList.of(
                            new CompletionItem("add", "function", "add(host, arbiterOnly?)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("addArb", "function", "addArb(host)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("conf", "function", "conf()").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("freeze", "function", "freeze(seconds)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("help", "function", "help()"),
                            new CompletionItem("initiate", "function", "initiate(configuration?)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("printReplicationInfo", "function", "printReplicationInfo()").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("printSlaveReplicationInfo", "function", "printSlaveReplicationInfo()").since(ServerVersion.of(0, 5, 0), null).removedIn(ServerVersion.of(4, 4, 1), null).onlyIn(new ShellFlavor[]{ShellFlavor.MONGO}),
                            new CompletionItem("printSecondaryReplicationInfo", "function", "printSecondaryReplicationInfo()").since(ServerVersion.of(4, 4, 1), null),
                            new CompletionItem("reconfig", "function", "reconfig(configuration, force?)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("reconfigForPSASet", "function", "reconfigForPSASet( memberIndex, config, options?)").since(ServerVersion.of(5, 0, 0), null),
                            new CompletionItem("remove", "function", "remove(hostname)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("slaveOk", "function", "slaveOk()"),
                            new CompletionItem("status", "function", "status()").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("stepDown", "function", "stepDown(stepDownSecs?, secondaryCatchUpPeriodSecs?)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("syncFrom", "function", "syncFrom(host)").since(null, ServerVersion.of(0, 5, 0))
                    ))
                    .put("root.sh", ImmutableList.of(
                            new CompletionItem("_adminCommand", "function", "_adminCommand(command, checkMongos)"),
                            new CompletionItem("balancerCollectionStatus", "function", "balancerCollectionStatus(namespace)").since(ServerVersion.of(4, 4, 0), ServerVersion.of(0, 5, 0)),
                            new CompletionItem("getBalancerLockDetails", "function", "getBalancerLockDetails()"),
                            new CompletionItem("getShardedDataDistribution", "function", "getShardedDataDistribution()", buildDocument(
                                    OnlineSettings.AGGREGATION_DOCS.getUrl() + "shardedDataDistribution/",
                                    DocSection.DESCRIPTION, "Runs the $shardedDataDistribution aggregation stage and returns a cursor for the result"
                            )).onlyIn(new ShellFlavor[]{ShellFlavor.MONGOSH}).since(null, ServerVersion.of(1, 6, 0)),
                            new CompletionItem("_checkFullName", "function", "_checkFullName(namespace)"),
                            new CompletionItem("_checkMongos", "function", "_checkMongos()"),
                            new CompletionItem("_lastMigration", "function", "_lastMigration(namespace)"),
                            new CompletionItem("addShard", "function", "addShard(host)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("addShardTag", "function", "addShardTag(shard, tag)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("addShardToZone", "function", "addShardToZone(shard, zone)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new CompletionItem("addTagRange", "function", "addTagRange(namespace, min, max, tag)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new CompletionItem("enableAutoSplit", "function", "enableAutoSplit()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "enableAutoSplit/",
                                    DocSection.DESCRIPTION, "Enables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",
                                    DocSection.DESCRIPTION, "You can only run sh.enableAutoSplit() from a mongosh session that is connected to a mongos instance."
                            )).onlyIn(new ShellFlavor[]{ShellFlavor.MONGOSH}).since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("disableAutoSplit", "function", "disableAutoSplit()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "disableAutoSplit/",
                                    DocSection.DESCRIPTION, "Disables the autosplit flag in the config.settings collection. When auto-splitting is enabled for a sharded cluster, MongoDB automatically splits chunks based on the shard key values the chunk represents to keep the chunks from growing too large.",
                                    DocSection.DESCRIPTION, "You can only run sh.disableAutoSplit() from a mongosh session that is connected to a mongos instance."
                            )).onlyIn(new ShellFlavor[]{ShellFlavor.MONGOSH}).since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("updateZoneKeyRange", "function", "updateZoneKeyRange(namespace, min, max, zone)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new CompletionItem("removeTagRange", "function", "removeTagRange(namespace, min, max, tag)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("removeRangeFromZone", "function", "removeRangeFromZone(namespace, min, max)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new CompletionItem("disableBalancing", "function", "disableBalancing(namespace)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("reshardCollection", "function", "reshardCollection(namespace, key, unique?, options?)", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "reshardCollection/",
                                    DocSection.DESCRIPTION, "This method changes the shard key for a collection and changes the distribution of your data."
                            )).since(ServerVersion.of(5, 0, 0), ServerVersion.of(0, 14, 0)),
                            new CompletionItem("enableBalancing", "function", "enableBalancing(namespace)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("enableSharding", "function", "enableSharding(database)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("getBalancerHost", "function", "getBalancerHost()"),
                            new CompletionItem("getBalancerState", "function", "getBalancerState()").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("help", "function", "help()"),
                            new CompletionItem("isBalancerRunning", "function", "isBalancerRunning()").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("moveChunk", "function", "moveChunk(namespace, query, destination)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("removeShardTag", "function", "removeShardTag(shard, tag)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("removeShardFromZone", "function", "removeShardFromZone(shard, zone)").since(ServerVersion.of(3, 4, 0), ServerVersion.of(0, 5, 0)),
                            new CompletionItem("setBalancerState", "function", "setBalancerState(state)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("shardCollection", "function", "shardCollection(namespace, key, unique?, options?)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("splitAt", "function", "splitAt(namespace, query)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("splitFind", "function", "splitFind(namespace, query)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("startBalancer", "function", "startBalancer(timeout?, interval?)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("status", "function", "status(verbose?)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("stopBalancer", "function", "stopBalancer(timeout, interval)").since(null, ServerVersion.of(0, 5, 0)),
                            new CompletionItem("waitForBalancer", "function", "waitForBalancer(wait?, timeout, interval)"),
                            new CompletionItem("waitForBalancerOff", "function", "waitForBalancerOff(timeout, interval)"),
                            new CompletionItem("waitForDLock", "function", "waitForDLock(lockname, wait?, timeout, interval)"),
                            new CompletionItem("waitForPingChange", "function", "waitForPingChange(activePings, timeout, interval)")
                    ))
                    .put("connection", ImmutableList.of(
                            new CompletionItem("getDB", "function", "getDB(database)"),
                            new CompletionItem("getDBNames", "function", "getDBNames()").since(null, ServerVersion.of(0, 13, 1)),
                            new CompletionItem("getDBs", "function", "getDBs()").since(null, ServerVersion.of(0, 13, 1)),
                            new CompletionItem("getReadPrefMode", "function", "getReadPrefMode()"),
                            new CompletionItem("getReadPrefTagSet", "function", "getReadPrefTagSet()"),
                            new CompletionItem("setReadPref", "function", "setReadPref(mode, tagSet?)").since(null, ServerVersion.of(0, 3, 1)),
                            new CompletionItem("setReadConcern", "function", "setReadConcern(level)").since(null, ServerVersion.of(0, 3, 1)),
                            new CompletionItem("getReadConcern", "function", "getReadConcern()").since(null, ServerVersion.of(0, 3, 1)),
                            new CompletionItem("setWriteConcern", "function", "setWriteConcern()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "Mongo.setWriteConcern/",
                                    DocSection.DESCRIPTION, "Sets the write concern for the Mongo() connection object.",
                                    DocSection.DESCRIPTION, "The command takes the following form:",
                                    DocSection.EXAMPLE, "db.getMongo().setWriteConcern({   w: <value>,\n" +
                                    "   j: <boolean>,\n" +
                                    "   wtimeout: <number>\n" +
                                    "})"
                            )).since(null, ServerVersion.of(0, 14, 0)),
                            new CompletionItem("getWriteConcern", "function", "getWriteConcern()", buildDocument(
                                    OnlineSettings.REFERENCE_DOCS.getUrl() + "Mongo.getWriteConcern/",
                                    DocSection.DESCRIPTION, "Returns the current write concern for the Mongo() connection object.\n"
                            )).since(null, ServerVersion.of(0, 14, 0)),
                            new CompletionItem("setSlaveOk", "function", "setSlaveOk()")
                    ))
                    .put("operators", operators)
                    .put("hashtags", dateHashtags)
                    .build();
}
