/*
 * Drives the account flows end to end through MainActivity and the local Backend: sign-up with
 * email verification, login errors, password reset, guest use, logout and password change. Each
 * test starts from the singletons AppTest resets. It either launches fresh or first seeds a
 * verified account or a signed-in session over HTTP with account or signedIn. It then clicks,
 * types and waits with waitFor until the expected fragment or container shows. Mails the backend
 * prints are read back through lastMail to follow verification links or to learn a reset password.
 */
package com.norlenix.moveoutseattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norlenix.moveoutseattle.fragment.ChangePassword;
import com.norlenix.moveoutseattle.fragment.EditProfile;
import com.norlenix.moveoutseattle.fragment.ForgotPassword;
import com.norlenix.moveoutseattle.fragment.Login;
import com.norlenix.moveoutseattle.fragment.Main;
import com.norlenix.moveoutseattle.fragment.Register;
import com.norlenix.moveoutseattle.model.SessionContext;
import com.norlenix.moveoutseattle.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class AccountJobsTest extends AppTest {

    /**
     * Returns the validation error on an EditText, or null when there is none, so callers can both
     * wait for an error to appear and compare its text.
     */
    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Launches, opens the Login fragment from the main screen and fills in only the email, leaving
     * the password to the caller.
     */
    private void openLogin(String email) {
        launch();
        click(R.id.btnLogin);
        waitFor("login form", () -> current() instanceof Login);
        type(R.id.tbEmail, email);
    }

    /**
     * Fills the Register form with matching passwords and submits; the caller must already be on
     * Register, and the email decides which mails lastMail searches later.
     */
    private void signUp(String email) {
        type(R.id.tbEmail, email);
        type(R.id.tbPassword, "secret1");
        type(R.id.tbPasswordConfirm, "secret1");
        click(R.id.btnRegister);
    }

    @Test
    public void signUpWaitsForTheEmailLinkThenShowsTheActions() throws Exception {
        launch();
        click(R.id.btnRegister);
        waitFor("sign-up form", () -> current() instanceof Register);
        // An address with no dot after the @ is refused before any request, so the error is
        // checked right after the click with no wait.
        type(R.id.tbEmail, "new.user@example");
        click(R.id.btnRegister);
        assertEquals(activity.getString(R.string.error_invalid_email), error(R.id.tbEmail));

        signUp("new.user@example.com");
        waitFor("verify state", () -> current() instanceof Main && shown(R.id.containerNotVerified));
        assertEquals(activity.getString(R.string.verify_your_email), text(R.id.tvHeadTitle));
        assertEquals("new.user@example.com", text(R.id.tvEmail));

        // Opening the mailed link must answer 200; after that the app's own poll logs in without
        // any click, which the wait on containerActions shows.
        assertEquals(200, get(lastMail("new.user@example.com", "(http\\S+)")));
        waitFor("the poll to log in", () -> shown(R.id.containerActions));
        assertTrue(User.getInstance().isVerified());
    }

    @Test
    public void verificationPollWaitsWhileTheScreenIsPaused() throws Exception {
        launch();
        click(R.id.btnRegister);
        waitFor("sign-up form", () -> current() instanceof Register);
        signUp("paused@example.com");
        waitFor("verify state", () -> current() instanceof Main && shown(R.id.containerNotVerified));
        // Pausing first means the resume below starts a check while the backend lock is held.
        controller.pause();
        synchronized (backend) {
            // resumed, a check goes out and waits on the server; the screen pauses before it is answered
            controller.resume();
            controller.pause();
        }
        // each check logs "API: login", and its answer "API: login --…"
        waitFor("the answers", () -> 2 * logged("API: login --") == logged("API: login"));
        long checks = logged("API: login");
        // Six seconds of looper time pass while paused; an unchanged count shows no new check was
        // scheduled.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(checks, logged("API: login"));

        // After resuming, the poll starts again, and following the link lets it finish the login.
        controller.resume();
        get(lastMail("paused@example.com", "(http\\S+)"));
        waitFor("the poll to log in", () -> shown(R.id.containerActions));
    }

    @Test
    public void cancelVerificationLogsOut() {
        launch();
        click(R.id.btnRegister);
        waitFor("sign-up form", () -> current() instanceof Register);
        signUp("cancel@example.com");
        waitFor("verify state", () -> shown(R.id.containerNotVerified));
        click(R.id.btnCancelVerification);
        assertTrue(shown(R.id.containerAuth));
        assertFalse(SessionContext.getInstance().hasUserToken());
    }

    @Test
    public void logInShowsServerErrorsOnTheEmailField() throws Exception {
        // Creates a verified user on the server first, so the form logs in to an existing account.
        account("login@example.com", "secret1");
        openLogin("login@example.com");
        type(R.id.tbPassword, "wrong12");
        click(R.id.btnLogin);
        // The server's message lands on the email field, not the password field, and comes back
        // over the network, hence the wait.
        waitFor("server error", () -> error(R.id.tbEmail) != null);
        assertEquals("Wrong email or password", error(R.id.tbEmail));

        // Only the password is retyped; the email from the first try stays in the field.
        type(R.id.tbPassword, "secret1");
        click(R.id.btnLogin);
        waitFor("main actions", () -> current() instanceof Main && shown(R.id.containerActions));
        assertEquals("login@example.com", text(R.id.tvEmail));
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatWorks() throws Exception {
        account("forgot@example.com", "secret1");
        openLogin("forgot@example.com");
        click(R.id.btnForgotPassword);
        waitFor("reset form", () -> current() instanceof ForgotPassword);
        assertEquals("forgot@example.com", text(R.id.tbEmail));
        synchronized (backend) {
            // turned while the request is on its way: the reply finds the screen gone
            click(R.id.btnSendNewPassword);
            // recreate returns a new activity instance, so the field is replaced before any
            // further findViewById.
            activity = controller.recreate().get();
        }
        // Waiting for the view as well as the type keeps later clicks from searching a fragment
        // whose view is not yet created.
        waitFor("main screen again", () -> current() instanceof Main && current().getView() != null);

        click(R.id.btnLogin);
        waitFor("login form", () -> current() instanceof Login && current().getView() != null);
        type(R.id.tbEmail, "forgot@example.com");
        click(R.id.btnForgotPassword);
        waitFor("reset form", () -> current() instanceof ForgotPassword && current().getView() != null);
        click(R.id.btnSendNewPassword);
        waitFor("back on login", () -> current() instanceof Login && current().getView() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("forgot@example.com"));

        type(R.id.tbEmail, "forgot@example.com");
        // lastMail returns the last match, so this is the password from the second reset even if
        // the first one also sent a mail.
        type(R.id.tbPassword, lastMail("forgot@example.com", "new password: (\\S+)"));
        click(R.id.btnLogin);
        waitFor("main actions", () -> current() instanceof Main && shown(R.id.containerActions));
    }

    @Test
    public void guestSeesTheActionsAndLogsOut() {
        launch();
        click(R.id.btnLoginAsAnon);
        waitFor("main actions", () -> shown(R.id.containerActions));
        // A guest gets placeholder email and name instead of an empty profile.
        assertEquals("Guest email", text(R.id.tvEmail));
        assertEquals("Guest user", User.getInstance().getFullName());

        click(R.id.btnLogout);
        assertTrue(shown(R.id.containerAuth));
        assertFalse(SessionContext.getInstance().hasUserToken());
        assertEquals(-1L, User.getInstance().getId());
        // Logout saves SessionContext to the activity's private preferences, with userToken
        // written as an explicit null rather than left out.
        String saved = activity.getPreferences(0).getString("SessionContext", null);
        assertNotNull(saved);
        assertTrue(saved.contains("\"userToken\":null"));
    }

    @Test
    public void savedSessionLoadsTheProfileAndChangesThePassword() throws Exception {
        // signedIn fills the singletons before launch, so the app starts as a returning user and
        // goes straight to the actions.
        signedIn("change@example.com");
        launch();
        assertTrue(shown(R.id.containerActions));
        click(R.id.btnHeadEdit);
        waitFor("profile", () -> current() instanceof EditProfile && current().getView() != null);
        click(R.id.btnChangePassword);
        waitFor("change form", () -> current() instanceof ChangePassword && current().getView() != null);
        type(R.id.tbPasswordOld, "secret1");
        type(R.id.tbPasswordNew, "secret2");
        type(R.id.tbPasswordConfirm, "secret3");
        click(R.id.btnChange);
        // A confirm that differs from the new password is refused on the device, with the error on
        // the new password field.
        assertEquals(activity.getString(R.string.error_password_match_confirm), error(R.id.tbPasswordNew));

        type(R.id.tbPasswordNew, "secret2");
        type(R.id.tbPasswordConfirm, "secret2");
        click(R.id.btnChange);
        waitFor("main", () -> current() instanceof Main && current().getView() != null);
        assertEquals(activity.getString(R.string.info_password_updated), ShadowToast.getTextOfLatestToast());
        // Confirms on the server that the new password works, posting with the session the app
        // holds now.
        assertTrue(post("app/login", "{user:{email:'change@example.com'}}", "{password:'secret2'}").get("success").getAsBoolean());
    }

    @Test
    public void profileScreenLogsOut() throws Exception {
        signedIn("out@example.com");
        launch();
        click(R.id.btnHeadEdit);
        waitFor("profile", () -> current() instanceof EditProfile && current().getView() != null);
        click(R.id.btnLogout);
        waitFor("main", () -> current() instanceof Main && shown(R.id.containerAuth));
        assertNull(SessionContext.getInstance().getUserToken());
    }
}
