/*
 * Stand-in for the payment gateway SDK (net.authorize.acceptsdk), a billing service that is not
 * rebuilt here. Only the members the app calls; it never makes a token: every request is answered
 * unpaid (see AcceptSDKApiClient).
 */
package net.authorize.acceptsdk.datamodel.transaction.response;

public class ErrorTransactionResponse {
    private final Message message;

    public ErrorTransactionResponse(String code, String text) {
        message = new Message(code, text);
    }

    public Message getFirstErrorMessage() { return message; }

    public static class Message {
        private final String code;
        private final String text;

        Message(String code, String text) {
            this.code = code;
            this.text = text;
        }

        public String getMessageCode() { return code; }

        public String getMessageText() { return text; }
    }
}
