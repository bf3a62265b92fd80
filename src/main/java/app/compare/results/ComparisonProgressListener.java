/*
 * Turns comparison runner callbacks, which may arrive off the UI thread, into updates of the
 * owning tab's progress page. Each widget change is posted with asyncExec after a disposal check,
 * and the posted runnable checks the tab or its target label again, since either may be disposed
 * before the runnable runs. onStatus keeps the latest status as a prefix that onProgress appends
 * counts to. onFinished stamps the stats with an end time and a completion flag, which showResults
 * reads afterwards.
 */
package app.compare.results;

import java.text.NumberFormat;
import java.time.Instant;

import t3.compare.ComparisonListener;
import app.compare.config.ComparisonStats;
import t3.utils.connman.ServerConnection;

class ComparisonProgressListener implements ComparisonListener {
    /**
     * Written and read only inside UI-thread runnables (onStatus writes, onProgress reads); empty
     * until the first status arrives.
     */
    private String statusPrefix;
    private final NumberFormat numberFormat;
    final CompareResultsTab tab;

    ComparisonProgressListener(CompareResultsTab tab) {
        this.tab = tab;
        this.statusPrefix = "";
        // Uses locale grouping separators; for example, 12345 shows as 12,345 in an English
        // locale.
        this.numberFormat = NumberFormat.getNumberInstance();
        this.numberFormat.setGroupingUsed(true);
    }

    @Override
    public void onStart() {
        if (this.tab.isDisposed()) {
            return;
        }
        // Fills the description fields from the tab's configuration and connections, both of which
        // must be non-null at this point.
        this.tab.getDisplay().asyncExec(() -> {
            if (!this.tab.isDisposed()) {
                this.tab.statusLabel.setText("Comparing collections");
                this.tab.sourceServerLabel.setText(this.tab.sourceConnection.getServer().toString());
                String databaseName = this.tab.comparisonConfig.getSourceConfig().getDatabaseName();
                String collectionName = this.tab.comparisonConfig.getSourceConfig().getCollectionName();
                this.tab.sourceCollectionField.setText(ServerConnection.formatDatabase(this.tab.sourceConnection, databaseName).append(".").append(ServerConnection.formatCollection(this.tab.sourceConnection, databaseName, collectionName)));
                this.tab.sourceFilterLabel.setText(this.tab.comparisonConfig.getSourceConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " "));
                this.tab.targetServerLabel.setText(this.tab.targetConnection.getServer().toString());
                databaseName = this.tab.comparisonConfig.getTargetConfig().getDatabaseName();
                collectionName = this.tab.comparisonConfig.getTargetConfig().getCollectionName();
                this.tab.targetCollectionField.setText(ServerConnection.formatDatabase(this.tab.targetConnection, databaseName).append(".").append(ServerConnection.formatCollection(this.tab.targetConnection, databaseName, collectionName)));
                this.tab.targetFilterLabel.setText(this.tab.comparisonConfig.getTargetConfig().getFilterQuery().replace("\n", "").replace("\r", "").replace("\t", " "));
                this.tab.matchFieldsLabel.setText(this.tab.comparisonConfig.getMatchFieldsText());
                this.tab.compareFieldsLabel.setText(this.tab.comparisonConfig.getComparisonFieldsText());
            }
        });
    }

    @Override
    public void onProgress(long sourceCount, long targetCount) {
        if (!this.tab.isDisposed()) {
            // scaled to the progress bar maximum of 5120
            int selection = (int)((double)sourceCount / targetCount * 5120.0);
            this.tab.getDisplay().asyncExec(() -> {
                if (!this.tab.isDisposed() && !this.tab.statusLabel.isDisposed()) {
                    this.tab.progressBar.setSelection(selection);
                    // Shows the last status followed by the raw, ungrouped counts, for example
                    // "Comparing  (250 / 1000)".
                    this.tab.statusLabel.setText(this.statusPrefix + "  (" + sourceCount + " / " + targetCount + ")");
                }
            });
        }
    }

    @Override
    public void onFinished(ComparisonStats stats, boolean isComplete) {
        // Runs on the caller's thread without asyncExec, because it changes only the stats object
        // and no widgets.
        stats.setEndTime(Instant.now());
        stats.setComplete(isComplete);
    }

    @Override
    public void onStatus(String status) {
        if (!this.tab.isDisposed()) {
            this.tab.getDisplay().asyncExec(() -> {
                if (!this.tab.statusLabel.isDisposed()) {
                    this.tab.statusLabel.setText(status);
                    this.statusPrefix = status;
                }
            });
        }
    }

    @Override
    public void onDocumentCounts(long sourceCount, long targetCount) {
        if (this.tab.isDisposed()) {
            return;
        }
        this.tab.getDisplay().asyncExec(() -> {
            if (!this.tab.sourceCountLabel.isDisposed()) {
                this.tab.sourceCountLabel.setText(this.numberFormat.format(sourceCount) + " source documents to analyze");
                this.tab.targetCountLabel.setText(this.numberFormat.format(targetCount) + " target documents to analyze");
            }
        });
    }
}
