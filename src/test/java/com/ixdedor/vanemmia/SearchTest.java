/*
 * Tests search and play counting against the stub server, which serves stubs/catalogue.json or an
 * edited temporary copy of it. Each test first builds the main screen and waits until its data
 * answer sets the stored service status. It then opens search through the main screen's menu item
 * and builds SearchActivity from the intent that click started. Results are read from the search
 * adapter and the loading-message view, and play counts come from the stub's per-path counters.
 */
package com.ixdedor.vanemmia;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.ixdedor.vanemmia.UI.MainActivity;
import com.ixdedor.vanemmia.UI.SearchActivity;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;
import com.lagufullalbumoffline.sholawatnissasabyan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

import static com.ixdedor.vanemmia.TestSupport.app;
import static com.ixdedor.vanemmia.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search and play counts against the stub: results and paging, no match, the server off or down.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The stub started in setUp, kept to read its play counters; tests that restart the stub leave
     * this field pointing at the first server.
     */
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        stub = TestSupport.startStub();
        AlarmPrefs.setTermsAccepted(app(), true);
    }

    @After
    public void tearDown() {
        TestSupport.stopStub();
    }

    /** The main screen, once its data answer has set the connection status. */
    private static MainActivity main(int status) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tests pass 1 with the usual catalogue, and 0 when the catalogue's service_status is 0 or
        // the stub is down.
        idleUntil(() -> AlarmPrefs.getServiceStatus(app()) == status);
        return main;
    }

    /** Search, opened from the main screen's menu. */
    private static SearchActivity search(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        // Robolectric only records the intent started by the menu click, so the search screen is
        // built from it here.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.loadingMessage)).getText().toString();
    }

    /** A copy of the catalogue with one text replaced. */
    private static File catalogue(String from, String to) throws Exception {
        // The copy is deleted when the JVM exits. Every occurrence of from is replaced, and if
        // from is absent the copy equals the original.
        File copy = File.createTempFile("catalogue", ".json");
        copy.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8);
        Files.write(copy.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    @Test
    public void defaultQueryShowsResultsAndPagesOnScroll() throws Exception {
        final SearchActivity search = search(main(1));
        // The first page holds 20 results; scrolling to row 19, the last one, loads the next page
        // and brings the total to 36.
        idleUntil(() -> search.adapter.getItemCount() == 20);
        ((RecyclerView) search.findViewById(R.id.my_recycler_view)).scrollToPosition(19);
        idleUntil(() -> search.adapter.getItemCount() == 36);
    }

    /** A query reaches the server as typed, and a last page without next_href still shows. */
    @Test
    public void aQueryWithAPlusFindsItsSinglePage() throws Exception {
        // Replaces the running stub with one whose catalogue titles an entry "Salt + Pepper".
        TestSupport.startStub(catalogue("Blue Kettle", "Salt + Pepper"));
        final SearchActivity search = search(main(1));
        idleUntil(() -> search.adapter.getItemCount() == 20);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("salt + pepper", true);
        // The query typed in lowercase with a plus returns a single page of 4 results, with the
        // renamed title first.
        idleUntil(() -> search.adapter.getItemCount() == 4);
        assertEquals("Salt + Pepper", search.adapter.getItems().get(0).getTitle());
    }

    @Test
    public void aQueryWithNoMatchShowsNoResult() throws Exception {
        // Changes the default query to one with no matches, so the first search shows the
        // no-result message and an empty list.
        TestSupport.startStub(catalogue("\"default_query\": \"light\"", "\"default_query\": \"zzqx\""));
        final SearchActivity search = search(main(1));
        idleUntil(() -> message(search).equals(search.getString(R.string.no_result)));
        assertEquals(0, search.adapter.getItemCount());
    }

    /** service_status 0, then the stub down: the online list stays empty and search cannot connect. */
    @Test
    public void searchCannotConnectWhenTheServiceIsOffOrTheStubDown() throws Exception {
        // The same file serves run 0: it is the usual catalogue with service_status set to 0.
        File off = catalogue("\"service_status\": 1", "\"service_status\": 0");
        // Each run starts the usual stub and waits for status 1, so the later wait for 0 sees a
        // real change. Run 0 then switches to the off catalogue, and run 1 stops the stub
        // entirely.
        for (int run = 0; run < 2; run++) {
            TestSupport.startStub();
            main(1);
            if (run == 0) {
                TestSupport.startStub(off);
            } else {
                TestSupport.stopStub();
            }
            MainActivity main = main(0);
            // The main screen's online list (not the HOT one) stays empty when the service is off
            // or unreachable.
            assertEquals(0, TestSupport.list(TestSupport.songList(main, false), R.id.my_recycler_view).getAdapter().getItemCount());
            assertEquals(main.getString(R.string.can_not_connect), message(search(main)));
        }
    }

    /** An online track's play reaches the count endpoint; a bundled one is not sent. */
    @Test
    public void onlinePlaysAreCountedAndBundledOnesNot() throws Exception {
        Track bundled = new Track();
        bundled.setFilePath("a01t2");
        // The bundled track is marked downloadable, and its play must not reach the count
        // endpoint.
        bundled.setDownloadable(true);
        Track online = new Track();
        online.setFilePath("a01t1");
        PlaybackBroadcasts.submitPlayCount(app(), bundled);
        PlaybackBroadcasts.submitPlayCount(app(), online);
        // Waits for the online track's count to reach 1, then checks the bundled path was never
        // counted.
        idleUntil(() -> stub.count("a01t1", "playback_count") == 1);
        assertEquals(0, stub.count("a01t2", "playback_count"));
    }
}
