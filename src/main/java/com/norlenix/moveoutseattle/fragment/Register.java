/*
 * Sign-up form that checks the email, then that the password and its confirmation match, then the
 * password rules, and stops at the first check that fails. Only when all pass does it send the
 * registration. The password is also put into the activity's temporary data, and a successful
 * reply opens the main screen. The Done key on the confirmation field runs the same path as the
 * register button.
 */
package com.norlenix.moveoutseattle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.User;

public class Register extends Fragment implements View.OnClickListener {

    Button btnRegister;
    EditText tbEmail;
    EditText tbPassword;
    EditText tbPasswordConfirm;

    public Register() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.f_register, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnRegister = view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        tbEmail = view.findViewById(R.id.tbEmail);
        tbPassword = view.findViewById(R.id.tbPassword);
        tbPasswordConfirm = view.findViewById(R.id.tbPasswordConfirm);
        // Done on the last field acts as a tap on the register button; other editor actions fall
        // through to the default handling.
        tbPasswordConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnRegister.callOnClick();
                    return true;
                }
                return false;
            }
        });
        MainActivity.getInstance().setHeader(true, false, false, getResources().getString(R.string.sign_up), null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header's next button id shares the register path.
            case R.id.btnHeadNext:
            case R.id.btnRegister:
                // Old errors are cleared first, so only the check that fails this time shows a
                // message.
                tbEmail.setError(null);
                tbPassword.setError(null);
                tbPasswordConfirm.setError(null);

                final String email = tbEmail.getText().toString();
                final String password = tbPassword.getText().toString();
                final String passwordConfirm = tbPasswordConfirm.getText().toString();

                // Example: a valid email with "abc" and "abd" fails the match check, so both
                // password fields are emptied and the email check's error is not shown.
                if (!Config.isValidEmail(email)) {
                    tbEmail.requestFocus();
                    tbEmail.setError(getString(R.string.error_invalid_email));
                } else {
                    if (!password.equals(passwordConfirm)) {
                        tbPassword.setText("");
                        tbPasswordConfirm.setText("");
                        tbPassword.setError(getString(R.string.error_password_match_confirm));
                        tbPassword.requestFocus();
                    } else {

                        // If the password rules fail, both fields are cleared and the password
                        // gets focus and the rule as its error.
                        if (!Config.isValidPassword(password)) {
                            tbPassword.setText("");
                            tbPasswordConfirm.setText("");
                            tbPassword.setError(getString(R.string.error_invalid_pasword));
                            tbPassword.requestFocus();
                        } else {
                            sendRegister(email, password);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void sendRegister(String email, String password) {
        // A new User is built from the email alone for the request.
        final User user = new User(email, "");
        // The password is stored under "password" in the activity's temporary data before the
        // request is sent.
        MainActivity.getInstance().getTmpData().put("password", password);
        Api.getInstance().register(getContext(), user, password, new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                MainActivity.getInstance().showMainFragment();
            }

            // The email is kept and gets focus; both password fields are emptied, so they must be
            // typed again.
            @Override
            public void onError(int code, String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                tbPassword.setText("");
                tbPasswordConfirm.setText("");
                tbEmail.requestFocus();
            }
        });
    }
}
