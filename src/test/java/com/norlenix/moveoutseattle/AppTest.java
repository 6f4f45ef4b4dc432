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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backendstub.Backend;

/**
 * Runs the app as its host does: MainActivity built by Robolectric, talking over HTTP to the
 * backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;
    static final ByteArrayOutputStream MAIL = new ByteArrayOutputStream();
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void resetApp() throws Exception {
        // the README's start points the app at a stand-in running on its own
        if (backend == null && System.getProperty("moveout.api") == null) {
            // the stand-in "mails" by printing; keep what it prints to follow its links
            System.setOut(new PrintStream(new TeeOutputStream(System.out, MAIL), true));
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

    /** How many of the app's log lines start with the text. */
    protected static long logged(String start) {
        return ShadowLog.getLogsForTag("TAG").stream().filter(line -> line.msg.startsWith(start)).count();
    }

    /** The last URL or password "mailed" to the address. */
    protected static String lastMail(String email, String pattern) {
        Matcher m = Pattern.compile("MAIL to " + Pattern.quote(email) + ": .*?" + pattern).matcher(MAIL.toString());
        String found = null;
        while (m.find()) found = m.group(1);
        return found;
    }

    /** Posts an envelope to the stand-in, with this app's session as context. */
    protected static JsonObject post(String call, String dataPublic, String dataPrivate) throws Exception {
        JsonObject priv = new JsonParser().parse(dataPrivate).getAsJsonObject();
        priv.add("context", SessionContext.getInstance().getJsonFull());
        JsonObject request = new JsonObject();
        request.add("dataPublic", new JsonParser().parse(dataPublic));
        request.add("dataPrivate", priv);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("moveout.api") + call).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A verified account, made on the server as a user would: sign up, follow the link. */
    protected static void account(String email, String password) throws Exception {
        JsonObject connected = post("app/connect", "{}", "{}");
        SessionContext.getInstance().setDataFromJson(connected.getAsJsonObject("dataPrivate").get("context"));
        post("app/register", "{user:{email:'" + email + "'}}", "{password:'" + password + "'}");
        get(lastMail(email, "(http\\S+)"));
    }

    /** Leaves the app signed in as a new verified user, as a saved session would. */
    protected static void signedIn(String email) throws Exception {
        account(email, "secret1");
        JsonObject reply = post("app/login", "{user:{email:'" + email + "'}}", "{password:'secret1'}");
        SessionContext.getInstance().setDataFromJson(reply.getAsJsonObject("dataPrivate").get("context"));
        User.getInstance().setDataFromJson(reply.getAsJsonObject("dataPublic").get("user"));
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

    static class TeeOutputStream extends OutputStream {
        final OutputStream a, b;

        TeeOutputStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }
    }
}
