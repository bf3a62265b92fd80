package t3.utils.shell.help;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.eldanex.gui.results.AggregationStage;
import app.utils.CompletionItem;
import t3.utils.connman.version.ServerVersion;
import t3.utils.docs.model.DocSection;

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
            new CompletionItem("show users", "shell-helper", "").withRequiredVersions(null, ServerVersion.of(0,3,1)),
            new CompletionItem("show profile", "shell-helper", "").withRequiredVersions(null, ServerVersion.of(0,3,1)),
            new CompletionItem("show logs", "shell-helper", "").withRequiredVersions(null, ServerVersion.of(0,3,1)),
            new CompletionItem("show log", "shell-helper", "").withRequiredVersions(null, ServerVersion.of(0,3,1)),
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
            new CompletionItem("NumberDecimal", "function", "NumberDecimal(number?)").withRequiredVersions(ServerVersion.of(3,4,0), null),
            new CompletionItem("Timestamp", "function", "Timestamp(time?, offset?)"),
            new CompletionItem("MinKey", "function", "MinKey()"),
            new CompletionItem("MaxKey", "function", "MaxKey()"),
            new CompletionItem("convertShardKeyToHashed", "function", "convertShardKeyToHashed()").withRequiredVersions(ServerVersion.of(4,0,0), ServerVersion.of(1,6,1))
    	);
}
