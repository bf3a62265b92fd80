/*
 * Declares an empty interface with no members, usable as a marker type.
 */
package t3.report.docx;

public interface ReportTarget {
}
