/*
 * Mutable record of one comparison run, tied to the ComparisonConfig given at construction.
 * Counts, timestamps, the completion flag and the key collections are set through setters and read
 * back through getters; no value here is derived from another.
 */
package app.compare.config;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds the statistics of a comparison.
 */
public class ComparisonStats {
    /**
     * Counts start at zero and complete starts false until they are set.
     */
    private long sourceCount = 0;
    private long targetCount = 0;
    
    private long identicalCount = 0;
    
    private boolean complete;
    /**
     * Starts as an empty LinkedList. setDocPairs replaces it with the caller's list by reference,
     * so later changes to that list show through getDocPairs.
     */
    private List docPairs = new LinkedList<>();

    private final ComparisonConfig context;
    private List keyFields;
    private Set sourceKeys;
    private Set targetKeys;

    private Collection unmatched;

    private long sourceMissingMatchFieldsCount;

    private long targetMissingMatchFieldsCount;

    /**
     * Both instants stay null until set, and no duration is computed here.
     */
    private Instant startTime;
    private Instant endTime;

    public ComparisonStats(ComparisonConfig context) {
        this.context = context;
    }

    public void setKeyFields(List keyFields) {
        // Copies into an unmodifiable list, so callers of getKeyFields cannot alter it and later
        // changes to the argument do not leak in. A null argument throws NullPointerException from
        // the ArrayList copy.
        this.keyFields = Collections.unmodifiableList(new ArrayList<>(keyFields));
    }

    public void setSourceKeys(Set sourceKeys) {
        // LinkedHashSet keeps the caller's iteration order in the unmodifiable copy; setTargetKeys
        // works the same way.
        this.sourceKeys = Collections.unmodifiableSet(new LinkedHashSet<>(sourceKeys));
    }

    public void setUnmatched(Collection unmatched) {
        // Stored by reference without a copy, unlike the key sets.
        this.unmatched = unmatched;
    }

    public Collection getUnmatched() {
        return unmatched;
    }

    public void setTargetKeys(Set targetKeys) {
        this.targetKeys = Collections.unmodifiableSet(new LinkedHashSet<>(targetKeys));
    }

    public ComparisonConfig getContext() {
        return context;
    }

    /**
     * Returns null until setKeyFields is called; the key sets and unmatched behave the same way.
     */
    public List getKeyFields() {
        return keyFields;
    }

    public Set getSourceKeys() {
        return sourceKeys;
    }

    public Set getTargetKeys() {
        return targetKeys;
    }

    public long getSourceMissingMatchFieldsCount() {
        return sourceMissingMatchFieldsCount;
    }

    public void setSourceMissingMatchFieldsCount(long sourceMissingMatchFieldsCount) {
        this.sourceMissingMatchFieldsCount = sourceMissingMatchFieldsCount;
    }

    public long getTargetMissingMatchFieldsCount() {
        return targetMissingMatchFieldsCount;
    }

    public void setTargetMissingMatchFieldsCount(long targetMissingMatchFieldsCount) {
        this.targetMissingMatchFieldsCount = targetMissingMatchFieldsCount;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }

    public long getSourceCount() {
        return sourceCount;
    }

    public void setSourceCount(long sourceCount) {
        this.sourceCount = sourceCount;
    }

    public long getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(long targetCount) {
        this.targetCount = targetCount;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public long getIdenticalCount() {
        return identicalCount;
    }

    public void setIdenticalCount(long identicalCount) {
        this.identicalCount = identicalCount;
    }

    public List getDocPairs() {
        return docPairs;
    }

    public void setDocPairs(List docPairs) {
        this.docPairs = docPairs;
    }
}
