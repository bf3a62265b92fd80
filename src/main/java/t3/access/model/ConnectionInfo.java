/*
 * Bean that Jackson fills from one Access Manager connection entry. Jackson builds it with the
 * no-argument constructor, sets fields through the setters, and skips JSON properties it does not
 * know.
 */
package t3.access.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Represents a connection entry from the Access Manager, with its access level.
 *
 * @see t3.access.model.Workspace
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectionInfo {

    private String id;
    private String name;
    private String host;
    private String authSource;
    /**
     * With Jackson defaults, the JSON value must name an AccessLevel constant, such as VIEW_ONLY.
     */
    private AccessLevel accessLevel;
    /**
     * Stays 0 when the JSON has no lastUsedTime.
     */
    private long lastUsedTime;

    public ConnectionInfo() {
        // Default constructor for Jackson
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getAuthSource() {
        return authSource;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setAuthSource(String authSource) {
        this.authSource = authSource;
    }

    public AccessLevel getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(AccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

}
