/*
 * Jackson bean for one workspace in the user's project list; unknown JSON properties are ignored.
 */
package t3.access.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Represents a workspace (project) that contains a list of connections.
 *
 * @see ConnectionInfo
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Workspace {

    private String id;
    private String name;
    /**
     * The list is raw, so Jackson fills it with maps for JSON objects, not ConnectionInfo
     * instances.
     */
    private List connections;

    public Workspace() {
    }

    public String getId() {
        return id;

    }

    public String getName() {
        return name;
    }

    public List getConnections() {
        return connections;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConnections(List connections) {
        this.connections = connections;
    }
}
