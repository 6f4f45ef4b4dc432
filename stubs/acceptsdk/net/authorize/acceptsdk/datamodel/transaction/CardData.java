/*
 * Stand-in for the payment gateway SDK (net.authorize.acceptsdk), a billing service that is not
 * rebuilt here. Only the members the app calls; it never makes a token: every request is answered
 * unpaid (see AcceptSDKApiClient).
 */
package net.authorize.acceptsdk.datamodel.transaction;

public class CardData {
    private final String cardNumber;
    private final String expirationMonth;
    private final String expirationYear;
    private final String cvvCode;

    private CardData(Builder builder) {
        cardNumber = builder.cardNumber;
        expirationMonth = builder.expirationMonth;
        expirationYear = builder.expirationYear;
        cvvCode = builder.cvvCode;
    }

    public static class Builder {
        private final String cardNumber;
        private final String expirationMonth;
        private final String expirationYear;
        private String cvvCode;

        public Builder(String cardNumber, String expirationMonth, String expirationYear) {
            this.cardNumber = cardNumber;
            this.expirationMonth = expirationMonth;
            this.expirationYear = expirationYear;
        }

        public Builder cvvCode(String cvvCode) {
            this.cvvCode = cvvCode;
            return this;
        }

        public CardData build() {
            return new CardData(this);
        }
    }
}
