/*
 * Receives the outcome of a page query and reports it to a BiConsumer as a (document, error) pair
 * on the UI thread. Each callback hands its work to the host's UI thread. It drops the result when
 * the host's current result set is no longer the one this query was made for. On completion with
 * documents, the result is applied to the result set and the first document is passed on. An empty
 * result, an abort or a failure passes null together with an exception.
 */
package utils.docsview;

import java.util.function.BiConsumer;

import app.utils.ProfilerFailure;
import t3.utils.retrieval.PageCallback;

class QueryCallback implements PageCallback {

  final DocsViewController owner;
  final ViewHost host;
  final ResultSet resultSet;
  final BiConsumer consumer;

  QueryCallback(DocsViewController owner, ViewHost host, ResultSet resultSet, BiConsumer consumer) {
    this.owner = owner;
    this.host = host;
    this.resultSet = resultSet;
    this.consumer = consumer;
  }

  @Override
  public void onComplete(ProfilerFailure result) {
    host.asyncExecOnUiThread(() -> {
      // Results for a result set that is no longer current are discarded, so the consumer is not
      // called for them.
      if (!host.isCurrent(resultSet)) {
        return;
      }
      if (result.getDocuments().isEmpty()) {
        consumer.accept(null, new Exception("Document wasn't found."));
      } else {
        // The result is applied to the result set before the consumer runs. Only the first
        // document is forwarded, even if more came back.
        result.applyTo(resultSet);
        consumer.accept(result.getDocuments().get(0), null);
      }
    });
  }

  @Override
  public void onAborted(ProfilerFailure result) {
    host.asyncExecOnUiThread(() -> {
      if (!host.isCurrent(resultSet)) {
        return;
      }
      consumer.accept(null, new Exception("Query aborted"));
    });
  }

  @Override
  public void onFailure(ProfilerFailure result, Throwable cause) {
    host.asyncExecOnUiThread(() -> {
      if (!host.isCurrent(resultSet)) {
        return;
      }
      consumer.accept(null, cause);
    });
  }
}
