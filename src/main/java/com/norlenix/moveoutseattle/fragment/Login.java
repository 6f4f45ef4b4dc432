/*
 * Signs the user in from an email and password form. The login button, the header next button and
 * the keyboard's done action on the password box all run the same onClick path. That path checks
 * the email with Config.isValidEmail, rejects an empty password, then checks the password with
 * Config.isValidPassword before calling Api.login. Success goes back to the previous screen, and a
 * server error is shown on the email box. The forgot-password button opens that screen prefilled
 * with the typed email.
 */
package com.norlenix.moveoutseattle.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.User;

public class Login extends Fragment implements View.OnClickListener {
    Button btnLogin;
    EditText tbEmail;
    EditText tbPassword;
    private Button btnForgotPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_login, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnForgotPassword = view.findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener(this);

        btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        tbEmail = view.findViewById(R.id.tbEmail);

        tbPassword = view.findViewById(R.id.tbPassword);
        // Done on the keyboard triggers btnLogin.callOnClick, so it goes through the same
        // validation. Other actions return false and get the default handling.
        tbPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.callOnClick();
                    handled = true;
                }
                return handled;
            }
        });

        MainActivity.getInstance().setHeader(true, false, false, getResources().getString(R.string.log_in), null, null, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnForgotPassword:
                // Passes whatever is typed as the prefill, even if it is empty or invalid.
                MainActivity.getInstance().showForgotPasswordFragment(tbEmail.getText().toString());
                break;
            case R.id.btnLogin:
            case R.id.btnHeadNext:
                // Clears old errors on both boxes, so only this attempt's errors show.
                tbEmail.setError(null);
                tbPassword.setError(null);

                final String email = tbEmail.getText().toString();
                final String password = tbPassword.getText().toString();

                //Validate input data
                if (!Config.isValidEmail(email)) {
                    tbEmail.requestFocus();
                    tbEmail.setError(getString(R.string.error_invalid_email));
                    return;
                }

                // Empty is checked before isValidPassword, so an empty box gets its own message.
                if (password.isEmpty()) {
                    tbPassword.requestFocus();
                    tbPassword.setError(getString(R.string.error_empty_password));
                    return;
                }

                if (!Config.isValidPassword(password)) {
                    // An invalid password is erased before the error is set, so the user must
                    // retype it.
                    tbPassword.setText("");
                    tbPassword.requestFocus();
                    tbPassword.setError(getString(R.string.error_invalid_pasword));
                    return;
                }

                //Send login request
                User data = new User(email,"");
                // The password is passed to login on its own; the User carries only the email.
                Api.getInstance().login(getContext(), data, password, true, new Api.CompletionJsonHandler() {
                    @Override
                    public void onSuccess(JsonObject json) {
                        // Success leaves the login screen through back navigation.
                        MainActivity.getInstance().onBackPressed();
                    }

                    @Override
                    public void onError(int code, String reason) {
                        // The server's reason is shown on the email box, whatever the cause.
                        tbEmail.requestFocus();
                        tbEmail.setError(reason);
                    }
                });
                break;
        }
    }
}
