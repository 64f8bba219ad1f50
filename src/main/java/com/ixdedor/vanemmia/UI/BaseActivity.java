package com.ixdedor.vanemmia.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.adapter.SongAdapter;
import com.ixdedor.vanemmia.listener.ItemRemovedListener;
import com.ixdedor.vanemmia.listener.TrackClickListener;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.service.MediaPlayService;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;
import com.ixdedor.vanemmia.util.ToastHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import loveplayer.ads.manager.AdManager;

/**
 * Base of the screens with the player panel. Each such screen's layout root is a
 * SlidingUpPanelLayout (sliding_layout) whose panel shows the playing track, previous, play/pause,
 * next, a seek bar and the queue (PlaybackBroadcasts.playlist). The buttons send PlaybackBroadcasts'
 * actions to MediaPlayService, and the panel follows the player's UPDATE_UI and BROADCAST_BUFFER.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String ACTION_UPDATE_UI = "com.ixdedor.vanemmia.service.UPDATE_UI";
    private static final String ACTION_BUFFER = "com.ixdedor.vanemmia.service.BROADCAST_BUFFER";

    /**
     * Screen width in pixels, set in onCreate before the subclasses build their lists.
     */
    public int screenWidth;
    /**
     * The player panel.
     */
    protected SlidingUpPanelLayout slidingPanel;
    /**
     * The queue list of the panel, over PlaybackBroadcasts.playlist.
     */
    public SongAdapter adapter;

    private TextView titleView, artistView;
    private Button previousButton, playButton, nextButton;
    private SeekBar seekBar;

    /**
     * Refreshes the panel when the player reports a change; the buffer report moves the seek
     * bar's secondary progress.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_BUFFER.equals(intent.getAction())) {
                seekBar.setSecondaryProgress(intent.getIntExtra("buffering", 0));
            } else {
                updateMiniPlayer();
                refreshViews();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        startService(new Intent(this, MediaPlayService.class));
    }

    /**
     * Sets up the screen's views; the base part is the player panel.
     */
    protected void initViews() {
        initPlayerPanel();
    }

    /**
     * Finds the panel's views and wires them; safe to call again. onResume fills the panel, once
     * the subclasses have built their own lists.
     */
    protected void initPlayerPanel() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        titleView = (TextView) findViewById(R.id.panel_title);
        artistView = (TextView) findViewById(R.id.panel_artist);
        previousButton = (Button) findViewById(R.id.panel_previous);
        playButton = (Button) findViewById(R.id.panel_play);
        nextButton = (Button) findViewById(R.id.panel_next);
        seekBar = (SeekBar) findViewById(R.id.panel_seek);

        if (adapter == null) {
            adapter = new SongAdapter(this, PlaybackBroadcasts.playlist, new ItemRemovedListener() {
                @Override
                public void onItemRemoved(int position) {
                    refreshData();
                }
            }, new TrackClickListener() {
                @Override
                public void onTrackClick(Track track) {
                    playTrack(track);
                }
            });
        }
        RecyclerView queueView = (RecyclerView) findViewById(R.id.panel_queue);
        queueView.setLayoutManager(new LinearLayoutManager(this));
        queueView.setAdapter(adapter);

        initListeners();
    }

    /**
     * Panel buttons and seek bar send their actions to the player.
     */
    protected void initListeners() {
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackBroadcasts.sendPrevious(BaseActivity.this);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackBroadcasts.sendPlayPause(BaseActivity.this, !AlarmPrefs.isPlaying(BaseActivity.this));
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackBroadcasts.sendNext(BaseActivity.this);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    PlaybackBroadcasts.sendSeek(BaseActivity.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Shows the current queue in the panel.
     */
    protected void initData() {
        refreshData();
    }

    /**
     * Hands on to the ads manager.
     */
    protected void initAds() {
        AdManager.getInstance(this).refresh();
    }

    /**
     * Uses the layout's toolbar as the action bar, unless the screen has set one already.
     */
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Brings the hidden panel up, collapsed, once the queue holds a track.
     */
    protected void showMiniPlayer() {
        if (!PlaybackBroadcasts.playlist.isEmpty()
                && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Shows the title and artist of the track at the current index, and Play or Pause.
     */
    protected void updateMiniPlayer() {
        int index = AlarmPrefs.getCurrentIndex(this);
        if (index >= 0 && index < PlaybackBroadcasts.playlist.size()) {
            Track track = PlaybackBroadcasts.playlist.get(index);
            titleView.setText(track.getTitle());
            artistView.setText(track.getArtist());
        }
        playButton.setText(AlarmPrefs.isPlaying(this) ? R.string.panel_pause : R.string.panel_play);
    }

    /**
     * The queue changed: brings a hidden panel up once the queue holds a track, redraws the queue
     * list, the mini player and the screen.
     */
    public void refreshData() {
        showMiniPlayer();
        adapter.notifyDataSetChanged();
        updateMiniPlayer();
        refreshViews();
    }

    /**
     * Hook for the screens, called when the queue or the playing track changes.
     */
    protected void refreshViews() {
    }

    /**
     * Queues the track (when it is not queued yet, matched by thumbUrl) and has the player start
     * the queue at it.
     */
    public void playTrack(Track track) {
        int index = -1;
        for (int i = 0; i < PlaybackBroadcasts.playlist.size(); i++) {
            if (track.getThumbUrl().equals(PlaybackBroadcasts.playlist.get(i).getThumbUrl())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            PlaybackBroadcasts.playlist.add(track);
            index = PlaybackBroadcasts.playlist.size() - 1;
        }
        AlarmPrefs.setCurrentIndex(this, index);
        PlaybackBroadcasts.sendBroadcastAction(this);
        refreshData();
    }

    public void showMessage(String msg) {
        ToastHelper.getInstance(this).show(msg);
    }

    /**
     * While shown, the panel follows the player. A screen that finished before setting its layout
     * (MainActivity before the terms are accepted) has no panel.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (slidingPanel != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATE_UI);
            filter.addAction(ACTION_BUFFER);
            registerReceiver(playerReceiver, filter);
            // The queue may have changed on another screen.
            refreshData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (slidingPanel != null) {
            unregisterReceiver(playerReceiver);
        }
    }
}
