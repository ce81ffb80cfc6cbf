package com.evtarix.esupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.esupport.api.ApiClient;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubServer;

/**
 * Test helper: as a rule, the backend stand-in in process on a free port for each test; and the
 * waits a paused main looper needs.
 */
public class Backend extends ExternalResource {
    StubServer server;
    HttpServer failing;

    @Override
    protected void before() throws Exception {
        server = StubServer.start(0);
        System.setProperty(ApiClient.BASE_URL_SETTING, "http://localhost:" + server.port() + "/");
    }

    @Override
    protected void after() {
        down();
        System.clearProperty(FirebaseDatabase.FILE_SETTING);
    }

    /** Puts in the stand-in's place, on its port, a server that answers every call with HTTP 500 and no body. */
    void breakDown() throws IOException {
        int port = server.port();
        server.stop();
        failing = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        failing.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        failing.start();
    }

    /** Stops whatever answers on the port, so that calls fail to connect. */
    void down() {
        server.stop();
        if (failing != null) failing.stop(0);
    }

    /** Runs the main looper until the condition holds (Retrofit's callbacks arrive there). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for the app");
    }

    /** Gives the app time to send what it would and runs its main looper, for checks that nothing came. */
    public static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A live session of the given user and kind, stored through the app's own Session. */
    public static void session(String userId, int jenis) {
        new Session(Robolectric.buildActivity(Activity.class).get()).setIs_login(true).setUser_id(userId).setUserJenisId(jenis).save();
    }

    /** Taps a bar button of MainActivity and gives the tab's fragment once its transition is over. */
    public static Fragment tab(MainActivity main, int button) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The items a RecyclerView of the given root view shows. */
    public static int rows(View root) {
        return ((RecyclerView) root.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /** Starts the activity that the given one asked for, as the phone would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
