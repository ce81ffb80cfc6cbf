/*
 * Covers MainActivity once a session exists. The bar shows only the buttons of the user's kind and
 * starts on home with its button tinted blue, and each button navigates to its destination and
 * moves the tint. An expired session sends the user to LoginActivity and finishes main, while a
 * failing server on resume leaves main open. The chat mark follows the realtime database, whose
 * content the tests supply as a JSON file named by a system property. open, active and destination
 * are shared helpers that the package's other tests call.
 */
package com.evtarix.esupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import androidx.navigation.fragment.NavHostFragment;

import com.evtarix.esupport.activity.LoginActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** With a session: the bar's tabs, home and the chat mark. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Stores a live session through Session, builds MainActivity through its full lifecycle, then
     * runs the main looper so posted work is done before any check.
     */
    static MainActivity open(String userId, int jenis) {
        Backend.session(userId, jenis);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * A button counts as active when its colour filter equals a blue_700 SRC_ATOP filter.
     */
    static boolean active(MainActivity main, int id) {
        int blue = main.getResources().getColor(R.color.blue_700);
        return new PorterDuffColorFilter(blue, PorterDuff.Mode.SRC_ATOP).equals(((ImageButton) main.findViewById(id)).getColorFilter());
    }

    /**
     * Reads the id of the NavController's current destination from the navigation host fragment.
     */
    static int destination(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getNavController().getCurrentDestination().getId();
    }

    @Test
    public void aLiveSessionShowsItsKindsBarWithHomeActive() {
        MainActivity main = open("3", 3);
        // No activity was started, so the session was accepted and main stays.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Kind 3 gets the QR and Kehadiran buttons but no ticket button.
        assertTrue(main.findViewById(R.id.menuQr) != null && main.findViewById(R.id.menuKehadiran) != null);
        assertNull(main.findViewById(R.id.menuTiket));
        assertEquals(R.id.navigation_beranda, destination(main));
        assertTrue(active(main, R.id.menuHome));
    }

    @Test
    public void anExpiredSessionGoesBackToLogin() {
        Backend.session("2", 2);
        // A time already past under the "expired" key makes the stored session stale.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("expired", "2020:01:01:00:00").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The redirect happens during setup, so no looper run is needed before reading the started
        // intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aServerErrorOnResumeKeepsTheMainScreen() throws Exception {
        // The server fails before main opens, so the calls made on resume get HTTP 500.
        backend.breakDown();
        MainActivity main = open("2", 2);
        Backend.settle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void eachButtonOpensItsTabAndHighlightsIt() {
        MainActivity main = open("1", 1);
        // Each pair is a bar button and the destination it must reach, ending back on home.
        int[][] tabs = {{R.id.menuFaq, R.id.navigation_faq}, {R.id.menuTiket, R.id.navigation_tiket},
                {R.id.menuHistory, R.id.navigation_history}, {R.id.menuHome, R.id.navigation_beranda}};
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab[1], destination(main));
            assertTrue(active(main, tab[0]));
            // The tint must also leave the others: home is checked unlit, or FAQ when the tab is
            // home itself.
            assertTrue(!active(main, tab[0] == R.id.menuHome ? R.id.menuFaq : R.id.menuHome));
        }
        // Hadir reaches the kehadiran destination; only home and the ticket button are checked as
        // unlit.
        main.findViewById(R.id.menuHadir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_kehadiran, destination(main));
        assertTrue(!active(main, R.id.menuHome) && !active(main, R.id.menuTiket));
    }

    @Test
    public void theChatMarkFollowsTheRealtimeDatabase() throws Exception {
        File db = File.createTempFile("firebase", ".json");
        db.deleteOnExit();
        Files.writeString(db.toPath(), "{\"tiket\":{\"tiket_diskusi\":{\"a\":{\"status\":\"0\"},\"b\":{\"status\":\"1\"}}}}");
        // The realtime database reads its content from the file named by this property; the
        // Backend rule clears it after each test.
        System.setProperty(FirebaseDatabase.FILE_SETTING, db.getPath());
        // With discussions of status "0" and "1", user 2 sees the mark.
        assertEquals(View.VISIBLE, open("2", 2).findViewById(R.id.notifChat).getVisibility());

        Files.writeString(db.toPath(), "{\"tiket\":{\"tiket_diskusi\":{\"a\":{\"status\":\"0\"}}}}");
        // With only the status "0" discussion, user 1 sees no mark.
        assertEquals(View.GONE, open("1", 1).findViewById(R.id.notifChat).getVisibility());

        Files.writeString(db.toPath(), "{}");
        // An empty database also hides the mark.
        assertEquals(View.GONE, open("1", 1).findViewById(R.id.notifChat).getVisibility());

        System.setProperty(FirebaseDatabase.FILE_SETTING, db.getPath() + ".missing");
        open("2", 2);
        // A missing file shows a toast naming the path, so the app opens without the database.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(".missing"));
    }
}
