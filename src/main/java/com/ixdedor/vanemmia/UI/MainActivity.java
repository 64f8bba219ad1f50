package com.ixdedor.vanemmia.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.dialog.SleepTimerDialog;
import com.ixdedor.vanemmia.fragment.SongListFragment;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Main screen: the online list and the HOT list (the bundled songs) in two tabs. It shows the
 * terms first until they are accepted. An online item opens its playlist; a bundled one plays.
 */
public class MainActivity extends BaseActivity {
    private final int[] tabTitles = new int[]{
            R.string.tab_online,
            R.string.tab_hot};
    private SongListFragment onlineFragment, hotFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AlarmPrefs.isTermsAccepted(this)) {
            startActivity(new Intent(this, TermAndServiceActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        initToolbar();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // Both lists keep their views, so the HOT list can load while the online tab shows.
        viewPager.setOffscreenPageLimit(1);
        SmartTabLayout tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Called by the online list after each answer, which has saved the key the HOT list needs.
     */
    public void onDataLoaded() {
        if (hotFragment != null) {
            hotFragment.loadData(0);
        }
    }

    /**
     * A bundled track plays; an online item opens its playlist.
     */
    public void onTrackSelected(Track t) {
        if (t.isDownloadable()) {
            playTrack(t);
            return;
        }
        Intent intent = new Intent(this, ListOnlineSongActivity.class);
        intent.putExtra("PLAY_LIST_ID", t.getThumbUrl());
        intent.putExtra("NAME", t.getTitle());
        intent.putExtra("ARTIST", t.getArtist());
        intent.putExtra("THUMB", t.getFileUrl());
        intent.putExtra("IS_DOWNLOAD", t.getPlaybackCount());
        intent.putExtra("ITEM_ID", t.getFilePath());
        intent.putExtra("PLAY_COUNT", t.getLikeCount());
        startActivity(intent);
    }

    /**
     * Redraws the lists, whose rows show whether a track is queued.
     */
    @Override
    protected void refreshViews() {
        super.refreshViews();
        refreshList(onlineFragment);
        refreshList(hotFragment);
    }

    private void refreshList(SongListFragment fragment) {
        if (fragment != null && fragment.getView() != null) {
            fragment.refreshAdapter();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.add(Menu.NONE, R.id.action_my_music, Menu.NONE, R.string.menu_my_music);
        menu.add(Menu.NONE, R.id.action_sleep_timer, Menu.NONE, R.string.menu_sleep_timer);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.action_my_music:
                startActivity(new Intent(this, MyMusicActivity.class));
                return true;
            case R.id.action_sleep_timer:
                new SleepTimerDialog(this).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored player panel.
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Page 0 is the online list, page 1 the HOT list. The references are taken in
     * instantiateItem, which also hands back fragments the manager restored.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            SongListFragment fragment = new SongListFragment();
            if (position == 1) {
                Bundle args = new Bundle();
                args.putBoolean("HOT", true);
                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SongListFragment fragment = (SongListFragment) super.instantiateItem(container, position);
            if (position == 0) {
                onlineFragment = fragment;
            } else {
                hotFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }
    }
}
