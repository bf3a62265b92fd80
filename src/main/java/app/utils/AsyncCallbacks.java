package app.utils;

import java.util.function.Consumer;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Hands the result or the failure of a listenable future on, on the thread that completes it.
 */
public final class AsyncCallbacks {

	private AsyncCallbacks() {
	}

	public static <T> void attach(ListenableFuture<T> future, Consumer<? super T> onSuccess, Consumer<Throwable> onFailure) {
		Futures.addCallback(future, new FutureCallback<T>() {
			@Override
			public void onSuccess(T result) {
				onSuccess.accept(result);
			}

			@Override
			public void onFailure(Throwable t) {
				onFailure.accept(t);
			}
		}, MoreExecutors.directExecutor());
	}
}
