/*
 * Stand-in for the payment gateway SDK (net.authorize.acceptsdk), a billing service that is not
 * rebuilt here. Only the members the app calls; it never makes a token: every request is answered
 * unpaid (see AcceptSDKApiClient).
 */
package net.authorize.acceptsdk.datamodel.merchant;

public class ClientKeyBasedMerchantAuthentication {
    private final String apiLoginId;
    private final String clientKey;

    private ClientKeyBasedMerchantAuthentication(String apiLoginId, String clientKey) {
        this.apiLoginId = apiLoginId;
        this.clientKey = clientKey;
    }

    public static ClientKeyBasedMerchantAuthentication createMerchantAuthentication(String apiLoginId, String clientKey) {
        return new ClientKeyBasedMerchantAuthentication(apiLoginId, clientKey);
    }
}
