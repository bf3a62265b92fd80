/*
 * Contract for a login source: start a login asynchronously and log the user out.
 */
package t3.access;

import java.util.concurrent.CompletableFuture;

import t3.common.auth.CallbackListener;

public interface LoginProvider {

    CompletableFuture startLogin(CallbackListener callbackListener) throws Exception;

    void logUserOut();
}
