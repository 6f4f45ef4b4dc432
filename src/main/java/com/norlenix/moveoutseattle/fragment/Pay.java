/*
 * Shows a card form with the booking's price and the user's name, has the Authorize.Net Accept SDK
 * turn the card into an encrypted payment token, and sends the booking with that token to the
 * backend. After the booking is accepted, any attached bitmaps are uploaded, the booking is stored
 * on the User singleton and saved, and the main screen opens. init must be called before the view
 * is created, or no amount or name is filled in. The progress dialog and the disabled pay button
 * span the whole chain of callbacks: both are restored on each error path, and the dialog is
 * dismissed once the chain ends.
 */
package com.norlenix.moveoutseattle.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.craftman.cardform.Card;
import com.craftman.cardform.CardForm;
import com.craftman.cardform.OnPayBtnClickListner;
import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.Booking;
import com.norlenix.moveoutseattle.model.User;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import net.authorize.acceptsdk.AcceptSDKApiClient;
import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;
import net.authorize.acceptsdk.datamodel.transaction.CardData;
import net.authorize.acceptsdk.datamodel.transaction.EncryptTransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.TransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.TransactionType;
import net.authorize.acceptsdk.datamodel.transaction.callbacks.EncryptTransactionCallback;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;
import net.authorize.acceptsdk.datamodel.transaction.response.ErrorTransactionResponse;

public class Pay extends Fragment implements EncryptTransactionCallback, View.OnClickListener {
    CardForm cardForm;

    private ProgressDialog progressDialog = null;

    /**
     * Dismisses any dialog still held before making a new one, so progressDialog only ever tracks
     * the dialog on screen. The dialog is not cancelable, so the user can't close it while a
     * request is running.
     */
    private void showProgress(Context context, String title, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }



    String API_LOGIN_ID;
    String CLIENT_KEY;
    AcceptSDKApiClient apiClient;
    Booking mBooking;
    Map<String, Bitmap> mAttachments;


    /**
     * Keeps references to the caller's booking and map; onDetach later clears this same map
     * object.
     */
    public void init(Booking booking, Map<String, Bitmap> map) {
        mBooking = booking;
        mAttachments = map;
    }

    public Pay() {
    }

