package app.compare.results;

import java.util.List;

import app.compare.config.ComparisonConfig;

/**
 * The comparisons run together in one data compare session.
 */
public class DataCompareSession {
  private final List<ComparisonConfig> comparisons;

  public DataCompareSession(List<ComparisonConfig> comparisons) {
    // The list is kept as passed, not copied, so later changes to it show here.
    this.comparisons = comparisons;
  }

  public List<ComparisonConfig> getComparisons() {
    return comparisons;
  }
}
