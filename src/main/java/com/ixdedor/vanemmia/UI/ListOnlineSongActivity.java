/*
 * Shows the tracks of one playlist, read from an XML feed of item elements. onCreate reads the
 * playlist id, names and thumbnail from the intent extras, builds the collapsing header and a grid
 * list, and starts loadPage for the first page. loadPage runs FeedFetcher off the main thread,
 * strips line breaks and doubled spaces from the text, parses each item with Jsoup into a Track
 * and appends it to the songs list that backs the adapter. The shuffle button copies that list
 * into the static PlaybackBroadcasts playlist and broadcasts a play action, while the heart icon
 * adds or removes the playlist through PlaylistDao. The isLoading flag keeps one fetch running at
 * a time.
 */
package com.ixdedor.vanemmia.UI;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.tracking.AnalyticsHelper;
import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.RandomUtil;
import com.ixdedor.vanemmia.util.ToastHelper;
import com.ixdedor.vanemmia.util.DimenUtil;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;
import com.ixdedor.vanemmia.adapter.SearchResultAdapter;
import com.ixdedor.vanemmia.config.AppConfig;
import com.ixdedor.vanemmia.componentui.LoadingLayout;
import com.ixdedor.vanemmia.componentui.SpacingItemDecoration;
import com.ixdedor.vanemmia.database.PlaylistDao;
import com.ixdedor.vanemmia.database.SongDao;
import com.ixdedor.vanemmia.listener.ItemRemovedListener;
import com.ixdedor.vanemmia.listener.TrackClickListener;
import com.ixdedor.vanemmia.model.DownloadInfo;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.network.FeedFetcher;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Relies on members inherited from BaseActivity, such as screenWidth, slidingPanel,
 * showMiniPlayer, updateMiniPlayer and playTrack, and overrides its initViews and refreshViews
 * hooks.
 */
public class ListOnlineSongActivity extends BaseActivity {

    private ImageView thumbView;
    private TextView titleView, descView;
    private LoadingLayout loadingLayout;
    private View rootView;
    /**
     * Serves as the key passed to FeedFetcher and the key under which PlaylistDao stores the
     * favorite; when it is null no fetch is made and the empty state is shown.
     */
    private String playlistId;
    String artist;
    FeedFetcher feedFetcher;
    private Context context;
    /**
     * Is the list shared with the adapter: it is created in initViews and only appended to, so
     * every change must be followed by an adapter notification.
     */
    private List<Track> songs;
    FloatingActionButton fab;
    private boolean isFavorite;
    private RoundedImageView thumbImage;
    private ImageView favoriteIcon;
    private SongDao database;
    private String albumName;
    private String thumbUrl;
    /**
     * Comes from the IS_DOWNLOAD extra; it is handed back to PlaylistDao when saving a favorite
     * and copied into each parsed track's playback count.
     */
    private int isDownload;
    private String itemId;
    private int playCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.onCreate(this);

        setContentView(R.layout.activity_detail);
        setupToolbar();

        Bundle args = getIntent().getExtras();
        database = SongDao.getInstance(this);
        if (args != null) {
            playlistId = args.getString("PLAY_LIST_ID");
            artist = args.getString("ARTIST");
            albumName = args.getString("NAME");
            thumbUrl = args.getString("THUMB");
            isDownload = args.getInt("IS_DOWNLOAD");
            itemId = args.getString("ITEM_ID");
            playCount = args.getInt("PLAY_COUNT");
        } else {
            // finish() only schedules closing, so the setup below still runs with these fields
            // left null or zero.
            finish();
        }
        feedFetcher = new FeedFetcher();
        context = this;
        initViews();

