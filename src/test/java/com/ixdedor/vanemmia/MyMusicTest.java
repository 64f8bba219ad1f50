/*
 * Tests the My Music screen against a content provider registered under the "media" authority,
 * which answers every query with the same three songs: two by Ann and one by Bob. Each test first
 * clears the app's static singletons and registers the provider. It then builds MyMusicActivity
 * and polls the main looper until the tabs and list rows exist, then reads the text of individual
 * rows. The checks cover the track and artist lists with their counts, the tracks tab driving the
 * player panel before and after a recreation, and the empty list with its toast when read
 * permission is missing.
 */
package com.ixdedor.vanemmia;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixdedor.vanemmia.UI.MyMusicActivity;
import com.ixdedor.vanemmia.fragment.offline.AlbumListFragment;
import com.ixdedor.vanemmia.fragment.offline.TrackListFragment;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;
import com.lagufullalbumoffline.sholawatnissasabyan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.ixdedor.vanemmia.TestSupport.app;
import static com.ixdedor.vanemmia.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Music against a MediaStore provider holding three songs by two artists.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    /** MediaStore's "media" authority, answering with the device's songs. */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection, args and sort order are all ignored, so every query
            // gets these six columns and three rows in this order.
            MatrixCursor c = new MatrixCursor(new String[]{Media.TITLE, Media.ARTIST, Media.DISPLAY_NAME,
                    Media.DATA, Media.SIZE, Media.DATE_MODIFIED});
            c.addRow(new Object[]{"Alder", "Ann", "alder.mp3", "/music/alder.mp3", 1000L, 10L});
            c.addRow(new Object[]{"Birch", "Bob", "birch.mp3", "/music/birch.mp3", 2000L, 20L});
            // Cedar shares Ann with Alder, which is what makes the artists tab show two artists,
            // Ann with 2 songs and Bob with 1.
            c.addRow(new Object[]{"Cedar", "Ann", "cedar.mp3", "/music/cedar.mp3", 3000L, 30L});
            return c;
        }

        /**
         * The provider is read-only: the type is null, and insert, delete and update change
         * nothing and report null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        // Registered in every setUp, after the singletons are cleared, so each test's fresh
        // application resolves the "media" authority to Songs.
        Robolectric.setupContentProvider(Songs.class, "media");
    }

    /**
     * Returns the first attached fragment of the given class, or null while none is attached,
     * which lets callers poll it inside idleUntil.
     */
    private static <T extends Fragment> T tab(MyMusicActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException if the row has no bound view holder yet, so callers first wait
     * for that adapter position.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void myMusicListsTheSongsAndTheArtistsWithTheirCounts() throws Exception {
        // Read permission is granted before the activity is built; the last test shows that
        // without it the list stays empty.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final MyMusicActivity activity = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        idleUntil(() -> tab(activity, AlbumListFragment.class) != null);
        final RecyclerView tracks = TestSupport.list(tab(activity, TrackListFragment.class), R.id.my_recycler_view);
        final RecyclerView artists = TestSupport.list(tab(activity, AlbumListFragment.class), R.id.my_recycler_view);
        // Positions 2 and 1 are the last rows of three tracks and two artists, so both lists are
        // fully bound once this holds.
        idleUntil(() -> tracks.findViewHolderForAdapterPosition(2) != null && artists.findViewHolderForAdapterPosition(1) != null);

        assertEquals("Alder", text(tracks, 0, R.id.songTitle));
        assertEquals("Bob", text(tracks, 1, R.id.songArtist));
        assertEquals("Cedar", text(tracks, 2, R.id.songTitle));
        // Three songs collapse into two artist rows, because Alder and Cedar share Ann.
        assertEquals(2, artists.getAdapter().getItemCount());
        assertEquals("Ann", text(artists, 0, R.id.albumArtist));
        assertEquals("2 songs", text(artists, 0, R.id.albumCount));
        assertEquals("Bob", text(artists, 1, R.id.albumArtist));
        // Bob's single song checks the singular wording, "1 song" and not "1 songs".
        assertEquals("1 song", text(artists, 1, R.id.albumCount));
    }

    /** A tapped track plays on its own screen, beside a newer one; after a recreation its rows still follow the queue. */
    @Test
    public void theTracksTabServesItsOwnScreenAlsoAfterARecreation() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MyMusicActivity> first = Robolectric.buildActivity(MyMusicActivity.class).setup();
        // A second, newer MyMusicActivity is built, but the tap below must still update the first
        // activity's own panel.
        Robolectric.buildActivity(MyMusicActivity.class).setup();
        RecyclerView tracks = TestSupport.list(tab(first.get(), TrackListFragment.class), R.id.my_recycler_view);
        idleUntil(() -> tracks.findViewHolderForAdapterPosition(0) != null);
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Alder", ((TextView) first.get().findViewById(R.id.panel_title)).getText().toString());

        // recreate swaps first.get() for a new instance, so the list is looked up again instead of
        // reusing the stale tracks view.
        first.recreate();
        RecyclerView again = TestSupport.list(tab(first.get(), TrackListFragment.class), R.id.my_recycler_view);
        // The tap queued Alder, so after the recreation row 0 must show the remove label.
        idleUntil(() -> again.findViewHolderForAdapterPosition(0) != null
                && text(again, 0, R.id.songQueueButton).equals(app().getString(R.string.queue_remove)));
        // The queue is emptied directly and refreshData is called; row 0 must then switch to the
        // add label, proving the rows read the current queue.
        PlaybackBroadcasts.playlist.clear();
        first.get().refreshData();
        idleUntil(() -> again.findViewHolderForAdapterPosition(0) != null
                && text(again, 0, R.id.songQueueButton).equals(app().getString(R.string.queue_add)));
    }

    @Test
    public void withoutStoragePermissionTheListIsEmptyWithItsMessage() throws Exception {
        // No permission is granted here, unlike the other two tests.
        final MyMusicActivity activity = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        // getTextOfLatestToast stays null until a toast is shown, so this waits for the first one.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.empty_list), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tab(activity, TrackListFragment.class).adapter.getItemCount());
    }
}
