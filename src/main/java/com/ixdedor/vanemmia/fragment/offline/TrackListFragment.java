/*
 * Lists tracks from ContentService.getTracks in a grid, following the same flow as the album list.
 * onCreateView builds the RecyclerView around a list shared with SongAdapter and starts an
 * AsyncTask; its result is copied into that list on the main thread. SongAdapter gets two
 * callbacks into MyMusicActivity: one refreshes the activity's data and both adapters after a
 * removal, and one plays a clicked track. onDestroyView cancels the pending load, and
 * refreshAdapter lets outside code redraw the rows.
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
import com.ixdedor.vanemmia.adapter.SongAdapter;
import com.ixdedor.vanemmia.componentui.SpacingItemDecoration;
import com.ixdedor.vanemmia.listener.ItemRemovedListener;
import com.ixdedor.vanemmia.listener.TrackClickListener;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.service.ContentService;
import com.ixdedor.vanemmia.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public class TrackListFragment extends Fragment {

    View rootView;
    /**
     * The activity that created this fragment's view, which its rows call back.
     */
    private MyMusicActivity activity;
    /**
     * Public so that other code can reach it. It stays null until onCreateView has run.
     */
    public SongAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Shared with SongAdapter and refilled in place by displayItems.
     */
    private List<Track> items;
    private AsyncTask<Void, Void, List<Track>> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycle_off, container, false);

        // get access to activity components
        activity = (MyMusicActivity) getActivity();

        // init recycler
        setupRecycler(rootView);

        // load track data
        loadData();

        return rootView;
    }

    protected void setupRecycler(View view) {
        items = new ArrayList<>();
        adapter = new SongAdapter(activity,items, new ItemRemovedListener() {
            @Override
            public void onItemRemoved(int position) {
                activity.refreshData();
                adapter.notifyDataSetChanged();
                activity.adapter.notifyDataSetChanged();
            }
        }, new TrackClickListener() {
            @Override
            public void onTrackClick(Track track) {
                // Playback is handed to the host activity.
                activity.playTrack(track);
            }
        });

        // setup recycler
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // setup layout manager
        layoutManager = new GridLayoutManager(activity, activity.screenWidth / 320);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, DimenUtil.dpToPx(activity, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // setup adapter
        recyclerView.setAdapter(adapter);
    }

    public void loadData() {

        loadTask = new AsyncTask<Void, Void, List<Track>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Track> doInBackground(Void... params) {
                // Runs on a worker thread. The list goes to onPostExecute on the main thread.
                return loadItems(params);
            }

            @Override
            protected void onPostExecute(List<Track> songs) {
                // Skipped after cancel, since a cancelled AsyncTask calls onCancelled instead.
                displayItems(songs);
            }

            protected List<Track> loadItems(Void... unused) {
                return ContentService.getTracks(activity);
            }

            protected void displayItems(List<Track> trackList) {
                // A null or empty list leaves the current rows untouched and only shows the
                // empty-list message.
                if (trackList != null && trackList.size() > 0) {
                    // update visible list
                    items.clear();
                    items.addAll(trackList);
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showMessage(activity.getString(R.string.empty_list));
                }

                super.onPostExecute(trackList);
            }
        };

        // A task instance runs only once, so each loadData call creates a new AsyncTask.
        loadTask.execute();
    }

    /**
     * A load still running stops with the view; a new view loads again.
     */
    @Override
    public void onDestroyView() {
        // With false, the running getTracks call is not interrupted, but its result is no longer
        // delivered.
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

    public void refreshAdapter() {
        // adapter is set only in onCreateView, so a call made before the view exists does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
