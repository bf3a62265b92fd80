/*
 * Holds the parts of a find query the shell reported: the query, fields, sort, skip and limit,
 * with the database and collection kept by ShellQueryInfo. All of them are fixed at construction
 * except the source document, which code in this package sets afterwards.
 */
package t3.utils.shell;

import org.bson.Document;

/**
 * Encapsulates info associated with a shell find query.
 */
public class FindQueryInfo extends ShellQueryInfo
{

    private final Document query;
    private final Document fields;
    private final Document sort;
    /**
     * Boxed, so skip and limit may be null; toString then prints null for them.
     */
    private final Integer skip;
    private final Integer limit;
    /**
     * The only mutable field; it stays null until setSourceData is called, and toString leaves it
     * out.
     */
    private Document sourceData;

    FindQueryInfo(String database, String collection, Document query, Document fields, Document sort, Integer skip,
                  Integer limit)
    {
        super(database, collection);
        this.query = query;
        this.fields = fields;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    public Document getQuery()
    {
        return query;
    }

    public Document getFields()
    {
        return fields;
    }

    public Document getSort()
    {
        return sort;
    }

    public Integer getSkip()
    {
        return skip;
    }

    public Integer getLimit()
    {
        return limit;
    }

    /**
     * The query as the shell reported it.
     */
    public Document getSourceData()
    {
        return sourceData;
    }

    void setSourceData(Document sourceData)
    {
        this.sourceData = sourceData;
    }

    /**
     * Labels itself ShellQueryInfo and lists the database, the collection and the five query
     * parts.
     */
    @Override
    public String toString()
    {
        return "ShellQueryInfo{" +
                "database='" + getDatabase() + '\'' +
                ", collection='" + getCollection() + '\'' +
                ", query=" + query +
                ", fields=" + fields +
                ", sort=" + sort +
                ", skip=" + skip +
                ", limit=" + limit +
                '}';
    }
}
