package app.utils;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Helpers for listenable futures.
 */
public final class FutureUtils {

	private FutureUtils() {
	}

	/**
	 * Passes the future's value to the callback on the thread that completes it; a failure is logged.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addCallback(ListenableFuture future, Consumer callback) {
		Futures.addCallback(future, new FutureCallback() {
			@Override
			public void onSuccess(Object result) {
				callback.accept(result);
			}

			@Override
			public void onFailure(Throwable t) {
				Logger.warn(t, "Background task failed");
			}
		}, MoreExecutors.directExecutor());
	}
}
