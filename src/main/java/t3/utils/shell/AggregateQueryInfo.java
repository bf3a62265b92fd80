/*
 * Holds the target database, collection, aggregation pipeline and options of a shell aggregate
 * query. ShellQueryInfo.fromDocument fills it from the "data" subdocument the shell reports.
 */
package t3.utils.shell;

import java.util.List;

import org.bson.Document;

/**
 * Encapsulates info associated with a shell aggregate query.
 */
public class AggregateQueryInfo extends ShellQueryInfo
{

    /**
     * Raw list of stages; fromDocument reads it with getList("pipeline", Document.class), so each
     * element is a Document.
     */
    private final List pipeline;
    private final Document options;

    AggregateQueryInfo(String database, String collection, List pipeline, Document options)
    {
        super(database, collection);
        this.pipeline = pipeline;
        this.options = options;
    }

    public List getPipeline()
    {
        return pipeline;
    }

    public Document getOptions()
    {
        return options;
    }

    @Override
    public String toString()
    {
        return "ShellQueryInfo{" +
                "database='" + getDatabase() + '\'' +
                ", collection='" + getCollection() + '\'' +
                ", pipeline=" + pipeline +
                ", options=" + options +
                '}';
    }

}
