/*
 * Callbacks through which an analysis task reports how its run ended: finished, aborted or failed.
 */
package app.schema.analysis.query;

import t3.schema.model.AnalysisRequest;

public interface AnalysisListener
{

	void onFinished(AnalysisRequest analysisResult);

	void onAborted(AnalysisRequest analysisResult, String errorMessage);

	void onFailed(AnalysisRequest status, String errorMessage, Throwable e);

}
