/*
 * Drives MainActivity's HOT and online lists and SearchActivity in Robolectric against the stub
 * server, then checks the shared queue in PlaybackBroadcasts.playlist, the stored index in
 * AlarmPrefs, the broadcasts sent, the favourites kept by SongDao and the stub's counts. Every
 * test resets the app and starts a fresh stub, and waits with idleUntil, which polls while the
 * main looper runs, because rows bind and answers arrive asynchronously.
 */
package com.ixdedor.vanemmia;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixdedor.vanemmia.UI.MainActivity;
import com.ixdedor.vanemmia.UI.SearchActivity;
import com.ixdedor.vanemmia.database.SongDao;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;
import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.ixdedor.vanemmia.TestSupport.app;
import static com.ixdedor.vanemmia.TestSupport.idleUntil;
import static com.ixdedor.vanemmia.TestSupport.settle;
import static com.ixdedor.vanemmia.TestSupport.songList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list rows as the screens use them: a tap plays, the queue button toggles, the heart saves,
 * and an empty list retries on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Kept so the heart test can ask the stub how often a track was favourited.
     */
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        stub = TestSupport.startStub();
        // Without accepted terms MainActivity finishes and opens the terms screen instead of its
        // lists.
        AlarmPrefs.setTermsAccepted(app(), true);
    }

    @After
    public void tearDown() {
        TestSupport.stopStub();
    }

    private static RecyclerView list(MainActivity main, boolean hot) {
        return (RecyclerView) songList(main, hot).getView().findViewById(R.id.my_recycler_view);
    }

    private static MainActivity mainWithHotList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = list(main, true);
        // Waits for the 10 bundled rows and for row 0 to be laid out, since a click needs its view
        // holder.
        idleUntil(() -> hot.getAdapter().getItemCount() == 10 && hot.findViewHolderForAdapterPosition(0) != null);
        return main;
    }

    /**
     * Only row 0 is ever used; this returns null while that row is not bound, so polling
     * predicates can call it without a NullPointerException.
     */
    private static View row(RecyclerView list, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    /**
     * An unbound row gives an empty label, so an idleUntil comparison just fails and retries.
     */
    private static String label(RecyclerView list) {
        View button = row(list, R.id.songQueueButton);
        return button == null ? "" : ((Button) button).getText().toString();
    }

    @Test
    public void tappingABundledTrackQueuesAndPlaysIt() throws Exception {
        MainActivity main = mainWithHotList();
        RecyclerView hot = list(main, true);
        Track track = ((com.ixdedor.vanemmia.adapter.SongAdapter) hot.getAdapter()).getItems().get(0);
        // Seeds the queue with one other entry, so the tapped track must be appended after it:
        // size 2 and stored index 1.
        PlaybackBroadcasts.playlist.add(new Track());
        PlaybackBroadcasts.playlist.get(0).setThumbUrl("other");
        hot.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(2, PlaybackBroadcasts.playlist.size());
        assertEquals(track, PlaybackBroadcasts.playlist.get(1));
        assertEquals(1, AlarmPrefs.getCurrentIndex(app()));
        // Playback is requested by broadcast; MediaPlayService turns BROADCAST_ACTION into
        // playCurrent at the stored index.
        boolean sent = false;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            sent |= "com.ixdedor.vanemmia.service.BROADCAST_ACTION".equals(i.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void theQueueButtonAddsAndRemovesAndRefreshesTheScreen() throws Exception {
        MainActivity main = mainWithHotList();
        RecyclerView hot = list(main, true);
        // An array, so the anonymous observer can increase the count.
        final int[] refreshed = {0};
        main.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        // The panel is hidden while the queue is empty and should settle collapsed once a track is
        // queued.
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
        row(hot, R.id.songQueueButton).performClick();
        assertEquals(1, PlaybackBroadcasts.playlist.size());
        assertTrue(refreshed[0] > 0);
        settle(panel, SlidingUpPanelLayout.PanelState.COLLAPSED);
        idleUntil(() -> label(hot).equals(main.getString(R.string.queue_remove)));

        // Reset so the next check proves that removal refreshed the screen too.
        refreshed[0] = 0;
        row(hot, R.id.songQueueButton).performClick();
        assertTrue(PlaybackBroadcasts.playlist.isEmpty());
        assertTrue(refreshed[0] > 0);
        idleUntil(() -> label(hot).equals(main.getString(R.string.queue_add)));
    }

    @Test
    public void theHeartSavesTheTrackForLaterSearchesAndDeletesIt() throws Exception {
        // Loading the main screen's online list first lets the data endpoint's answer arrive, and
        // AlarmPrefs notes that search needs its service_status.
        RecyclerView online = list(Robolectric.buildActivity(MainActivity.class).setup().get(), false);
        idleUntil(() -> online.getAdapter().getItemCount() == 20);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.my_recycler_view);
        idleUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        Track track = search.adapter.getItems().get(0);
        SongDao dao = SongDao.getInstance(app());

        // A distinctive timestamp, to check that the saved copy keeps the track's own
        // lastModified.
        track.setLastModified(1700000000000L);
        row(rows, R.id.songHeart).performClick();
        assertTrue(dao.getByPath(track.getThumbUrl()).isSelected());
        assertEquals(1700000000000L, dao.getByPath(track.getThumbUrl()).getLastModified());
        // Saving also reports a favouriting for the file path to the stub, which arrives later.
        idleUntil(() -> stub.count(track.getFilePath(), "favoritings_count") == 1);

        ((android.support.v7.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("light", true);
        // Waits until the new query's first row is another Track object with its heart drawable
        // bound.
        idleUntil(() -> search.adapter.getItems().get(0) != track && row(rows, R.id.songHeart) != null
                && shadowOf(((ImageView) row(rows, R.id.songHeart)).getDrawable()).getCreatedFromResId()
                == R.drawable.ic_heart_outline_white1);
        assertTrue(search.adapter.getItems().get(0).isSelected());

        row(rows, R.id.songHeart).performClick();
        // A second tap removes the saved copy.
        assertNull(dao.getByPath(track.getThumbUrl()));
    }

    @Test
    public void anEmptyListRetriesWhenItsMessageIsTapped() throws Exception {
        // Stopped before the activity starts, so the first load fails and the message shows.
        TestSupport.stopStub();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView online = list(main, false);
        View message = songList(main, false).getView().findViewById(R.id.loadingMessage);
        idleUntil(() -> message.getVisibility() == View.VISIBLE);

        TestSupport.startStub();
        message.performClick();
        idleUntil(() -> online.getAdapter().getItemCount() == 20);
    }
}
