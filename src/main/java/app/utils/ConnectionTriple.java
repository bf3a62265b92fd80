/*
 * Groups three Connection2 references with the ConnectionManager they belong to. All four are
 * fixed in the constructor; the connections are read through getters, and owner is reachable only
 * from within the package.
 */
package app.utils;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;

public class ConnectionTriple {

    private final Connection2 first;
    private final Connection2 second;
    private final Connection2 third;
    final ConnectionManager owner;

    public ConnectionTriple(ConnectionManager owner, Connection2 first, Connection2 second,
            Connection2 third) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Connection2 getFirst() {
        return first;
    }

    public Connection2 getSecond() {
        return second;
    }

    public Connection2 getThird() {
        return third;
    }

}
