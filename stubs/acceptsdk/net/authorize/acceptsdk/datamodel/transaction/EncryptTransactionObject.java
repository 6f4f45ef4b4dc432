/*
 * Stand-in for the payment gateway SDK (net.authorize.acceptsdk), a billing service that is not
 * rebuilt here. Only the members the app calls; it never makes a token: every request is answered
 * unpaid (see AcceptSDKApiClient).
 */
package net.authorize.acceptsdk.datamodel.transaction;

import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;

public class EncryptTransactionObject {
    final TransactionType type;
    final CardData cardData;
    final ClientKeyBasedMerchantAuthentication merchantAuthentication;

    EncryptTransactionObject(TransactionType type, CardData cardData, ClientKeyBasedMerchantAuthentication merchantAuthentication) {
        this.type = type;
        this.cardData = cardData;
        this.merchantAuthentication = merchantAuthentication;
    }
}
