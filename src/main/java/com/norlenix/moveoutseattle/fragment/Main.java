/*
 * Shows the app's home screen and switches among three containers: sign-in options, a "verify your
 * email" panel, or the order actions. The choice depends on whether the session holds a user token
 * and whether the user is verified. For an unverified user it logs in again with a password kept
 * in MainActivity's temporary data. While the server still answers "not verified", it schedules
 * another check five seconds later on a Handler. onPause drops any pending check and onResume
 * starts the cycle again, and button clicks either navigate through MainActivity or change the
 * stored session and redraw.
 */
package com.norlenix.moveoutseattle.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.APIError;
import com.norlenix.moveoutseattle.model.SessionContext;
import com.norlenix.moveoutseattle.model.User;

public class Main extends Fragment implements View.OnClickListener {
    private TextView tvEmail;
    private Button btnOrderCleaning, btnRecentCleaning, btnLogin, btnLogout, btnCancelVerification, btnLoginAsAnon, btnRegister;
    /**
     * A Handler built with no Looper binds to the thread that creates the fragment. It holds at
     * most the one pending verification re-check, and removing callbacks with a null token cancels
     * it.
     */
    Handler updateButtonsHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, so the fragment manager can attach the
        // returned view itself.
        return inflater.inflate(R.layout.f_main, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must run before updateButtons, which writes to tvEmail, so the first
        // redraw waits for onResume.
        tvEmail = view.findViewById(R.id.tvEmail);
        btnOrderCleaning = view.findViewById(R.id.btnOrderCleaning);
        btnOrderCleaning.setOnClickListener(this);
        btnRecentCleaning = view.findViewById(R.id.btnRecentCleaning);
        btnRecentCleaning.setOnClickListener(this);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        btnLogout = view.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
        btnCancelVerification = view.findViewById(R.id.btnCancelVerification);
        btnCancelVerification.setOnClickListener(this);
        btnLoginAsAnon = view.findViewById(R.id.btnLoginAsAnon);
        btnLoginAsAnon.setOnClickListener(this);
        btnRegister = view.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume also restarts the verification polling that onPause stopped.
        updateButtons();
    }

    @Override
    public void onPause() {
        // Without this, a queued check could fire after the fragment left the screen.
        updateButtonsHandler.removeCallbacksAndMessages(null); // turn off waiting to check email verification
        super.onPause();
    }

    private void updateButtons() {
        final View view = getView();
        // getView() is null once the view is gone, so the polling loop ends here instead of
        // rescheduling.
        if (view == null) {
            updateButtonsHandler.removeCallbacksAndMessages(null); // turn off waiting to check email verification
            return;
        }

        // No token shows the sign-in options; a verified token holder sees the actions; an
        // unverified one sees the verify panel and polls.
        if (!SessionContext.getInstance().hasUserToken()) {
            view.findViewById(R.id.containerNotVerified).setVisibility(View.GONE);
            view.findViewById(R.id.containerAuth).setVisibility(View.VISIBLE);
            view.findViewById(R.id.containerActions).setVisibility(View.GONE);
            MainActivity.getInstance().setHeader(false, false, true, "", null, null, null);
        } else {
            tvEmail.setText(User.getInstance().getEmail());
            if (User.getInstance().isVerified()) {
                MainActivity.getInstance().setHeader(false, true, true, "", null, null, null);
                view.findViewById(R.id.containerNotVerified).setVisibility(View.GONE);
                view.findViewById(R.id.containerAuth).setVisibility(View.GONE);
                view.findViewById(R.id.containerActions).setVisibility(View.VISIBLE);
            } else {
                MainActivity.getInstance().setHeader(false, false, true, getResources().getString(R.string.verify_your_email), null, null, null);
                view.findViewById(R.id.containerNotVerified).setVisibility(View.VISIBLE);
                view.findViewById(R.id.containerAuth).setVisibility(View.GONE);
                view.findViewById(R.id.containerActions).setVisibility(View.GONE);

                // wait to check again
                String password = (String) MainActivity.getInstance().getTmpData().get("password");
                // Without the saved password the re-login cannot be made, so polling stops and the
                // message replaces the email text.
                if (password == null) {
                    tvEmail.setText("app logical error");
                    return;
                }

                User user = User.getInstance();

                // The false flag passes through to Api.login unchanged. A successful login means
                // the address is now verified, so navigation goes back through MainActivity.
                Api.getInstance().login(getContext(), user, password, false, new Api.CompletionJsonHandler() {
                    @Override
                    public void onSuccess(JsonObject jsonObj) {
                        MainActivity.getInstance().showMainFragment();
                    }

                    @Override
                    public void onError(int statusCode, String responseContent) {
                        if (statusCode == APIError.ERR_AUTH_NOT_VERIFIED) {  // check again later
                            // Clearing first keeps at most one delayed check queued, even if
                            // responses overlap.
                            updateButtonsHandler.removeCallbacksAndMessages(null);
                            // Paused meanwhile: onResume starts the poll again.
                            if (!isResumed()) return;
                            // A delay of 5 * 1000 ms is 5 seconds. The runnable calls
                            // updateButtons, which logs in again, so the loop repeats until
                            // success, another error, pause or view loss.
                            updateButtonsHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("TAG", "updateButtonsHandler");
                                    updateButtons();
                                }
                            }, 5 * 1000);
                        } else {
                            // Any other error ends polling and shows, for example, "500 - body
                            // text" in place of the email.
                            tvEmail.setText(statusCode + " - " + responseContent);
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks from views whose id is not listed fall through and do nothing.
        switch (view.getId()) {
            case R.id.btnLoginAsAnon:
                Api.getInstance().loginAnon(getContext(), new Api.CompletionJsonHandler() {
                    @Override
                    public void onSuccess(JsonObject jsonObj) {
                        updateButtons();
                    }

                    @Override
                    public void onError(int statusCode, String responseContent) {
                        // A failed anonymous login resets and persists the session, then redraws
                        // and shows the server's text in a toast.
                        SessionContext.getInstance().clear();
                        SessionContext.getInstance().save(getContext());
                        updateButtons();
                        Toast.makeText(getContext(), responseContent, Toast.LENGTH_LONG).show();

                    }
                });
                break;

            case R.id.btnRegister:
                MainActivity.getInstance().showRegisterFragment();
                break;

            case R.id.btnLogin:
                MainActivity.getInstance().showLoginFragment();
                break;

            case R.id.btnLogout:
            // Logout and cancelling verification share one path that clears and persists both the
            // session and the user before redrawing.
            case R.id.btnCancelVerification:
                SessionContext.getInstance().clear();
                SessionContext.getInstance().save(getContext());
                User.getInstance().clear();
                User.getInstance().save(getContext());
                updateButtons();
                break;

            case R.id.btnOrderCleaning:
                MainActivity.getInstance().showOrderFragment();
                break;

            case R.id.btnRecentCleaning:
                MainActivity.getInstance().showRecentCleaningsFragment();
                break;
        }
    }
}
