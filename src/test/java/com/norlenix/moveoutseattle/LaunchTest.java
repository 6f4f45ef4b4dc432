package com.norlenix.moveoutseattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.norlenix.moveoutseattle.model.ServiceList;
import com.norlenix.moveoutseattle.model.SessionContext;

import org.junit.Test;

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
    }
}
