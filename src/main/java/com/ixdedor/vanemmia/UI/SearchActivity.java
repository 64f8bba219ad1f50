/*
 * Searches tracks and shows them in a grid that pages as the user scrolls. onCreate submits the
 * preset query, which, like any submitted query, reaches loadPage; loadPage builds a URL from
 * AppConfig and runs a new SearchTask. The task fetches the response body off the main thread,
 * then on the main thread parses tracks, total_results and next_href into the activity's fields.
 * The scroll listener calls loadPage in "more" mode while next_href is non-empty and fewer than
 * totalResults items are listed, and the loading flag lets a single task run at a time.
 */
package com.ixdedor.vanemmia.UI;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.analytics.tracking.AnalyticsHelper;
import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.adapter.SearchResultAdapter;
import com.ixdedor.vanemmia.componentui.LoadingLayout;
import com.ixdedor.vanemmia.componentui.SpacingItemDecoration;
import com.ixdedor.vanemmia.config.AppConfig;
import com.ixdedor.vanemmia.database.SongDao;
import com.ixdedor.vanemmia.listener.ItemRemovedListener;
import com.ixdedor.vanemmia.listener.TrackClickListener;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.network.ResponseParser;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.DimenUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    RecyclerView recyclerView;
    public SearchResultAdapter adapter;
    private SearchView searchView;
    private LinearLayoutManager layoutManager;
    private List<Track> results;
    private SongDao favorites;
    private View rootView;
    private LoadingLayout loadingLayout;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    private Context context;

    SearchTask searchTask;
    /**
     * modeNew replaces the list with the first page of a query; modeMore appends the page reached
     * through nextUrl.
     */
    private final int modeNew = 0, modeMore = 1;
    /**
     * Starts at 100 so the paging check can pass before any response arrives; each parsed response
     * replaces it with total_results.
     */
    private int totalResults = 100;
    /**
     * Empty until a response supplies next_href, so scroll paging stays off until the first page
     * is parsed.
     */
    private String nextUrl = "";
    /**
     * True from loadPage until parseResult, so scrolls and retry taps during a fetch start no
     * second task.
     */
    private boolean loading = false;
    int visibleThreshold = 1;

    /**
     * Submitted on create and replaced by each query the user submits; the retry tap searches it
     * again.
     */
    private String query = AppConfig.keywordSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.onCreate(this);

        setContentView(R.layout.activity_search);

        favorites = SongDao.getInstance(this);
        initSearchView();
        context = this;
        initViews();
        // The true argument submits the query and so calls loadPage; this must follow initViews,
        // because loadPage and SearchTask use the loadingLayout, rootView and adapter that
        // initViews creates.
        searchView.setQuery(query, true);
        initPlayerPanel();
        initAds();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        AnalyticsHelper.onPostCreate(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything or calling super, so this screen adds no menu
        // items of its own.
        return true;
    }

    private void initSearchView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Prevent application name display on the toolbar
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SearchActivity.this.query = query;
                loadPage(modeNew);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    protected void initViews() {

        super.initViews();

        rootView = findViewById(R.id.myLayoutRootView);
        // rootView is shown only while a "more" load runs, by SearchTask.onPreExecute, and hidden
        // again in parseResult.
        rootView.setVisibility(View.GONE);

        //Tracks list
        results = new ArrayList<>();

        // Removing an item refreshes the data and the mini player through the base activity;
        // tapping a track plays it.
        adapter = new SearchResultAdapter(this, results, new ItemRemovedListener() {
            @Override
            public void onItemRemoved(int position) {
                SearchActivity.this.refreshData();
                SearchActivity.this.updateMiniPlayer();
            }
        }, new TrackClickListener() {
            @Override
            public void onTrackClick(Track track) {
                SearchActivity.this.playTrack(track);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Integer division picks the column count: a screenWidth of 1080 gives 1080 / 320 = 3
        // columns.
        layoutManager = new GridLayoutManager(this, screenWidth /320);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, DimenUtil.dpToPx(this, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Example: with 20 items, 6 children on screen and the first visible at position
                // 13, 20 - 6 = 14 <= 13 + 1, so the next page loads. The other terms stop paging
                // while a load runs, when the list is empty, when all totalResults items are
                // listed, or when no next_href was received.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && !loading && totalResults > 0
                        && adapter.getItems().size() > 0 && adapter.getItems().size() < totalResults && nextUrl != null && !nextUrl.equals("")) {
                    loadPage(modeMore);
                }
            }
        });

        loadingLayout = (LoadingLayout) findViewById(R.id.myLoadingLayout);
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(modeNew);
            }
        });

        hideLoading();
    }

    /**
     * Loads a page of search results.
     */
    private void loadPage(int mode){
        DimenUtil.hideKeyboard(this, searchView);

        // Calls made while a task runs are ignored. Fetching needs a non-empty urlSearch and a
        // service status of 1 from AlarmPrefs; otherwise the connection error is shown and no
        // request is made.
        if (!loading) {
            if ((AppConfig.urlSearch != null && !AppConfig.urlSearch.equals("")) && AlarmPrefs.getServiceStatus(this) == 1) {
                searchTask = new SearchTask(this, mode);
                loading = true;
                // A new search puts the query, URL-encoded, in place of KEY_SEARCH. A "more" load
                // appends searchNext to the last next_href.
                String url = (mode == modeNew) ?
                        AppConfig.urlSearch.replace("KEY_SEARCH", Uri.encode(query)) :
                        (nextUrl + AppConfig.searchNext);
                searchTask.execute(url);
            } else {
                hideLoading();
                rootView.setVisibility(View.GONE);
                showError(getString(R.string.can_not_connect));
            }
        }
    }

    protected void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    protected void showError(String errorMsg){
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showMessage(errorMsg, false);
    }

    protected void hideLoading(){
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        AnalyticsHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){

        // Back first collapses an expanded or anchored player panel and leaves the screen only
        // when the panel is already collapsed.
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Notify adapter data updated
     */
    @Override
    protected void refreshViews() {
        super.refreshViews();
        adapter.notifyDataSetChanged();
    }

    /**
     * Each load creates a new task, since an AsyncTask instance runs only once; mode is fixed for
     * the task's life and decides whether parseResult replaces or appends.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {
        Context context;
        int mode;

        public SearchTask(Context context, int mode) {
            this.mode = mode;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new search hides the list area behind the full loading layout; a "more" load keeps
            // the loading layout hidden and shows rootView instead.
            if (mode == modeNew) {
                rootView.setVisibility(View.GONE);
                showLoading();
            } else {
                rootView.setVisibility(View.VISIBLE);
                hideLoading();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        /**
         * Returns the response body as a string, with 10-second connect and read timeouts, or null
         * when no URL is given or any exception occurs; parseResult treats null as a connection
         * failure and an empty body as no result.
         */
        protected String fetch(String... params) {
            String result = null;

            if(params != null && params.length > 0){
                String url = params[0];
                if(url != null && !url.equals("")){
                    try{
                        OkHttpClient okClient = new OkHttpClient();
                        okClient.setConnectTimeout(10, TimeUnit.SECONDS);
                        okClient.setReadTimeout(10, TimeUnit.SECONDS);

                        Request request = new Request.Builder()
                                .url(new URL(url))
                                .header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:14.0) Gecko/20100101 Firefox/14.0.1")
                                .build();

                        Response response = okClient.newCall(request).execute();
                        // The body is read whatever the HTTP status, so an error page also reaches
                        // parseResult.
                        result = response.body().string();

                    }catch(MalformedURLException e){
                        e.printStackTrace();
                    }catch(IOException e){
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            parseResult(result);
        }

        protected void parseResult(String result) {
            // Runs on the main thread from onPostExecute; loading is cleared first, so a later
            // load can start even when parsing fails.
            hideLoading();
            rootView.setVisibility(View.GONE);
            loading = false;

            if(result != null && !result.equals("")){
                try{
                    // The same body is parsed twice, once into tracks and once as a JSONObject for
                    // the paging fields. A JSONException skips the rest of the try block, but the
                    // adapter is still notified.
                    List<Track> temp = ResponseParser.parseCollectionTracks(result);
                    JSONObject json = new JSONObject(result);
                    // optInt gives 0 when total_results is absent, and optString gives "" when
                    // next_href is absent, as on the last page; either stops scroll paging.
                    totalResults = json.optInt("total_results");
                    nextUrl = json.optString("next_href");
                    // A page with no tracks leaves the list unchanged, even for a new search,
                    // though the paging fields above were already updated.
                    if(temp != null && temp.size() > 0){
                        if(mode == modeNew){
                            results.clear();
                        }

                        for (Track track: temp) {
                            // A track is marked selected when the favorites DAO holds an entry
                            // under its thumb URL.
                            if (favorites.getByPath(track.getThumbUrl()) != null)
                                track.setSelected(true);
                        }

                        results.addAll(temp);
                        searchView.clearFocus();
                    }
                }catch(JSONException e){
                    e.printStackTrace();

                }
                adapter.notifyDataSetChanged();
            }else{
                // A message appears only when the list is empty: the connection error when the
                // fetch failed (null), else no result. A failed "more" load keeps the existing
                // items silently.
                if(adapter.getItems().size() == 0){
                    showError(getString(result == null ? R.string.can_not_connect : R.string.no_result));
                }
            }
        }
    }
}
