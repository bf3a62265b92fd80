package t3.utils.auth.roles;

/**
 * Represents the resource for a grant (right to do something) or a denial (denies
 * permission to do something).
 * <p>
 * Exactly one of the following should be true:
 * <ol>
 * <li>(There is cluster-wide resource)  cluster=true, anyResource=false</li>
 * <li>(There is any-namespace resource)  cluster=false, anyResource=true, database="", collection=""</li>
 * <li>(There is specific database resource)  cluster=false, anyResource=false, database!="", collection=""</li>
 * <li>(There is specific collection resource)  cluster=false, anyResource=false, database!="", collection!=""</li>
 * </ol>
 *
 */
public class Resource2 implements Cloneable {
    /**
     * The setter clears the other three fields, so the result is the cluster-wide case of the
     * class rules.
     */
    static public Resource2 forCluster() {
        Resource2 res = new Resource2();
        res.setCluster(true);
        return res;
    }

    /**
     * The setter clears cluster, database and collection, leaving the any-namespace case.
     */
    static public Resource2 forAnyResource() {
        Resource2 res = new Resource2();
        res.setAnyResource(true);
        return res;
    }

    /**
     * Passing ("", "") leaves every field at its default; that is the blank resource a new Grant
     * starts with. A null name is stored as "".
     */
    static public Resource2 forNamespace(String database, String collection) {
        Resource2 res = new Resource2();
        res.setDatabase(database);
        res.setCollection(collection);
        return res;
    }

    // Constructor is private
    private Resource2() {}

    protected boolean cluster;
    protected boolean anyResource;
    protected String database;
    protected String collection;

    {
        cluster = false;
        anyResource = false;
        database = "";
        collection = "";
    }

    public boolean getCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
        // Only setting true clears the other fields; setting false leaves them as they were.
        if ( this.cluster ) {
            anyResource = false;
            database = "";
            collection = "";
        }
    }

    public boolean getAnyResource() {
        return anyResource;
    }

    public void setAnyResource(boolean anyResource) {
        this.anyResource = anyResource;
        if ( this.anyResource ) {
            cluster = false;
            database = "";
            collection = "";
        }
    }

    public String getDatabase() {
        return database;
    }

    /**
     * Null becomes "", so getDatabase never returns null. A non-empty name drops both flags; an
     * empty one leaves them set.
     */
    public void setDatabase(String database) {
        this.database = database != null ? database : "";
        if ( this.database.length() > 0 ) {
            cluster = false;
            anyResource = false;
        }
    }

    public String getCollection() {
        return collection;
    }

    /**
     * Same rule as setDatabase: null becomes "" and a non-empty name clears both flags.
     */
    public void setCollection(String collection) {
        this.collection = collection != null ? collection : "";
        if ( this.collection.length() > 0 ) {
            cluster = false;
            anyResource = false;
        }
    }

    public String toShortString() {
        // Cluster is checked before anyResource, so if both were somehow true the result is
        // "Cluster".
        if ( getCluster() ) {
            return "Cluster";
        } else if ( getAnyResource() ) {
            return "anyResource";
        } else {
            return String.format("DB: \"%s\" Coll: \"%s\"", database, collection);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
