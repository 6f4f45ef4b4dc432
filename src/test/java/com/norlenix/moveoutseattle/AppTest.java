package com.norlenix.moveoutseattle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlenix.moveoutseattle.model.ServiceList;
import com.norlenix.moveoutseattle.model.SessionContext;
import com.norlenix.moveoutseattle.model.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backendstub.Backend;

/**
 * Runs the app as its host does: MainActivity built by Robolectric, talking over HTTP to the
 * backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static Backend backend;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void resetApp() throws Exception {
        if (backend == null) {
            backend = new Backend(0);
            System.setProperty("moveout.api", backend.getBaseUrl());
        }
        // the app's singletons outlive an activity; a fresh install starts with none of their state
        SessionContext.getInstance().setDataFromJson(new JsonParser().parse(
                "{appId:null,clientVersion:null,appToken:null,userId:null,userToken:null}"));
        User.getInstance().clear();
        ServiceList.getInstance().clear();
    }

    /** Starts the app and waits for the main screen. */
    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("main screen", () -> current() instanceof com.norlenix.moveoutseattle.fragment.Main && current().getView() != null);
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.body);
    }

    /** Runs the main looper, letting time pass, until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean shown(int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A GET on the backend, such as the emailed verification link. */
    protected static int get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) in.readAllBytes();
        }
        return code;
    }
}
