/*
 * Robolectric tests of login and sign-up against the Backend rule. Requests run asynchronously, so
 * each test waits with Backend.until for a started activity or a toast, then uses Backend.follow
 * to launch the recorded activity. The seeded users admin, client and validator are expected to
 * get user ids 1 to 3 and kinds 1 to 3, and a fresh signup id 5.
 */
package com.evtarix.esupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evtarix.esupport.activity.LoginActivity;
import com.evtarix.esupport.activity.SignupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Without a session, log in, sign up. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own Backend.
     */
    @Rule
    public final Backend backend = new Backend();

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns right after the click; the login request may still be in flight, so callers wait
     * before asserting.
     */
    static LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_username, username);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.btn_masuk).performClick();
        return login;
    }

    @Test
    public void withoutSessionTheLauncherOpensLoginAsNewTask() {
        // With no stored session, MainActivity is expected to start LoginActivity with the same
        // flags LoginActivity uses, and to finish itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachKindLogsInToItsOwnBar() throws Exception {
        // Columns are username, password and expected user id. Row k also expects user kind k+1
        // and the menu item fab[k] in that kind's bar.
        String[][] users = {{"admin", "admin123", "1"}, {"client", "client123", "2"}, {"validator", "validator123", "3"}};
        int[] fab = {R.id.menuHadir, R.id.menuMeetUp, R.id.menuQr};
        for (int k = 0; k < users.length; k++) {
            LoginActivity login = login(users[k][0], users[k][1]);
            // Waits until LoginActivity has started MainActivity, which happens only after a
            // positive-status answer.
            Backend.until(() -> shadowOf(login).peekNextStartedActivity() != null);
            MainActivity main = Backend.follow(login, MainActivity.class);

            assertNotNull(main.findViewById(fab[k]));
            Session session = new Session(main);
            assertEquals(k + 1, session.getUserJenisId());
            assertEquals(users[k][2], session.getUser_id());
            assertTrue(!session.getCheckSession());
            // A stored token longer than 10 characters shows that the server's token was saved,
            // not left empty.
            assertTrue(new SharedPrefManager(main).getSpUserToken().length() > 10);
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        // The server refuses this with a successful HTTP answer and status 0 or below, so
        // LoginActivity toasts msg and starts nothing.
        LoginActivity login = login("client", "wrong");
        Backend.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldShowsItsErrorAndSendsNothing() throws Exception {
        // The username is filled, so the check reaches the password and stops there before
        // do_login.
        LoginActivity login = login("client", "");
        assertEquals("Maaf, input harus diisi!", ((EditText) login.findViewById(R.id.input_password)).getError());
        // Letting pending work finish and then finding no toast shows that no request was sent.
        Backend.settle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void signupCreatesAClientThatLandsOnTheClientBar() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fillSignup(signup, "eka", "rahasia", "rahasia");
        signup.findViewById(R.id.btn_daftar).performClick();
        Backend.until(() -> shadowOf(signup).peekNextStartedActivity() != null);
        MainActivity main = Backend.follow(signup, MainActivity.class);
        assertNotNull(main.findViewById(R.id.menuMeetUp));
        // The server is expected to assign the new account id 5.
        assertEquals("5", new Session(main).getUser_id());

        // Logging in again with the new credentials shows that the account persisted on the
        // server.
        LoginActivity again = login("eka", "rahasia");
        Backend.until(() -> shadowOf(again).peekNextStartedActivity() != null);
    }

    @Test
    public void signupRefusesATakenUsernameAndAMismatchedConfirmation() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The mismatch is caught on the device, with the error on the confirmation field, before
        // any request.
        fillSignup(signup, "eka", "rahasia", "lain");
        signup.findViewById(R.id.btn_daftar).performClick();
        assertEquals("Konfirmasi password tidak sama!", ((EditText) signup.findViewById(R.id.input_password_confirm)).getError());

        // The same screen is refilled, so this request differs only in the username that is
        // already taken.
        fillSignup(signup, "client", "rahasia", "rahasia");
        signup.findViewById(R.id.btn_daftar).performClick();
        Backend.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Username client sudah digunakan", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void loginAndSignupLinkToEachOther() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_daftar).performClick();
        // follow launches the intent the login screen recorded and returns the started
        // SignupActivity, whose link then leads back to login.
        SignupActivity signup = Backend.follow(login, SignupActivity.class);
        signup.findViewById(R.id.tv_masuk).performClick();
        Backend.follow(signup, LoginActivity.class);
    }

    /**
     * Name and email are fixed, so tests vary only the username and the two passwords.
     */
    static void fillSignup(SignupActivity signup, String username, String password, String confirm) {
        type(signup, R.id.input_nama_depan, "Eka");
        type(signup, R.id.input_email, "eka@example.com");
        type(signup, R.id.input_username, username);
        type(signup, R.id.input_password, password);
        type(signup, R.id.input_password_confirm, confirm);
    }
}
