/*
 * Fills a one-column track list from one of two sources chosen by the HOT argument. Without it,
 * loadData pages through a remote endpoint: the request is JSON encoded with UrlSafeBase64, the
 * reply is decoded, and its fields update static AppConfig values, Prefs and the alarm service
 * status before tracks are added. With it, loadFromCache uses the password saved from an earlier
 * reply to XOR-decrypt and unzip a raw resource into a private folder on a background task, then
 * reads data.json from there. The loading flag keeps a single remote request in flight, and
 * loadingLayout, refreshLayout and rootLayout are toggled to show loading, empty or content.
 */
package com.ixdedor.vanemmia.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.UI.MainActivity;
import com.ixdedor.vanemmia.adapter.SongAdapter;
import com.ixdedor.vanemmia.config.AppConfig;
import com.ixdedor.vanemmia.componentui.LoadingLayout;
import com.ixdedor.vanemmia.componentui.SpacingItemDecoration;
import com.ixdedor.vanemmia.listener.ItemRemovedListener;
import com.ixdedor.vanemmia.listener.TrackClickListener;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.network.ResponseParser;
import com.ixdedor.vanemmia.network.ServiceFactory;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.DimenUtil;
import com.ixdedor.vanemmia.util.FileUtils;
import com.ixdedor.vanemmia.util.Prefs;
import com.ixdedor.vanemmia.util.UrlSafeBase64;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SongListFragment extends Fragment {
    private RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;

    private GridLayoutManager layoutManager;
    /**
     * Static, so it is shared by every instance and holds the host of whichever instance was
     * created last; it is set again in both onCreate and onCreateView.
     */
    private static MainActivity activity;
    private SongAdapter adapter;

    /**
     * Modes for loadData: INIT restarts at page 1 behind the full loader, REFRESH restarts at page
     * 1 with the swipe spinner and clears the list on success, LOAD_MORE keeps the list and asks
     * for nextPage.
     */
    private final int MODE_INIT = 0;
    private final int MODE_REFRESH = 1;
    private final int MODE_LOAD_MORE = 2;
    /**
     * Set before a remote request and cleared in both callbacks; while true, loadData and the
     * scroll listener start nothing new.
     */
    private boolean loading = false;
    /**
     * Page sent in the next request; becomes the reply's current_page plus one, and goes back to 1
     * on INIT or REFRESH.
     */
    private int nextPage = 1;
    private int totalPages = 1;
    TextView emptyText;
    List<Track> songs;
    /**
     * Stored from each reply and passed to AlarmPrefs; 0 empties the list and clears the search
     * URLs.
     */
    private int serviceStatus = 0;
    private LinearLayout rootLayout;

    int preloadThreshold = 1;
    int totalItemCount;
    int visibleCount;
    int firstVisiblePosition;
    /**
     * True when the arguments carry HOT; then every load uses the extracted local copy and
     * scrolling never pages.
     */
    private boolean hot = false;
    /**
     * The extraction of the bundled songs, while one runs or after it ran.
     */
    private ExtractTask extractTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recycle, container, false);
        activity = (MainActivity) getActivity();
        // Without arguments the remote list loads at once; a HOT list is not loaded here and waits
        // for a call to loadData.
        Bundle bundle = getArguments();
        if (bundle == null) {
            hot = false;
        } else {
            hot = bundle.getBoolean("HOT");
        }
        initViews(v);
        if (!hot) {
            loadData(MODE_INIT);
        }
        return v;
    }

    protected void initViews(View v) {
        rootLayout = (LinearLayout) v.findViewById(R.id.myLayoutRootView);
        songs = new ArrayList<>();
        // Removing an item reloads the activity's data and redraws both this list and the
        // activity's own adapter.
        adapter = new SongAdapter(activity, songs, new ItemRemovedListener() {
            @Override
            public void onItemRemoved(int position) {
                activity.refreshData();
                adapter.notifyDataSetChanged();
                activity.adapter.notifyDataSetChanged();
            }
        }, new TrackClickListener() {
            @Override
            public void onTrackClick(Track t) {
                activity.onTrackSelected(t);
            }
        });
        emptyText = (TextView) v.findViewById(R.id.noItem);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, DimenUtil.dpToPx(activity, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!hot) {
                    visibleCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // Example: with 20 items, 6 child views and first visible position 13, 20 - 6
                    // = 14 is at most 13 + 1, so the end is near enough to consider loading.
                    if (((totalItemCount - visibleCount) <= (firstVisiblePosition + preloadThreshold)) && !loading) {

                        // More is fetched only while the list holds whole pages, fewer than
                        // totalPages of them; say PAGE_SIZE is 20 and totalPages 5: 40 items load
                        // more, 45 items (a short last page) and 100 items (100 / 20 = 5) do not.
                        if (adapter.getItems().size() >= AppConfig.PAGE_SIZE
                                && adapter.getItems().size() % AppConfig.PAGE_SIZE == 0
                                && (adapter.getItems().size() / AppConfig.PAGE_SIZE != totalPages)) {
                            loadData(MODE_LOAD_MORE);
                        }
                    }
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(MODE_REFRESH);
            }
        });
        refreshLayout.setEnabled(true);
        // Starts with rootLayout and the loader hidden; loadData then sets whichever state its
        // mode needs.
        rootLayout.setVisibility(View.GONE);
        loadingLayout = (LoadingLayout) v.findViewById(R.id.myLoadingLayout);
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the loading or empty view retries a full initial load.
                loadData(MODE_INIT);
            }
        });

        hideLoading();


    }

    /**
     * Payload of epoch seconds, package name, stored version code, stored info and nextPage,
     * URL-safe Base64 encoded. A JSONException only leaves out the fields not yet put.
     */
    private String buildRequestParams() {
        String time = currentTimeSeconds();
        String pk = activity.getPackageName();
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("time", time);
            jsonObject.put("pk", pk);
            jsonObject.put("ver", Prefs.get("vercode", 0));
            jsonObject.put("info", Prefs.get("infojs", ""));
            jsonObject.put("page", nextPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String raw = jsonObject.toString();
        // falls back to the plain JSON if encoding fails
        String params = raw;
        try {

            params = UrlSafeBase64.encodeUrlSafe(raw);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Epoch seconds as a decimal string: 1000500 ms gives "1000".
     */
    private String currentTimeSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Single entry point for loads from setup, swipe, retry tap and scrolling; in HOT mode every
     * mode reads the local copy instead.
     */
    public void loadData(final int mode) {
        if (hot) {
            loadFromCache();
        } else {


            // A call made while a request is pending is dropped, a pull-to-refresh included; the
            // pending request's callback then stops the spinner.
            if (!loading) {

                loading = true;

                if (mode == MODE_INIT) {
                    rootLayout.setVisibility(View.GONE);
                    setRefreshing(false);
                    refreshLayout.setEnabled(false);
                    showLoading();
                    nextPage = 1;
                } else if (mode == MODE_REFRESH) {
                    rootLayout.setVisibility(View.GONE);
                    setRefreshing(true);
                    hideLoading();
                    nextPage = 1;
                } else {
                    // LOAD_MORE shows rootLayout, which both callbacks hide again.
                    rootLayout.setVisibility(View.VISIBLE);
                    setRefreshing(false);
                    hideLoading();

                }
                // The time goes out twice, inside the encoded params and as its own argument, both
                // from currentTimeSeconds.
                ServiceFactory.getRemoteServices(true).getData(AppConfig.ENDPOINT, buildRequestParams(), currentTimeSeconds(), new Callback<Object>() {

                    @Override
                    public void success(Object o, Response response) {
                        // The UI is reset before any parsing, so every later branch, the early
                        // return included, leaves the loader hidden and refresh enabled.
                        loading = false;
                        rootLayout.setVisibility(View.GONE);
                        setRefreshing(false);
                        hideLoading();
                        refreshLayout.setEnabled(true);
                        if (o == null) {
                            showEmpty();
                        } else {
                            Gson gson = new Gson();
                            // The reply arrives as a generic object, so Gson turns it back into
                            // JSON text before it is passed through DimenUtil.normalizeResponse
                            // and decoded.
                            String json = gson.toJson(o);
                            try {
                                String decoded = UrlSafeBase64.decodeUrlSafe(DimenUtil.normalizeResponse(json));

                                JSONObject rootJo = new JSONObject(decoded);
                                // Search settings, when present, are written to static AppConfig
                                // fields, so they outlive this fragment.
                                JSONObject jsonObjectSearch = rootJo.optJSONObject("search");
                                if (jsonObjectSearch != null) {
                                    AppConfig.keywordSearch = jsonObjectSearch.optString("keyword_search");
                                    AppConfig.urlSearch = jsonObjectSearch.optString("url_search");
                                    AppConfig.searchNext = jsonObjectSearch.optString("search_next");
                                    AppConfig.urlSearchPlay = jsonObjectSearch.optString("url_search_play");
                                }
                                AppConfig.defaultIcon = rootJo.optString("default_icon");
                                serviceStatus = rootJo.optInt("service_status");
                                // The version code returns in the next request's ver field; pw is
                                // the key that loadFromCache later uses to decrypt the bundled
                                // songs.
                                Prefs.put("vercode", rootJo.optInt("version_code"));
                                Prefs.put("pass", rootJo.optString("pw"));
                                AppConfig.country = rootJo.optString("country");
                                AlarmPrefs.setServiceStatus(activity, serviceStatus);
                                // Status 0 ends the load with an empty list and empty state, and
                                // the return skips activity.onDataLoaded.
                                if (serviceStatus == 0) {
                                    AppConfig.urlSearch = "";
                                    AppConfig.urlSearchPlay = "";
                                    songs.clear();
                                    adapter.notifyDataSetChanged();
                                    showEmpty();
                                    return;
                                }
                                // Paging comes from the reply: current_page 2 makes nextPage 3,
                                // and total_page limits the scroll listener.
                                totalPages = rootJo.optInt("total_page");
                                int currentPage = rootJo.optInt("current_page");
                                nextPage = currentPage + 1;

                                //parse json
                                String jsString = rootJo.toString();

                                if (jsString == null || jsString.isEmpty()) {
                                    showEmpty();
                                } else {


                                    // Only a refresh replaces the list; the other modes add the
                                    // parsed tracks to what is already there.
                                    if (mode == MODE_REFRESH) {
                                        songs.clear();
                                    }
                                    // ResponseParser reads the same decoded text; a null result
                                    // adds nothing.
                                    List<Track> mSongs = ResponseParser.parseOnlineTracks(decoded);
                                    if (mSongs != null) {
                                        songs.addAll(mSongs);
                                    }

                                    adapter.notifyDataSetChanged();
                                    if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                                        showEmpty();
                                    }
                                }

                            } catch (JSONException e) {
                                // A parse failure keeps tracks already shown and shows the empty
                                // state only when there are none.
                                if (adapter.getItems().size() == 0) {
                                    showEmpty();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (adapter.getItems().size() == 0) {
                                    showEmpty();
                                }
                            }
                            // Reached for every non-null reply except status 0, whether or not
                            // parsing succeeded.
                            activity.onDataLoaded();


                        }
                    }

                    @Override
                    public void failure(RetrofitError e) {
                        hideLoading();
                        loading = false;
                        rootLayout.setVisibility(View.GONE);
                        setRefreshing(false);
                        hideLoading();
                        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                            showEmpty();
                        }
                        refreshLayout.setEnabled(true);
                        AppConfig.urlSearch = "";
                        AppConfig.urlSearchPlay = "";
                        AlarmPrefs.setServiceStatus(activity, 0);


                    }
                });
            }
        }
    }

    /**
     * Without a saved password nothing can be decrypted, so the empty state shows at once. With
     * one, a complete folder is read directly; otherwise a new ExtractTask starts unless one is
     * still running, and its onPostExecute finishes the load.
     */
    private void loadFromCache() {
        showLoading();

        String key = (String) Prefs.get("pass", "");
        String targetPath = activity.getFilesDir() + File.separator + "abac";
        if (key.isEmpty()) {
            hideLoading();
            showEmpty();
            setRefreshing(false);
        } else {
            File targetDir = new File(targetPath);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }

            File[] files = targetDir.listFiles();
            if (files != null) {
                // a complete extraction holds exactly 11 files
                if (files.length == 11)
                {
                    loadLocalSongs();
                } else if (extractTask == null || extractTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // A partial set is deleted before extracting again, so old leftovers cannot
                    // add to the file count. While an extraction runs, its own result is awaited.
                    File[] fs = targetDir.listFiles();
                    for (File f : fs) {
                        f.delete();

                    }
                    extractTask = new ExtractTask(key, targetPath);
                    extractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else {
                hideLoading();
                showEmpty();
                setRefreshing(false);
            }
        }
    }

    /**
     * Rebuilds the list from the items array of data.json in the extracted folder, joining each
     * entry's file name to the folder path. A read or parse error stops the loop but keeps the
     * tracks built before it, so a bad entry midway leaves the earlier ones listed.
     */
    private void loadLocalSongs() {
        songs.clear();
        String targetPath = activity.getFilesDir() + File.separator + "abac";
        String jsonPath = targetPath + File.separator + "data.json";
        List<Track> mSongs = new ArrayList<>();

        try {
            String jsText = FileUtils.readFile(jsonPath);
            JSONObject rootJo = new JSONObject(jsText);
            JSONArray items = rootJo.optJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                Track t = new Track();
                t.setTitle(items.getJSONObject(i).optString("title"));
                String artist = items.getJSONObject(i).optString("artist");
                // optString yields an empty string for a missing artist, so both absent and blank
                // values get the default.
                if (artist == null || artist.equals("")) {
                    artist = "Various Artists";
                }
                t.setArtist(artist);
                t.setFileUrl(items.getJSONObject(i).optString("thumb"));
                t.setLikeCount(items.getJSONObject(i).optInt("view_count"));
                t.setTrackNumber(items.getJSONObject(i).optInt("like_count"));
                t.setFilePath(items.getJSONObject(i).optString("file"));
                t.setThumbUrl(targetPath + File.separator + items.getJSONObject(i).optString("file"));
                // Every local track is marked downloadable and favourite.
                t.setDownloadable(true);
                t.setFavorite(true);
                mSongs.add(t);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        songs.addAll(mSongs);
        adapter.notifyDataSetChanged();
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            showEmpty();
        }
        hideLoading();
        setRefreshing(false);
    }

    /**
     * Writes the raw resource through FileUtils.xorCopy with the key into abac.zip in the files
     * folder, then unzips that into storePath. An IOException stops at the failing step;
     * ExtractTask then judges success by the file count alone.
     */
    private void extractAssets(String key, String storePath) {
        String path = activity.getFilesDir() + File.separator + "abac.zip";
        File f = new File(path);
        try {
            f.createNewFile();
            FileUtils.xorCopy(activity.getResources().openRawResource(R.raw.temp), f, key);
            FileUtils.unzip(f, new File(storePath));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs extractAssets off the main thread and reports success only on the full file count;
     * onPostExecute then runs on the main thread, where the views may be touched.
     */
    class ExtractTask extends AsyncTask<Boolean, Void, Boolean> {

        String password;
        String targetDir;

        public ExtractTask(String password, String targetDir) {
            this.password = password;
            this.targetDir = targetDir;
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            extractAssets(password, targetDir);
            File targetDir = new File(this.targetDir);
            File[] files = targetDir.listFiles();
            boolean result = false;
            if (files != null) {
                if (files.length == 11) {
                    result = true;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean extracted) {
            onExtractDone(extracted);
        }

        /**
         * Loader and spinner are cleared in both outcomes, and failure shows the empty state
         * without a retry.
         */
        protected void onExtractDone(Boolean extracted) {
            if (extracted) {
                loadLocalSongs();
            } else {
                showEmpty();
            }
            hideLoading();
            setRefreshing(false);
        }
    }

    /**
     * Does nothing until refreshLayout has been set by initViews.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(refreshing);
    }

    /**
     * showLoading and showEmpty both show loadingLayout; only its loading flag tells the spinner
     * from the empty state, where a tap retries.
     */
    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    protected void showEmpty() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(false);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Redraws the rows from the current list without fetching anything.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


}
