/*
 * Tests MediaPlayService under Robolectric's shadow MediaPlayer, which plays only data sources
 * registered with a duration. Each test resets the static queue and DAOs, starts the stub and
 * creates the service. Some tests drive playback through ListOnlineSongActivity showing the stub's
 * album a01. Others fill PlaybackBroadcasts.playlist directly and call the service's index methods
 * or send its broadcast action. Playing is judged from three places that must agree: the player's
 * isPlaying, the stored playing flag, and the song name in the last foreground notification.
 */
package com.ixdedor.vanemmia.service;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdedor.vanemmia.TestSupport;
import com.ixdedor.vanemmia.UI.ListOnlineSongActivity;
import com.ixdedor.vanemmia.UI.MainActivity;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static com.ixdedor.vanemmia.TestSupport.app;
import static com.ixdedor.vanemmia.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MediaPlayService with Robolectric's MediaPlayer: a tapped track, the notification and panel
 * buttons, the shuffled album, the queue rules and the sleep timer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private MediaPlayService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.startStub();
        // Created in setUp, before any activity or broadcast in the test.
        service = Robolectric.buildService(MediaPlayService.class).create().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopStub();
    }

    private static void media(String url, int ms) {
        // MediaInfo takes a duration and a preparation delay; with a delay of 0 the shadow player
        // prepares at once, and an unregistered source cannot be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The album a01 (three tracks) from the stub, with its tracks playable. */
    private static ListOnlineSongActivity album() throws Exception {
        Intent intent = new Intent(app(), ListOnlineSongActivity.class)
                .putExtra("PLAY_LIST_ID", System.getProperty("app.baseUrl") + "/feed/a01.xml");
        final ListOnlineSongActivity album = Robolectric.buildActivity(ListOnlineSongActivity.class, intent).setup().get();
        idleUntil(() -> album.adapter.getItemCount() == 3);
        for (Track t : album.adapter.getItems()) {
            // Each track's thumb URL is registered as playable media, 600000 ms (ten minutes)
            // long, so no track ends during a test.
            media(t.getThumbUrl(), 600000);
        }
        return album;
    }

    /** Clicks a list's row (view 0) or a view in it, once the row is laid out. */
    private static void click(ListOnlineSongActivity album, int listId, final int row, int view) throws Exception {
        final RecyclerView list = (RecyclerView) album.findViewById(listId);
        idleUntil(() -> list.findViewHolderForAdapterPosition(row) != null);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        (view == 0 ? item : item.findViewById(view)).performClick();
    }

    private static void tap(ListOnlineSongActivity album, int row) throws Exception {
        click(album, R.id.my_recycler_view, row, 0);
    }

    private View notification() {
        // Inflates the latest notification's layout into new views on every call, so their text
        // and click targets reflect the notification as it is now.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app(), new FrameLayout(app()));
    }

    private boolean playing(String title) {
        // All three must hold: the player running, the stored flag set, and the notification
        // naming the track.
        return service.player.isPlaying() && AlarmPrefs.isPlaying(app())
                && title.equals(((TextView) notification().findViewById(R.id.textSongName)).getText().toString());
    }

    /**
     * Title and URL are the same string, the source is registered, and the track is appended to
     * the static queue.
     */
    private static void track(String url, int ms) {
        Track t = new Track();
        t.setTitle(url);
        t.setThumbUrl(url);
        media(url, ms);
        PlaybackBroadcasts.playlist.add(t);
    }

    @Test
    public void aTappedTrackPlaysWithItsTitleInTheNotification() throws Exception {
        // Row 1 of album a01 is "Open Door".
        tap(album(), 1);
        idleUntil(() -> playing("Open Door"));
    }

    @Test
    public void notificationAndPanelButtonsPauseResumeSkipAndStop() throws Exception {
        ListOnlineSongActivity album = album();
        tap(album, 0);
        // Tapping row 0 and then row 1 leaves "Open Door" playing.
        tap(album, 1);
        idleUntil(() -> playing("Open Door"));

        album.findViewById(R.id.panel_play).performClick();
        idleUntil(() -> !AlarmPrefs.isPlaying(app()));
        assertFalse(service.player.isPlaying());
        // While paused, the notification shows its play button.
        assertEquals(View.VISIBLE, notification().findViewById(R.id.btnPlay).getVisibility());

        notification().findViewById(R.id.btnPlay).performClick();
        idleUntil(() -> playing("Open Door"));
        // The notification's next button moves playback to "Light on the Water".
        notification().findViewById(R.id.btnNext).performClick();
        idleUntil(() -> playing("Light on the Water"));
        notification().findViewById(R.id.btnPause).performClick();
        idleUntil(() -> !AlarmPrefs.isPlaying(app()) && !service.player.isPlaying());
        notification().findViewById(R.id.btnDelete).performClick();
        // Delete takes the service out of the foreground and leaves the player stopped.
        idleUntil(() -> shadowOf(service).isForegroundStopped());
        assertFalse(service.player.isPlaying());
    }

    private static String panelTitle(ListOnlineSongActivity album) {
        return ((TextView) album.findViewById(R.id.panel_title)).getText().toString();
    }

    /** The titles of the rows the panel's queue list shows. */
    private static List<String> panelRows(ListOnlineSongActivity album) {
        RecyclerView queue = (RecyclerView) album.findViewById(R.id.panel_queue);
        List<String> titles = new ArrayList<>();
        // Counts only laid-out child views, so it returns the rows the panel actually shows, not
        // the adapter size.
        for (int i = 0; i < queue.getChildCount(); i++) {
            titles.add(((TextView) queue.getChildAt(i).findViewById(R.id.songTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void removingQueuedTracksKeepsThePanelOnThePlayingOneAndAnEmptyQueueStops() throws Exception {
        ListOnlineSongActivity album = album();
        tap(album, 0);
        tap(album, 1);
        idleUntil(() -> playing("Open Door"));
        // The first click on row 2's queue button grows the panel to three rows, and the second
        // brings it back to the two listed; the third click is not waited on.
        click(album, R.id.my_recycler_view, 2, R.id.songQueueButton);
        idleUntil(() -> panelRows(album).size() == 3);
        click(album, R.id.my_recycler_view, 2, R.id.songQueueButton);
        idleUntil(() -> panelRows(album).equals(Arrays.asList("Light on the Water", "Open Door")));
        click(album, R.id.my_recycler_view, 2, R.id.songQueueButton);

        // Removing the first queue row leaves the panel title on the playing "Open Door"; the next
        // removal at row 0 ends with "Porch Light" playing.
        click(album, R.id.panel_queue, 0, R.id.songQueueButton);
        assertEquals("Open Door", panelTitle(album));
        click(album, R.id.panel_queue, 0, R.id.songQueueButton);
        idleUntil(() -> playing("Porch Light"));
        album.findViewById(R.id.panel_play).performClick();
        idleUntil(() -> !AlarmPrefs.isPlaying(app()));
        assertEquals("Porch Light", ((TextView) notification().findViewById(R.id.textSongName)).getText().toString());
        assertEquals("Porch Light", panelTitle(album));

        // Inflated before the last removal, so these are the old notification's buttons. Once the
        // queue is empty and the service leaves the foreground, pressing them must not restart
        // playback.
        View controls = notification();
        click(album, R.id.panel_queue, 0, R.id.songQueueButton);
        idleUntil(() -> shadowOf(service).isForegroundStopped());
        controls.findViewById(R.id.btnPlay).performClick();
        controls.findViewById(R.id.btnNext).performClick();
        // Runs all pending main-looper work, so any playback those clicks started would show
        // before the check.
        shadowOf(getMainLooper()).idle();
        assertFalse(service.player.isPlaying());
    }

    @Test
    public void theShuffledAlbumStartsAtTheDrawnTrack() throws Exception {
        ListOnlineSongActivity album = album();
        // The shuffle button is pressed up to 40 times until the drawn start index is not 0, so a
        // shuffled start can be told apart from the first track.
        for (int i = 0; i < 40 && AlarmPrefs.getCurrentIndex(app()) == 0; i++) {
            album.findViewById(R.id.fab).performClick();
        }
        assertTrue(AlarmPrefs.isShuffle(app()));
        final int drawn = AlarmPrefs.getCurrentIndex(app());
        assertNotEquals(0, drawn);
        idleUntil(() -> playing(album.adapter.getItems().get(drawn).getTitle()));
    }

    @Test
    public void nextAndPreviousFollowTheQueueEndsRepeatAndShuffle() {
        track("a", 1000);
        track("b", 1000);
        track("c", 1000);
        AlarmPrefs.setCurrentIndex(app(), 2);
        // The queue is a, b, c with index 2 as the last one. nextIndex(true) wraps to 0, while
        // nextIndex(false) returns -1 at the end under repeatMode 0.
        assertEquals(0, service.nextIndex(true));
        assertEquals(-1, service.nextIndex(false));
        PlaybackBroadcasts.repeatMode = 1;
        // repeatMode 1 wraps to 0, and repeatMode 2 keeps 2 for nextIndex(false) while
        // nextIndex(true) still wraps to 0.
        assertEquals(0, service.nextIndex(false));
        PlaybackBroadcasts.repeatMode = 2;
        assertEquals(2, service.nextIndex(false));
        assertEquals(0, service.nextIndex(true));
        AlarmPrefs.setCurrentIndex(app(), 0);
        // With repeatMode still 2, previous from index 0 wraps to 2, the last index.
        assertEquals(2, service.previousIndex());

        AlarmPrefs.setShuffle(app(), true);
        AlarmPrefs.setCurrentIndex(app(), 1);
        Set<Integer> drawn = new HashSet<>();
        // With shuffle on at index 1, 60 draws give only 0 and 2: the current index is never drawn
        // and both others appear.
        for (int i = 0; i < 60; i++) {
            drawn.add(service.nextIndex(true));
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 2)), drawn);
    }

    @Test
    public void atATracksEndPlaybackStopsAfterTheLastOrWrapsWithRepeatAll() throws Exception {
        // Two 100 ms tracks, starting at index 1, the last one, so playback ends within a few
        // looper steps.
        track("a", 100);
        track("b", 100);
        AlarmPrefs.setCurrentIndex(app(), 1);
        PlaybackBroadcasts.sendBroadcastAction(app());
        // Waits for preparation first, so the not-playing check below is not met before playback
        // has even begun.
        idleUntil(() -> service.prepared);
        idleUntil(() -> !AlarmPrefs.isPlaying(app()));
        // With repeatMode 0, the end of the last track stops playback and leaves the index at 1.
        assertEquals(1, AlarmPrefs.getCurrentIndex(app()));

        PlaybackBroadcasts.repeatMode = 1;
        PlaybackBroadcasts.sendBroadcastAction(app());
        // With repeatMode 1, the end of the last track wraps playback back to index 0.
        idleUntil(() -> AlarmPrefs.getCurrentIndex(app()) == 0 && service.player.isPlaying());
    }

    @Test
    public void aOneMinuteSleepTimerPausesPlaybackAndResetCancelsIt() throws Exception {
        track("a", 600000);
        PlaybackBroadcasts.sendBroadcastAction(app());
        idleUntil(() -> playing("a"));
        // This is the only test here that builds MainActivity, so the terms are accepted just
        // before it.
        AlarmPrefs.setTermsAccepted(app(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(main).clickMenuItem(R.id.action_sleep_timer);
        // Runs the main looper so the sleep timer dialog is shown before it is read.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.myEditTextMinutes)).setText("1");
        dialog.findViewById(R.id.myButtonStart).performClick();
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long in = alarm.triggerAtTime - System.currentTimeMillis();
        // For a 1-minute timer the alarm must fall within 60000 ms, allowing up to 10 s for the
        // time already spent.
        assertTrue(in > 50000 && in <= 60000);

        // Robolectric fires no alarms by the clock, so the alarm's pending intent is sent
        // directly.
        alarm.operation.send();
        idleUntil(() -> !AlarmPrefs.isPlaying(app()) && !service.player.isPlaying());

        shadowOf(main).clickMenuItem(R.id.action_sleep_timer);
        ShadowDialog.getLatestDialog().findViewById(R.id.myButtonReset).performClick();
        // Reset must remove the scheduled alarm, leaving none pending.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