        // The button is looked up after initViews has already started the first load. This works
        // because the fetch result is delivered on the main thread only after onCreate returns,
        // and showEmptyState uses fab at that point.
        fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (songs != null && songs.size() > 0) {
                    // With one song the index is fixed at 0; otherwise a start index is drawn
                    // through RandomUtil over the list size.
                    int nextIndex = songs.size() == 1 ? 0 : RandomUtil.randomInt(0, songs.size());
                    AlarmPrefs.setCurrentIndex(context, nextIndex);
                    AlarmPrefs.setShuffle(context, true);
                    PlaybackBroadcasts.playbackState = 0;
                    PlaybackBroadcasts.currentIndex = 0;
                    PlaybackBroadcasts.repeatMode = 0;

                    // The shared static playlist is replaced, not appended to, so tracks queued
                    // from an earlier screen do not stay ahead of these before the broadcast.
                    PlaybackBroadcasts.playlist.clear();
                    PlaybackBroadcasts.playlist.addAll(songs);
                    PlaybackBroadcasts.sendBroadcastAction(context);
                    showMiniPlayer();
                    updateMiniPlayer();
                }
            }
        });
        initData();
        initListeners();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        AnalyticsHelper.onPostCreate(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_search://search
                openSearch();
                result = true;
                break;
            // The up arrow enabled in setupToolbar simply closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void openSearch() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The expanded header shows the album title in its own views, so the toolbar title stays
        // blank until the bar is fully collapsed.
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);

        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read once, on the first callback, after layout has measured the
                // bar.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range, so the
                // sum is zero only when fully collapsed. With a range of 300, an offset of -300
                // shows albumName, and a later offset such as -250 blanks it again. isShow stops
                // the title from being reset on every scroll step.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(albumName);
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.myTextViewAlbumTitle);
        descView = (TextView) findViewById(R.id.myTextViewAlbumDes);
        thumbImage = (RoundedImageView) findViewById(R.id.myImageViewIcon);
        favoriteIcon = (ImageView) findViewById(R.id.favoritIcon);

        rootView = findViewById(R.id.myLayoutRootView);
        rootView.setVisibility(View.GONE);
        songs = new ArrayList<>();
        // Removing an item refreshes the mini player, and tapping a row hands the track to
        // playTrack.
        adapter = new SearchResultAdapter(this, songs,
                new ItemRemovedListener() {
                    @Override
                    public void onItemRemoved(int position) {
                        showMiniPlayer();
                        updateMiniPlayer();
                    }
                },
                new TrackClickListener() {
                    @Override
                    public void onTrackClick(Track track) {
                        // Selection is handed to playTrack on this activity.
                        ListOnlineSongActivity.this.playTrack(track);
                    }
                });


        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Gives one column per 320 pixels of screen width, rounded down by integer division: a
        // 1080-pixel screen gives 3 columns.
        int mNoOfColumns = screenWidth / 320;
        layoutManager = new GridLayoutManager(this, mNoOfColumns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, DimenUtil.dpToPx(this, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Checks whether the list is near its end. With 40 items, 10 attached views and
                // the first visible item at position 29, 40 − 10 = 30 ≤ 29 + 1, so the condition
                // holds.
                visibleCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (totalItemCount - visibleCount <= firstVisibleItem + prefetchThreshold) {
                    // Requests another load only when none is running, the list holds a whole
                    // multiple of PAGE_SIZE items, and that multiple differs from loadedPage.
                    // parseResult resets loadedPage to songs.size() / PAGE_SIZE after every load.
                    if (!isLoading
                            && adapter.getItems().size() >= AppConfig.PAGE_SIZE
                            && adapter.getItems().size() % AppConfig.PAGE_SIZE == 0
                            && adapter.getItems().size() / AppConfig.PAGE_SIZE != loadedPage) {
                        loadPage(pageNumber);
                    }
                }
            }
        });

        thumbView = (ImageView) findViewById(R.id.thumb);
        // A missing or empty URL falls back to the header drawable for both the background and the
        // rounded icon. Otherwise each view shows that drawable while loading and on error.
        if (thumbUrl != null && !thumbUrl.equals(""))
        {
            Picasso.with(this).load(thumbUrl).
                    error(R.drawable.nav_header_bg).
                    placeholder(R.drawable.nav_header_bg).
                    into(thumbView);
            Picasso.with(this).load(thumbUrl).
                    error(R.drawable.nav_header_bg).
                    placeholder(R.drawable.nav_header_bg).
                    into(thumbImage);
        }
        else
        {
            Picasso.with(this).load(R.drawable.nav_header_bg).into(thumbView);
            Picasso.with(this).load(R.drawable.nav_header_bg).into(thumbImage);
        }

        titleView.setText(albumName);
        descView.setText(artist);
        loadingLayout = (LoadingLayout) findViewById(R.id.myLoadingLayout);
        // Tapping the empty-state layout retries the first page.
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(firstPage);
            }
        });
        // Hides the overlay first; loadPage then shows it again only for the first page.
        hideLoading();
        loadPage(firstPage);

        PlaylistDao playlistDao = PlaylistDao.getInstance(this);
        // Treats the playlist as a favorite when the stored record's artist field equals
        // playlistId, and sets the icon and isFavorite from that.
        DownloadInfo downloadInfo = playlistDao.getByData(playlistId);
        if (downloadInfo.artist != null && downloadInfo.artist.equals(playlistId)) {
            isFavorite = true;
            favoriteIcon.setImageResource(R.drawable.ic_heart_outline_white1);
        } else {
            isFavorite = false;
            favoriteIcon.setImageResource(R.drawable.ic_heart_outline);
        }
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored favorite. Removing deletes by playlistId; adding stores the
                // id together with the other values read from the intent.
                if (isFavorite) {
                    PlaylistDao playlistDao = PlaylistDao.getInstance(ListOnlineSongActivity.this);
                    playlistDao.deleteByData(playlistId);
                    isFavorite = false;
                    favoriteIcon.setImageResource(R.drawable.ic_heart_outline);
                    ToastHelper.getInstance(ListOnlineSongActivity.this).show("Remove from favorit");
                } else {
                    PlaylistDao playlistDao = PlaylistDao.getInstance(ListOnlineSongActivity.this);
                    playlistDao.insert(playlistId, artist, albumName, thumbUrl, isDownload, itemId, playCount);
                    isFavorite = true;
                    favoriteIcon.setImageResource(R.drawable.ic_heart_outline_white1);
                    ToastHelper.getInstance(ListOnlineSongActivity.this).show("Add to favorit");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private LinearLayoutManager layoutManager;
    public SearchResultAdapter adapter;
    RecyclerView recyclerView;
    final private int firstPage = 0;
    private final int pageStep = 1;
    /**
     * pageNumber stays at 1 and loadedPage starts at 1. fetchFeed ignores the page argument, which
     * only decides whether onPreExecute shows the spinner.
     */
    private int pageNumber = firstPage + pageStep, loadedPage = 1;
    private boolean isLoading = false;
    int prefetchThreshold = 1, firstVisibleItem, visibleCount, totalItemCount;

    public void loadPage(final int page) {
        // Allows one fetch at a time: a call made while isLoading is set just hides the overlay
        // and returns.
        if (!isLoading) {
            isLoading = true;
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return fetchFeed(params);
                }

                @Override
                protected void onPostExecute(String result) {
                    parseResult(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (page == firstPage) {
                        showLoading();
                    } else {
                        hideLoading();
                    }
                }

                protected String fetchFeed(Void... params) {
                    // Runs on the background thread. With no playlistId nothing is fetched, and
                    // parseResult then shows the empty state.
                    return playlistId != null ? feedFetcher.fetch(playlistId) : null;
                }

                protected void parseResult(String feed) {
                    super.onPostExecute(feed);
                    // Clears isLoading before parsing, so the scroll listener can request another
                    // load as soon as this result is applied.
                    isLoading = false;
                    if (feed != null && !feed.equals("")) {

                        // Removes newlines and carriage returns and collapses double spaces before
                        // Jsoup parses the text. The space pass runs once, so four spaces become
                        // two, not one.
                        Pattern p4 = Pattern.compile("\n");
                        Matcher m4 = p4.matcher(feed);
                        feed = m4.replaceAll("");
                        Pattern p = Pattern.compile("  ");
                        Matcher m = p.matcher(feed);
                        feed = m.replaceAll(" ");
                        Pattern p2 = Pattern.compile("\\r");
                        Matcher m2 = p2.matcher(feed);
                        feed = m2.replaceAll("");
                        Pattern p3 = Pattern.compile("\\b");
                        m2 = p3.matcher(feed);
                        feed = m2.replaceAll("");

                        List<Track> listTrack = new ArrayList<>();
                        Document doc = Jsoup.parse(feed);
                        if (doc != null) {
                            for (Element item : doc.select("item")) {
                                Track track = new Track();
                                // Skips items without an enclosure. For the rest, title and author
                                // are read with first(), so each kept item is expected to carry
                                // those elements, and the enclosure url becomes the track's
                                // thumbnail.
                                if (item.select("enclosure").first() != null) {
                                    track.setTitle(item.select("title").first().text());
                                    track.setThumbUrl(item.select("enclosure").first().attr("url"));
                                    if (thumbUrl != null && !thumbUrl.isEmpty()) {
                                        track.setFileUrl(thumbUrl);
                                    } else
                                        track.setFileUrl(AppConfig.defaultIcon);
                                    track.setArtist(item.select("author").first().text());
                                    track.setPlaybackCount(isDownload);

                                    listTrack.add(track);
                                }
                            }
                            // Appends the new tracks after any earlier ones, then recomputes
                            // loadedPage from the total.
                            songs.addAll(listTrack);
                            loadedPage = songs.size() / AppConfig.PAGE_SIZE;
                            adapter.notifyDataSetChanged();
                        } else {
                            showEmptyState();
                        }
                        hideLoading();
                        // A feed that parsed but yielded no enclosure items still ends in the
                        // empty state.
                        if (songs == null || songs.size() == 0) {
                            showEmptyState();
                        }
                    } else {
                        // A null or empty response, including the no-id case, shows the retry
                        // view.
                        showEmptyState();
                    }
                    adapter.notifyDataSetChanged();
                }

            }.execute();
        } else {
            hideLoading();
        }
    }

    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    protected void showEmptyState() {
        // Enables the shuffle button only when at least one track is loaded. The layout stays
        // visible in its non-loading state as the retry target.
        if (songs != null && songs.size() > 0) {
            fab.setEnabled(true);
        } else {
            fab.setEnabled(false);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(false);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        AnalyticsHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored player panel, and leaves the screen only
        // otherwise.
        if (slidingPanel != null
                && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void refreshViews() {
        super.refreshViews();
        // Redraws every row after the base class refresh.
        adapter.notifyDataSetChanged();
    }
}
