/*
 * Decides the startup path when the view is created and records the start time. Without an app
 * token it calls connect, and success goes straight to the main screen. With a token it loads the
 * service list, then refreshes the profile if a user token exists. Each successful end waits out
 * whatever is left of SPLASH_TIME_MS, and never less than 10 ms, before opening the main screen.
 * Each failure shows the server message and retries after 3000 ms, with no limit.
 */
package com.norlenix.moveoutseattle.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.ServiceList;
import com.norlenix.moveoutseattle.model.SessionContext;
import com.norlenix.moveoutseattle.model.User;

/**
 * Startup screen. It gets an app token if there is none, loads the service list and profile, then
 * opens the main screen after at least SPLASH_TIME_MS.
 */
public class SplashScreen extends Fragment {

    private static final Long SPLASH_TIME_MS = 2500L;
    TextView tvStatus;
    /**
     * Set in onViewCreated; each success path measures the time already spent from it.
     */
    Long start;

    public SplashScreen() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.f_splash_screen, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taken before any request, so network time counts toward the splash time.
        start = System.currentTimeMillis();

        tvStatus = view.findViewById(R.id.tvStatus);
        tvStatus.setText(R.string.connect);

        if (SessionContext.getInstance().hasAppToken() == false) {
            connect();
        } else {
            getServiceList();
        }

        MainActivity.getInstance().setHeader(false, false, false, null, null, null, null);
    }

    private void connect() {
        Api.getInstance().connect(getContext(), new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // Example: if 900 ms have passed, the wait is 2500 - 900 = 1600 ms; after 3000 ms
                // it would be -500, raised to 10.
                Long time = SPLASH_TIME_MS - (System.currentTimeMillis() - start);
                if (time < 10) {
                    time = 10L;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.getInstance().showMainFragment();
                    }
                }, time);
            }

            @Override
            public void onError(int code, String message) {
                // A connect failure retries connect itself every 3000 ms until one succeeds.
                tvStatus.setText(message);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                }, 3000);
            }
        });
    }

    private void getServiceList() {
        Api.getInstance().getServiceList(getContext(), new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                // The reply must carry a "serviceList" array. It is stored in the ServiceList
                // singleton before the next step is chosen.
                ServiceList.getInstance().setDataFromJson(jsonObject.get("serviceList").getAsJsonArray());
                if (SessionContext.getInstance().hasUserToken()) {
                    getProfile();
                } else {
                    Long time = SPLASH_TIME_MS - (System.currentTimeMillis() - start);
                    if (time < 10) {
                        time = 10L;
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.getInstance().showMainFragment();
                        }
                    }, time);
                }
            }

            @Override
            public void onError(int code, String message) {
                tvStatus.setText(message);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A 400 retries only the service list; any other code starts over from
                        // connect.
                        if (code == 400) {
                            getServiceList();
                        } else {
                            connect();
                        }
                    }
                }, 3000);
            }
        });
    }

    private void getProfile() {
        // The profile request is built from the stored user's id.
        User user = new User(User.getInstance().getId());
        Api.getInstance().updateProfile(getContext(), user, new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject jsonObject) {

                Long time = SPLASH_TIME_MS - (System.currentTimeMillis() - start);
                if (time < 10) {
                    time = 10L;
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.getInstance().showMainFragment();
                    }
                }, time);
            }

            @Override
            public void onError(int code, String message) {
                tvStatus.setText(message);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same retry rule as the service list: 400 repeats this step, and other
                        // codes go back to connect.
                        if (code == 400) {
                            getProfile();
                        } else {
                            connect();
                        }
                    }
                }, 3000);
            }
        }, false);
    }
}
