/*
 * Runs MainActivity, TermAndServiceActivity and ListOnlineSongActivity in Robolectric against the
 * stub server and checks what reaches the screen: where a first run goes, how many rows each list
 * holds after loading, paging and refreshing, and what an album shows. Each test starts from a
 * reset app and a fresh stub, accepts the terms itself where it needs the lists, and waits with
 * idleUntil while the main looper runs.
 */
package com.ixdedor.vanemmia;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdedor.vanemmia.UI.ListOnlineSongActivity;
import com.ixdedor.vanemmia.UI.MainActivity;
import com.ixdedor.vanemmia.UI.TermAndServiceActivity;
import com.ixdedor.vanemmia.fragment.SongListFragment;
import com.ixdedor.vanemmia.util.AlarmPrefs;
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

import static com.ixdedor.vanemmia.TestSupport.app;
import static com.ixdedor.vanemmia.TestSupport.idleUntil;
import static com.ixdedor.vanemmia.TestSupport.songList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen against the stub server: the terms on a first run, the online list with its
 * paging, the bundled HOT list, and an album opening with its feed's tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.startStub();
    }

    @After
    public void tearDown() {
        TestSupport.stopStub();
    }

    /**
     * The adapter of a fragment's RecyclerView, read fresh on every poll.
     */
    private static RecyclerView.Adapter<?> rows(SongListFragment fragment) {
        return ((RecyclerView) fragment.getView().findViewById(R.id.my_recycler_view)).getAdapter();
    }

    @Test
    public void firstRunShowsTheTermsUntilAccepted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After resetApp the terms are not accepted, so MainActivity finishes at once and starts
        // the terms screen.
        assertTrue(main.isFinishing());
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(TermAndServiceActivity.class.getName(), terms.getComponent().getClassName());

        // Built with the very intent MainActivity sent; tapping next stores the acceptance and
        // returns to MainActivity.
        TermAndServiceActivity termsScreen = Robolectric.buildActivity(TermAndServiceActivity.class, terms).setup().get();
        termsScreen.findViewById(R.id.mytextViewNext).performClick();
        assertTrue(AlarmPrefs.isTermsAccepted(app()));
        assertEquals(MainActivity.class.getName(), shadowOf(termsScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineListPagesOnScrollAndHotListShowsTheBundledSongs() throws Exception {
        AlarmPrefs.setTermsAccepted(app(), true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SongListFragment online = songList(main, false);
        final SongListFragment hot = songList(main, true);
        // The 20 rows are the stub's first online page; the HOT list's 10 come bundled with the
        // app.
        idleUntil(() -> rows(online).getItemCount() == 20);
        idleUntil(() -> rows(hot).getItemCount() == 10);

        RecyclerView list = (RecyclerView) online.getView().findViewById(R.id.my_recycler_view);
        list.scrollToPosition(19);
        // Reaching the last row loads the next page and appends it: 20 + 7 = 27.
        idleUntil(() -> rows(online).getItemCount() == 27);

        // Pull to refresh starts again from the first page.
        online.loadData(1);
        // Page 1 replaces the rows instead of appending, so the count drops from 27 back to 20.
        idleUntil(() -> rows(online).getItemCount() == 20);
    }

    @Test
    public void anOnlineAlbumOpensWithItsFeedTracks() throws Exception {
        AlarmPrefs.setTermsAccepted(app(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SongListFragment online = songList(main, false);
        idleUntil(() -> rows(online).getItemCount() == 20);
        RecyclerView list = (RecyclerView) online.getView().findViewById(R.id.my_recycler_view);
        // Row 0 is the album whose feed URL ends in /feed/a01.xml; its title comes from that feed.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(ListOnlineSongActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getStringExtra("PLAY_LIST_ID").endsWith("/feed/a01.xml"));
        final ListOnlineSongActivity detail = Robolectric.buildActivity(ListOnlineSongActivity.class, album).setup().get();
        idleUntil(() -> detail.adapter.getItemCount() > 0);
        assertEquals("Evening Lanterns", ((android.widget.TextView) detail.findViewById(R.id.myTextViewAlbumTitle)).getText().toString());
    }

    @Test
    public void anAlbumOfFortyTracksKeepsItsFortyRowsAfterAScrollToItsEnd() throws Exception {
        // Builds one album of 40 tracks, with ids b1 to b40 and titles rain 1 to rain 40, to be
        // served from a temporary catalogue file.
        StringBuilder tracks = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            tracks.append(i > 1 ? "," : "").append("{\"id\": \"b").append(i).append("\", \"title\": \"rain ")
                    .append(i).append("\", \"artist\": \"Band\"}");
        }
        File catalogue = File.createTempFile("catalogue", ".json");
        catalogue.deleteOnExit();
        Files.write(catalogue.toPath(), ("{\"key\": \"k\", \"default_query\": \"song\", \"service_status\": 1,"
                + " \"version_code\": 1, \"country\": \"\", \"is_download\": 0, \"slides\": [], \"albums\": [{\"id\": \"big\","
                + " \"title\": \"Big\", \"artist\": \"Band\", \"view_count\": 1, \"like_count\": 1, \"tracks\": [" + tracks
                + "]}]}").getBytes(StandardCharsets.UTF_8));
        // Serves this catalogue from the stub; the feed URL below uses the album's id, big.
        TestSupport.startStub(catalogue);
        // The stub's base URL comes from the app.baseUrl system property.
        Intent intent = new Intent(app(), ListOnlineSongActivity.class)
                .putExtra("PLAY_LIST_ID", System.getProperty("app.baseUrl") + "/feed/big.xml");
        final ListOnlineSongActivity album = Robolectric.buildActivity(ListOnlineSongActivity.class, intent).setup().get();
        idleUntil(() -> album.adapter.getItemCount() == 40);
        // Rows keep the feed's order, so the first is rain 1.
        assertEquals("rain 1", album.adapter.getItems().get(0).getTitle());

        ((RecyclerView) album.findViewById(R.id.my_recycler_view)).scrollToPosition(39);
        // Polls for up to one second for any change in the count, so a scroll to the album's end
        // must neither add nor drop rows to pass.
        final long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end || album.adapter.getItemCount() != 40);
        assertEquals(40, album.adapter.getItemCount());
    }

    @Test
    public void withTheStubDownTheListShowsItsEmptyState() throws Exception {
        TestSupport.stopStub();
        AlarmPrefs.setTermsAccepted(app(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View loading = songList(main, false).getView().findViewById(R.id.loadingMessage);
        idleUntil(() -> loading.getVisibility() == View.VISIBLE);
        // No answer ever arrived, so the stored service_status keeps its default of 0.
        assertEquals(0, AlarmPrefs.getServiceStatus(app()));

        // Without a saved key the HOT list has nothing to open: a pull to refresh ends empty.
        SongListFragment hot = songList(main, true);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) hot.getView().findViewById(R.id.swipe_container);
        // Refreshing is set by hand, so the check below shows that loadData cleared it itself.
        swipe.setRefreshing(true);
        hot.loadData(1);
        // Checked without idling: the empty path ends refreshing at once, within loadData.
        assertFalse(swipe.isRefreshing());
    }
}
