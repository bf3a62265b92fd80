package app.utils;

import t3.utils.connman.model.ManagedConnection;

/**
 * Holds three connections together with the ConnectionManager they belong to. The fields are set
 * once and never reassigned.
 */
public class ConnectionTriple {

    private final ManagedConnection first;
    private final ManagedConnection second;
    private final ManagedConnection third;
    final ConnectionManager owner;

    public ConnectionTriple(ConnectionManager owner, ManagedConnection first, ManagedConnection second,
            ManagedConnection third) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public ManagedConnection getFirst() {
        return first;
    }

    public ManagedConnection getSecond() {
        return second;
    }

    public ManagedConnection getThird() {
        return third;
    }

}
