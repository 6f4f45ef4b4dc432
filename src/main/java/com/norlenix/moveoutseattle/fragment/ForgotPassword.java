/*
 * Asks the server to send a new password to an email address the user types, optionally prefilled
 * through init. The send button or the header next button validates the address with
 * Config.isValidEmail, sends it inside a User through Api.sendNewPassword, and on success shows a
 * confirmation and goes back. Errors appear as a toast.
 */
package com.norlenix.moveoutseattle.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.User;

import java.util.Locale;

public class ForgotPassword extends Fragment implements View.OnClickListener {
    Button btnSendNewPassword;
    EditText tbEmail;

    /**
     * Prefill for the email box. It stays empty unless init runs before onViewCreated reads it.
     */
    String preEmail = "";

    public void init(String preEmail){
        this.preEmail = preEmail;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_forgot_password, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnSendNewPassword = view.findViewById(R.id.btnSendNewPassword);
        btnSendNewPassword.setOnClickListener(this);

        tbEmail = view.findViewById(R.id.tbEmail);
        // Shows the prefill given to init, if any.
        tbEmail.setText(preEmail);

        MainActivity.getInstance().setHeader(true, false, false, getResources().getString(R.string.forgot_password), null, null, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendNewPassword:
            case R.id.btnHeadNext:
                // Clears an earlier error, so only this attempt's result shows.
                tbEmail.setError(null);

                final String email = tbEmail.getText().toString();

                // An invalid address stops here: the box gets focus and an error, and no request
                // is sent.
                if (!Config.isValidEmail(email)) {
                    tbEmail.requestFocus();
                    tbEmail.setError(getString(R.string.error_invalid_email));
                    return;
                }

                //Send forgot password request
                User data = new User(email,"");

                Api.getInstance().sendNewPassword(getContext(), data, new Api.CompletionJsonHandler() {
                    @Override
                    public void onSuccess(JsonObject json) {
                        // The screen is gone (the activity was recreated): nothing to tell or leave.
                        if (!isAdded()) return;
                        // Example: for an entered email E, the toast reads part 1, then ": E", a
                        // line break, and then part 2.
                        String message = String.format(Locale.getDefault(), "%s: %s\n%s",
                                getString(R.string.info_send_new_password_part_1),
                                email,
                                getString(R.string.info_send_new_password_part_2));

                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();

                        // Returns to the previous screen once the request succeeds.
                        MainActivity.getInstance().onBackPressed();
                    }

                    @Override
                    public void onError(int code, String reason) {
                        Toast.makeText(getContext(), reason, Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }
}
