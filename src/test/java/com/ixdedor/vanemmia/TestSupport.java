package com.ixdedor.vanemmia;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.ixdedor.vanemmia.UI.MainActivity;
import com.ixdedor.vanemmia.database.DatabaseHelper;
import com.ixdedor.vanemmia.database.PlaylistDao;
import com.ixdedor.vanemmia.database.SongDao;
import com.ixdedor.vanemmia.fragment.SongListFragment;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps: the stub server on the port the app's settings point at (stub.port), a clean
 * start for the app's process-wide singletons, and waiting on the main looper for network answers.
 */
public final class TestSupport {
    private static StubServer server;

    public static StubServer startStub() throws Exception {
        return startStub(new File("stubs/catalogue.json"));
    }

    /**
     * Starts the stub with the given catalogue, replacing one that runs.
     */
    public static StubServer startStub(File catalogue) throws Exception {
        stopStub();
        server = new StubServer(Integer.getInteger("stub.port"), catalogue);
        server.start();
        return server;
    }

    public static void stopStub() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Robolectric gives each test a new application, while the DAOs and the queue are static:
     * they are cleared so no test sees another's database or queue.
     */
    public static void resetApp() throws Exception {
        clear(SongDao.class, "instance");
        clear(PlaylistDao.class, "instance");
        clear(DatabaseHelper.class, "instance");
        PlaybackBroadcasts.playlist.clear();
        PlaybackBroadcasts.repeatMode = 0;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, for at most 10 seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Runs the panel's animation frames (Robolectric draws none) until it reaches the state.
     */
    public static void settle(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) throws Exception {
        idleUntil(() -> {
            panel.computeScroll();
            return panel.getPanelState() == state;
        });
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The main screen's online list, or its HOT list when hot is true.
     */
    public static SongListFragment songList(MainActivity main, boolean hot) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if ((f.getArguments() != null) == hot) {
                return (SongListFragment) f;
            }
        }
        throw new AssertionError("no list");
    }

    /**
     * The RecyclerView of a fragment's layout.
     */
    public static RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    private TestSupport() {
    }
}
