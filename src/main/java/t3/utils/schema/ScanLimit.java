/*
 * Mutable counter that merges share: schema nodes created, checked against limit.
 */
package t3.utils.schema;

class ScanLimit {
    int limit;
    int count;
}
