/*
 * Stand-in for the payment gateway SDK (net.authorize.acceptsdk), a billing service that is not
 * rebuilt here. Only the members the app calls; it never makes a token: every request is answered
 * unpaid (see AcceptSDKApiClient).
 */
package net.authorize.acceptsdk.datamodel.transaction;

import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;

public class TransactionObject {
    private final TransactionType type;
    private CardData cardData;
    private ClientKeyBasedMerchantAuthentication merchantAuthentication;

    private TransactionObject(TransactionType type) {
        this.type = type;
    }

    public static TransactionObject createTransactionObject(TransactionType type) {
        return new TransactionObject(type);
    }

    public TransactionObject cardData(CardData cardData) {
        this.cardData = cardData;
        return this;
    }

    public TransactionObject merchantAuthentication(ClientKeyBasedMerchantAuthentication merchantAuthentication) {
        this.merchantAuthentication = merchantAuthentication;
        return this;
    }

    public EncryptTransactionObject build() {
        return new EncryptTransactionObject(type, cardData, merchantAuthentication);
    }
}
