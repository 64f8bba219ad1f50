/*
 * Shows offline music in two tabs, a TrackListFragment and an AlbumListFragment, paged by a
 * ViewPager under a SmartTabLayout strip, with a toolbar that offers search and up navigation. The
 * adapter keeps references to the fragments it creates or restores, so refreshViews can reach the
 * tracks list through refreshTracks and ask it to reload. Back first collapses an open sliding
 * panel inherited from BaseActivity before leaving. Analytics hooks run in onCreate, onPostCreate
 * and onDestroy.
 */
package com.ixdedor.vanemmia.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.analytics.tracking.AnalyticsHelper;
import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.fragment.offline.AlbumListFragment;
import com.ixdedor.vanemmia.fragment.offline.TrackListFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MyMusicActivity extends BaseActivity {
    TrackListFragment tracksFragment;
    AlbumListFragment artistsFragment;

    SmartTabLayout tabLayout;
    /**
     * Title resources listed in page order. Their count sets the page count and the offscreen
     * limit.
     */
    private final int[] tabTitles = new int[]{
            R.string.tracks,
            R.string.artist};
    TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AnalyticsHelper.onCreate(this);
        setContentView(R.layout.activity_mymusic);
        initViews();
        initToolbar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AnalyticsHelper.onPostCreate(this);
    }
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was installed just above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPage);
        viewPager.setAdapter(pagerAdapter);
        // A limit of the tab count minus one, so 1 for two tabs, keeps both fragments alive and
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);
        viewPager.setCurrentItem(0);

        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        tabLayout.setDistributeEvenly(false);
        // Every tab inflates the same custom_tab_text layout, and its text is filled in below.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.custom_tab_text, container, false);
                return view;
            }
        });
        tabLayout.setViewPager(viewPager);

        // Tab views exist only after setViewPager, so the titles are set here by casting each
        // inflated custom view to TextView.
        TextView textView = (TextView) tabLayout.getTabAt(0);
        textView.setText(tabTitles[0]);
        textView = (TextView) tabLayout.getTabAt(1);
        textView.setText(tabTitles[1]);
    }

    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null; getCount keeps positions within that
            // range.
            Fragment functionFragment = null;
            switch (position) {
                case 0:
                    tracksFragment = new TrackListFragment();
                    functionFragment = tracksFragment;
                    break;
                case 1:
                    artistsFragment = new AlbumListFragment();
                    functionFragment = artistsFragment;
                    break;
            }
            return functionFragment;
        }

        /**
         * The reference is also taken here, where a recreated activity gets its restored tracks
         * tab back without getItem being called.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                tracksFragment = (TrackListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded or anchored panel is collapsed and the back press is consumed; in every
        // other case normal back handling runs.
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_search:
                openSearch();
                break;
            case android.R.id.home:
                // The up arrow finishes this activity rather than navigating to a parent.
                finish();
                break;
            default:
                // Items not handled here go to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void openSearch(){
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsHelper.onDestroy(this);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refreshTracks() {
        // Stays null until the adapter has created or restored the tracks fragment, so an early
        // refresh is skipped.
        if (tracksFragment != null) {
            tracksFragment.refreshAdapter();
        }
    }
    @Override
    protected void refreshViews() {
        super.refreshViews();
        refreshTracks();
    }
}
