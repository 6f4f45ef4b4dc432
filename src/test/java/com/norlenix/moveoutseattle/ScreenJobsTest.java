/*
 * Covers screens and components outside the account flows: the splash retry after a failed connect
 * or a bodiless error reply, and the header and animations as screens change. It also covers the
 * terms dialog callback, the Rain view's drop animations, and FileUtility's path lookup through a
 * content provider. The first test stops the shared backend and starts a new one on the same port,
 * so the static backend field in AppTest points at a live server for the tests after it.
 */
package com.norlenix.moveoutseattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ToggleButton;

import com.norlenix.moveoutseattle.fragment.DialogTerms;
import com.norlenix.moveoutseattle.fragment.Login;
import com.norlenix.moveoutseattle.fragment.Main;
import com.norlenix.moveoutseattle.fragment.SplashScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backendstub.Backend;

public class ScreenJobsTest extends AppTest {

    @Test
    public void splashShowsTheNetworkErrorAndRetries() throws Exception {
        // The greedy pattern keeps the digits between the last colon and the trailing slash, so a
        // base URL ending in :5123/ gives 5123.
        int port = Integer.parseInt(backend.getBaseUrl().replaceAll(".*:(\\d+)/", "$1"));
        backend.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("the error", () -> current() instanceof SplashScreen && current().getView() != null
                && text(R.id.tvStatus).equals("No internet connection"));
        // a server that answers with an HTTP error status and no envelope
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        down.createContext("/", exchange -> {
            // A length of -1 sends no body, so the app gets a 503 with no envelope and shows "body
            // is null".
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        waitFor("the error of the reply", () -> text(R.id.tvStatus).equals("body is null"));
        down.stop(0);
        // A new Backend on the same port lets the splash's next retry succeed; later tests share
        // it through the static field.
        backend = new Backend(port);
        waitFor("main screen after a retry", () -> current() instanceof Main && current().getView() != null);
    }

    @Test
    public void headerAndAnimationsFollowTheScreen() {
        launch();
        View clouds = activity.findViewById(R.id.cloudsLayout);
        assertEquals(View.VISIBLE, clouds.getVisibility());
        assertFalse(started(R.id.leftCloud4).isEmpty());
        assertFalse(started(R.id.rightCloud1).isEmpty());
        // Moves 2.1 seconds of looper time forward before checking the rainbow and rain wall
        // animations, so the test relies on both having started by then.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(3000, started(R.id.imageViewRainbow).get(0).getDuration());
        assertEquals(8000, started(R.id.rainwall).get(0).getDuration());
        assertFalse(shown(R.id.btnHeadBack));

        click(R.id.btnLogin);
        waitFor("login", () -> current() instanceof Login && current().getView() != null);
        // Off the main screen the clouds are INVISIBLE, keeping their space, the rain wall has no
        // animation and the header shows the Login title and back button.
        assertEquals(View.INVISIBLE, clouds.getVisibility());
        assertNull(activity.findViewById(R.id.rainwall).getAnimation());
        assertEquals(activity.getString(R.string.log_in), text(R.id.tvHeadTitle));
        assertTrue(shown(R.id.btnHeadBack));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnHeadNext).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnHeadSave).getVisibility());

        click(R.id.btnHeadBack);
        waitFor("main", () -> current() instanceof Main && current().getView() != null);
    }

    /**
     * Robolectric's view shadow records each animation started on the view; the list is empty when
     * none was.
     */
    private List<Animation> started(int id) {
        return shadowOf((View) activity.findViewById(id)).getAnimations();
    }

    @Test
    public void componentsNoScreenOpensStillWork() {
        launch();
        // One-element array so the lambda can store the result; it stays null if the callback
        // never runs, so TRUE also proves it was called.
        Boolean[] agreed = {null};
        DialogTerms terms = new DialogTerms();
        terms.init(isPositive -> agreed[0] = isPositive);
        activity.showDialogFragment(terms);
        idle();
        ((ToggleButton) terms.getDialog().findViewById(R.id.toggleButton)).setChecked(true);
        terms.getDialog().findViewById(R.id.btnContinue).performClick();
        idle();
        assertEquals(Boolean.TRUE, agreed[0]);

        Rain rain = new Rain(activity);
        // Gives the view a 480 by 300 layout before starting the rain, as it would have on screen.
        rain.layout(0, 0, 480, 300);
        rain.startRain();
        assertEquals(5, rain.getChildCount());
        for (int i = 0; i < 5; i++) {
            // Asking for the transformation at time 0 starts each drop's animation, so hasEnded is
            // false while it runs and true after stopRain.
            rain.getChildAt(i).getAnimation().getTransformation(0, new Transformation());
            assertFalse(rain.getChildAt(i).getAnimation().hasEnded());
        }
        rain.stopRain();
        for (int i = 0; i < 5; i++) assertTrue(rain.getChildAt(i).getAnimation().hasEnded());

        // Registers a provider for the media authority so the content URI resolves in Robolectric;
        // it answers with the asked projection as columns and one row only for id 42.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor row = new MatrixCursor(projection);
                if (uri.getLastPathSegment().equals("42")) row.addRow(new Object[]{"/sdcard/DCIM/42.jpg"});
                return row;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        assertEquals("/sdcard/DCIM/42.jpg",
                FileUtility.getRealPathFromURI(activity, Uri.parse("content://media/external/images/media/42")));
    }
}
