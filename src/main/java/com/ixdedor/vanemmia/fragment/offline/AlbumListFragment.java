/*
 * Shows albums from ContentService in a grid. onCreateView inflates the layout, builds the
 * RecyclerView around an empty list shared with AlbumAdapter, then starts an AsyncTask that calls
 * ContentService.getAlbums off the main thread. When the task finishes, the results are copied
 * into that same list and the adapter is notified; if nothing came back, the host activity shows
 * an empty-list message instead. Destroying the view cancels the task, so late results are not
 * shown.
 */
package com.ixdedor.vanemmia.fragment.offline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.UI.MyMusicActivity;
import com.ixdedor.vanemmia.adapter.AlbumAdapter;
import com.ixdedor.vanemmia.componentui.SpacingItemDecoration;
import com.ixdedor.vanemmia.model.AlbumItem;
import com.ixdedor.vanemmia.service.ContentService;
import com.ixdedor.vanemmia.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends Fragment {

    /**
     * Root of the inflated layout; it is replaced on each onCreateView.
     */
    View rootView;
    /**
     * The MyMusicActivity that created this fragment's view. The task callbacks read it after the
     * load finishes.
     */
    private MyMusicActivity activity;
    /**
     * Created in setupRecycler, so it is null until onCreateView has run.
     */
    public AlbumAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter. displayItems changes it in place, so the adapter sees
     * new rows without being replaced.
     */
    private List<AlbumItem> items;
    /**
     * The most recent load, kept so onDestroyView can cancel it.
     */
    private AsyncTask<Void, Void, List<AlbumItem>> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycle_off, container, false);

        // get access to activity components
        activity = (MyMusicActivity) getActivity();

        // init recycler
        setupRecycler(rootView);

        // load album data
        loadData();

        return rootView;
    }

    protected void setupRecycler(View view) {
        items = new ArrayList<>();
        adapter = new AlbumAdapter(activity,items);

        // setup recycler
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);

        // setup layout manager
        layoutManager = new GridLayoutManager(activity, activity.screenWidth / 160);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, DimenUtil.dpToPx(activity, 2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // setup adapter
        recyclerView.setAdapter(adapter);
    }

    public void loadData() {

        loadTask = new AsyncTask<Void, Void, List<AlbumItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<AlbumItem> doInBackground(Void... params) {
                // Runs on a worker thread. The returned list is passed to onPostExecute on the
                // main thread.
                return loadItems(params);
            }

            @Override
            protected void onPostExecute(List<AlbumItem> songs) {
                // Not called once the task is cancelled, because a cancelled AsyncTask calls
                // onCancelled instead.
                displayItems(songs);
            }

            protected List<AlbumItem> loadItems(Void... unused) {
                return ContentService.getAlbums(activity);
            }

            protected void displayItems(List<AlbumItem> albums) {
                // A null result and an empty result are treated alike: the grid keeps its old rows
                // and a message is shown.
                if (albums != null && albums.size() > 0) {
                    // update visible list
                    items.clear();
                    items.addAll(albums);
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showMessage(activity.getString(R.string.empty_list));
                }

                super.onPostExecute(albums);
            }
        };

        // An AsyncTask object can run only once, which is why each loadData call builds a new one.
        loadTask.execute();
    }

    /**
     * A load still running stops with the view; a new view loads again.
     */
    @Override
    public void onDestroyView() {
        // Passing false lets a running getAlbums call finish on its thread but stops its result
        // from being delivered.
        loadTask.cancel(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
