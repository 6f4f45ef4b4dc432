/*
 * Checks a first start and a restart. Launching connects, gets an app token and ten services, and
 * shows only the sign-in choices. A second activity is then built after the first is destroyed,
 * keeping the app token but with the services cleared. It must load the services again and reach
 * the main screen with no error status on the way.
 */
package com.norlenix.moveoutseattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.norlenix.moveoutseattle.fragment.Main;
import com.norlenix.moveoutseattle.model.ServiceList;
import com.norlenix.moveoutseattle.model.SessionContext;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {
    @Test
    public void splashConnectsAndShowsTheAuthChoices() {
        launch();
        assertTrue(SessionContext.getInstance().hasAppToken());
        assertEquals(10, ServiceList.getInstance().getList().size());
        assertTrue(shown(R.id.btnLogin));
        assertTrue(shown(R.id.btnRegister));
        assertTrue(shown(R.id.btnLoginAsAnon));
        assertFalse(shown(R.id.btnOrderCleaning));

        // started again with the saved app token and nobody signed in: no error on the way
        controller.pause().stop().destroy();
        ServiceList.getInstance().clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("main screen", () -> {
            // Checked on every poll: whenever the status line is visible it must read the connect
            // text, so an error shown even briefly fails the test.
            if (shown(R.id.tvStatus)) assertEquals(activity.getString(R.string.connect), text(R.id.tvStatus));
            return current() instanceof Main && current().getView() != null;
        });
        assertEquals(10, ServiceList.getInstance().getList().size());
        assertTrue(shown(R.id.btnLoginAsAnon));
    }
}
