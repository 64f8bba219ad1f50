/*
 * Tests the joins between screens: the home screen's Play button and its turning slides, the main
 * screen's toolbar menu, and the sliding player panel. Each test clears the app's static state,
 * starts the stub server and marks the terms accepted before building an activity, and the stub is
 * stopped afterwards. Screens are driven by clicking views or menu items. Robolectric records
 * started activities without launching them, so each started intent is read from the activity
 * shadow's queue, one at a time.
 */
package com.ixdedor.vanemmia;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.ixdedor.vanemmia.UI.MainActivity;
import com.ixdedor.vanemmia.UI.MenuActivity;
import com.ixdedor.vanemmia.UI.MyMusicActivity;
import com.ixdedor.vanemmia.UI.SearchActivity;
import com.ixdedor.vanemmia.dialog.SleepTimerDialog;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;
import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.ixdedor.vanemmia.TestSupport.app;
import static com.ixdedor.vanemmia.TestSupport.idleUntil;
import static com.ixdedor.vanemmia.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The joins between screens: Play on the home screen, the main menu, and the player panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.startStub();
        // Set before any activity is built, so every screen in these tests starts with the terms
        // already accepted.
        AlarmPrefs.setTermsAccepted(app(), true);
    }

    @After
    public void tearDown() {
        TestSupport.stopStub();
    }

    /**
     * Finds Play by its visible text and clicks the first match; this fails with an index error if
     * no view shows that text.
     */
    private static void clickPlay(MenuActivity home) {
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, home.getString(R.string.home_play), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Pops the next started intent and returns its target class; this fails if nothing was started
     * or the intent names no component.
     */
    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void playAsksForStorageFirstThenOpensTheMainScreen() {
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class).setup().get();
        clickPlay(home);
        // Without permission, the first click starts only the permission request; the next check
        // confirms nothing else, such as the main screen, was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // With both storage permissions granted, the same click now starts MainActivity directly.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        clickPlay(home);
        assertEquals(MainActivity.class.getName(), next(home));
    }

    @Test
    public void theSlidesStopTurningOnceTheHomeScreenIsGone() throws Exception {
        ActivityController<MenuActivity> home = Robolectric.buildActivity(MenuActivity.class).setup();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.viewPager);
        // Waits until the pager has turned once by itself, to item 1.
        idleUntil(() -> pager.getCurrentItem() == 1);
        home.pause().stop().destroy();
        // idleUntil sleeps about 20 ms and advances the looper 20 ms per step, so this runs about
        // 2.5 s of both clocks; any slide change still scheduled would move the pager past 1.
        final long end = System.currentTimeMillis() + 2500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theMenuOpensSearchMyMusicAndTheSleepTimer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu may be filled after setup, so this waits until all three items exist.
        idleUntil(() -> menu.size() == 3);

        // Search and My Music each leave one started intent, while the sleep timer opens a
        // SleepTimerDialog in place.
        menu.performIdentifierAction(R.id.action_search, 0);
        assertEquals(SearchActivity.class.getName(), next(main));
        menu.performIdentifierAction(R.id.action_my_music, 0);
        assertEquals(MyMusicActivity.class.getName(), next(main));
        menu.performIdentifierAction(R.id.action_sleep_timer, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SleepTimerDialog && dialog.isShowing());
    }

    /**
     * Builds a queue entry with a title and a thumb URL of "/audio/" plus the name.
     */
    private static Track track(String name) {
        Track track = new Track();
        track.setTitle(name);
        track.setThumbUrl("/audio/" + name);
        return track;
    }

    @Test
    public void thePanelFollowsThePlayingTrack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        TextView title = (TextView) main.findViewById(R.id.panel_title);
        // Nothing has played yet, so the panel starts hidden.
        assertEquals(PanelState.HIDDEN, panel.getPanelState());

        main.playTrack(track("First"));
        assertEquals("First", title.getText().toString());
        // Robolectric runs no animation frames, so settle steps the panel until it reaches
        // collapsed.
        settle(panel, PanelState.COLLAPSED);

        PlaybackBroadcasts.playlist.add(track("Second"));
        AlarmPrefs.setCurrentIndex(app(), 1);
        // The broadcast carries no track, so the title "Second" can only come from the queue entry
        // at the stored index 1.
        PlaybackBroadcasts.sendLyricUpdate(app(), false, null);
        idleUntil(() -> title.getText().toString().equals("Second"));
    }

    @Test
    public void backCollapsesTheExpandedPanelBeforeLeaving() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        main.playTrack(track("First"));
        settle(panel, PanelState.COLLAPSED);
        panel.setPanelState(PanelState.EXPANDED);
        settle(panel, PanelState.EXPANDED);

        // The first back press collapses the expanded panel and keeps the screen open; only the
        // second one finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        settle(panel, PanelState.COLLAPSED);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