    /**
     * Drops the booking and empties the attachment map when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        Log.i("TAG", "Pay onDetach");
        mBooking = null;
        if (mAttachments != null) {
            mAttachments.clear();
        }

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        cardForm = new CardForm(getContext());
        if (mBooking != null) {
            NumberFormat formater = NumberFormat.getCurrencyInstance(Locale.US);
            // The price is divided by 100 and formatted as US currency, so a price of 12500 shows
            // as $125.00.
            cardForm.setAmount(formater.format(mBooking.getOrderList().getPrice() / 100f));
            cardForm.setCardName(User.getInstance().getFullName());
        }
        return cardForm;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // User type 2 gets the sandbox credentials and the SANDBOX environment; every other type
        // gets the production pair. Both clients use a 5000 ms connection timeout.
        if (User.getInstance().getUserType() == 2) {
            API_LOGIN_ID = getString(R.string.AuthorizeNet_TEST_ID);
            CLIENT_KEY = getString(R.string.AuthorizeNet_TEST_SECRET);
            apiClient = new AcceptSDKApiClient.Builder(getActivity(),
                    AcceptSDKApiClient.Environment.SANDBOX)
                    .connectionTimeout(5000)
                    .build();
        } else {
            API_LOGIN_ID = getString(R.string.AuthorizeNet_ID);
            CLIENT_KEY = getString(R.string.AuthorizeNet_SECRET);
            apiClient = new AcceptSDKApiClient.Builder(getActivity(),
                    AcceptSDKApiClient.Environment.PRODUCTION)
                    .connectionTimeout(5000)
                    .build();
        }
        cardForm.setPayBtnClickListner(new OnPayBtnClickListner() {
            @Override
            public void onClick(Card card) {
                // Expiry month and year become plain decimal strings, so month 3 is sent as "3".
                CardData cardData = new CardData.Builder(card.getNumber(), String.format("%d", card.getExpMonth()), String.format("%d", card.getExpYear()))
                        .cvvCode(card.getCVC())
                        .build();

                if (!card.validateCard()) {
                    Toast.makeText(getContext(), R.string.error_card_validation, Toast.LENGTH_LONG).show();
                } else {
                    // The button stays disabled while the token and booking requests run, so a
                    // second tap can't start a second charge; only the error callbacks enable it
                    // again.
                    cardForm.getBtnPay().setEnabled(false);
                    showProgress(getContext(), getString(R.string.connect), getString(R.string.info_making_transaction));
                    ClientKeyBasedMerchantAuthentication merchantAuthentication = ClientKeyBasedMerchantAuthentication.createMerchantAuthentication(API_LOGIN_ID, CLIENT_KEY);
                    EncryptTransactionObject transactionObject = TransactionObject.createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION).cardData(cardData).merchantAuthentication(merchantAuthentication).build();

                    // Pay.this receives the result, in onErrorReceived or onEncryptionFinished.
                    apiClient.getTokenWithRequest(transactionObject, Pay.this);
                }
            }
        });

        MainActivity.getInstance().setHeader(true, false, false, getResources().getString(R.string.send_payment), null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Token request failed: shows the first error the SDK reports and lets the user try again.
     */
    @Override
    public void onErrorReceived(ErrorTransactionResponse errorTransactionResponse) {

        hideProgress();
        Toast.makeText(getContext(), errorTransactionResponse.getFirstErrorMessage().getMessageText(), Toast.LENGTH_LONG).show();
        cardForm.getBtnPay().setEnabled(true);
    }


    /**
     * getDataValue is the encrypted card token sent with the booking. The progress dialog stays up
     * until the booking and any attachment upload finish.
     */
    @Override
    public void onEncryptionFinished(EncryptTransactionResponse encryptTransactionResponse) {
        Api.getInstance().sendBooking(getContext(), mBooking, encryptTransactionResponse.getDataValue(), new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                Toast.makeText(getContext(), R.string.info_order_was_send, Toast.LENGTH_LONG).show();
                Log.i("TAG", jsonObject.toString());
                // The booking is refreshed from the reply's "booking" object before the upload, so
                // the attachments are posted against the booking as the server returned it.
                mBooking.setDataFromJson(jsonObject.get("booking").getAsJsonObject());
                if (mAttachments != null && mAttachments.size() != 0) {
                    Api.getInstance().postAttachments(getContext(), mBooking, mAttachments, new Api.CompletionJsonHandler() {
                        @Override
                        public void onSuccess(JsonObject jsonObject) {
                            hideProgress();
                            mBooking.setDataFromJson(jsonObject.get("booking").getAsJsonObject());
                            User.getInstance().setBooking(mBooking);
                            User.getInstance().save(getContext());
                            MainActivity.getInstance().showMainFragment();
                        }

                        // A failed upload doesn't undo the paid booking: the message is shown, but
                        // the booking is still stored and the main screen opened.
                        @Override
                        public void onError(int code, String message) {
                            hideProgress();
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            User.getInstance().setBooking(mBooking);
                            User.getInstance().save(getContext());
                            MainActivity.getInstance().showMainFragment();

                        }
                    });
                } else {
                    hideProgress();
                    User.getInstance().setBooking(mBooking);
                    User.getInstance().save(getContext());
                    MainActivity.getInstance().showMainFragment();

                }
            }

            // The booking was not accepted, so the button is enabled again; a new tap asks the SDK
            // for a fresh token.
            @Override
            public void onError(int code, String message) {
                hideProgress();
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                cardForm.getBtnPay().setEnabled(true);
            }
        });

    }
}
