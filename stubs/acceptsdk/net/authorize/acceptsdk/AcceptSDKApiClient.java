/*
 * Stand-in for the payment gateway SDK (net.authorize.acceptsdk), a billing service that is not
 * rebuilt here. Only the members the app calls; it never makes a token: every request is answered
 * unpaid (see AcceptSDKApiClient).
 */
package net.authorize.acceptsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.authorize.acceptsdk.datamodel.transaction.EncryptTransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.callbacks.EncryptTransactionCallback;
import net.authorize.acceptsdk.datamodel.transaction.response.ErrorTransactionResponse;

public class AcceptSDKApiClient {
    public enum Environment { SANDBOX, PRODUCTION }

    private final Environment environment;

    private AcceptSDKApiClient(Environment environment) {
        this.environment = environment;
    }

    /**
     * Answers unpaid: the callback's onErrorReceived runs on the main thread.
     */
    public void getTokenWithRequest(EncryptTransactionObject request, final EncryptTransactionCallback callback) {
        final ErrorTransactionResponse error = new ErrorTransactionResponse(
                "The payment service is not available in this build (" + environment + "); no payment was made.");
        new Handler(Looper.getMainLooper()).post(() -> callback.onErrorReceived(error));
    }

    public static class Builder {
        private final Environment environment;

        public Builder(Context context, Environment environment) {
            this.environment = environment;
        }

        public Builder connectionTimeout(int millis) {
            return this;
        }

        public AcceptSDKApiClient build() {
            return new AcceptSDKApiClient(environment);
        }
    }
}
