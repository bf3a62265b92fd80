/*
 * Loads an analysis result from the named file, stamps it with the two given values, and passes
 * the result and any error to the callback on whatever thread runs the task. Only
 * IllegalArgumentException is caught and reported as the error; other exceptions leave run before
 * the callback is called.
 */
package app.analysis.ui;

import java.util.function.BiConsumer;

import t3.analysis.model.AnalysisResult;

class AsyncLoadTask implements Runnable {
   final AnalysisFileLoader loader;
   final String fileName;
   final String firstValue;
   final String secondValue;
   final BiConsumer callback;

   AsyncLoadTask(AnalysisFileLoader loader, String fileName, String firstValue, String secondValue, BiConsumer callback) {
      this.loader = loader;
      this.fileName = fileName;
      this.firstValue = firstValue;
      this.secondValue = secondValue;
      this.callback = callback;
   }

   @Override
   public void run() {
      AnalysisResult result = null;
      IllegalArgumentException error = null;
      try {
         result = AnalysisResult.load(fileName);
      } catch (IllegalArgumentException e) {
         error = e;
      }
      if (result != null) {
         result.setFirstValue(firstValue);
         result.setSecondValue(secondValue);
      }

      callback.accept(result, error);
   }
}
