/*
 * Stand-in for the payment gateway SDK (net.authorize.acceptsdk), a billing service that is not
 * rebuilt here. Only the members the app calls; it never makes a token: every request is answered
 * unpaid (see AcceptSDKApiClient).
 */
package net.authorize.acceptsdk.datamodel.transaction.response;

public class ErrorTransactionResponse {
    private final Message message;

    public ErrorTransactionResponse(String text) {
        message = new Message(text);
    }

    public Message getFirstErrorMessage() { return message; }

    public static class Message {
        private final String text;

        Message(String text) {
            this.text = text;
        }

        public String getMessageText() { return text; }
    }
}
