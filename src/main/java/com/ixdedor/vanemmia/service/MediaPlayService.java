package com.ixdedor.vanemmia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.util.AlarmPrefs;
import com.ixdedor.vanemmia.util.PlaybackBroadcasts;
import com.ixdedor.vanemmia.util.RandomUtil;

/**
 * Plays PlaybackBroadcasts.playlist at the stored index and answers the player broadcasts
 * (play, pause, next, previous, delete, a new queue and seek).
 */
public class MediaPlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    static final String PREFIX = "com.ixdedor.vanemmia.service.";

    MediaPlayer player;
    /** The track last handed to the player; null before the first play and after delete. */
    Track current;
    /** True once the player has prepared current, so it may start, pause and seek. */
    boolean prepared;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleAction(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(PREFIX + "NOTIFY_PLAY");
        filter.addAction(PREFIX + "NOTIFY_PAUSE");
        filter.addAction(PREFIX + "NOTIFY_NEXT");
        filter.addAction(PREFIX + "NOTIFY_PREVIOUS");
        filter.addAction(PREFIX + "NOTIFY_DELETE");
        filter.addAction(PREFIX + "BROADCAST_ACTION");
        filter.addAction(PREFIX + "BROADCAST_SEEKBAR");
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        player.release();
        AlarmPrefs.setPlaying(this, false);
        super.onDestroy();
    }

    void handleAction(Intent intent) {
        String action = intent.getAction();
        if ((PREFIX + "NOTIFY_PLAY").equals(action)) {
            play();
        } else if ((PREFIX + "NOTIFY_PAUSE").equals(action)) {
            pause();
        } else if ((PREFIX + "NOTIFY_NEXT").equals(action)) {
            AlarmPrefs.setCurrentIndex(this, nextIndex(true));
            playCurrent();
        } else if ((PREFIX + "NOTIFY_PREVIOUS").equals(action)) {
            AlarmPrefs.setCurrentIndex(this, previousIndex());
            playCurrent();
        } else if ((PREFIX + "NOTIFY_DELETE").equals(action)) {
            stop();
        } else if ((PREFIX + "BROADCAST_ACTION").equals(action)) {
            playCurrent();
        } else if ((PREFIX + "BROADCAST_SEEKBAR").equals(action)) {
            if (prepared) {
                int percent = intent.getIntExtra("AUDIO_SEEK_POS", 0);
                player.seekTo(player.getDuration() * percent / 100);
            }
        }
    }

    /**
     * Starts the track at the stored index from its beginning. An index outside the queue does
     * nothing.
     */
    void playCurrent() {
        int index = AlarmPrefs.getCurrentIndex(this);
        if (index < 0 || index >= PlaybackBroadcasts.playlist.size()) {
            return;
        }
        current = PlaybackBroadcasts.playlist.get(index);
        prepared = false;
        player.reset();
        try {
            player.setDataSource(current.getThumbUrl());
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            failed();
        }
    }

    /** Resumes a paused player, or starts the current track when nothing is prepared. */
    void play() {
        if (!prepared) {
            playCurrent();
            return;
        }
        if (!player.isPlaying()) {
            player.start();
        }
        AlarmPrefs.setPlaying(this, true);
        PlaybackBroadcasts.showNotification(this, null);
        PlaybackBroadcasts.sendLyricUpdate(this, false, null);
    }

    /** Pauses playback. The sleep timer's alarm comes here too. */
    void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        AlarmPrefs.setPlaying(this, false);
        if (current != null) {
            PlaybackBroadcasts.showNotification(this, null);
        }
        PlaybackBroadcasts.sendLyricUpdate(this, false, null);
    }

    /** Stops playback and removes the notification. */
    void stop() {
        player.reset();
        prepared = false;
        current = null;
        AlarmPrefs.setPlaying(this, false);
        stopForeground(true);
        PlaybackBroadcasts.sendLyricUpdate(this, false, null);
    }

    private void failed() {
        prepared = false;
        AlarmPrefs.setPlaying(this, false);
        PlaybackBroadcasts.sendLyricUpdate(this, false, null);
    }

    /**
     * The index after the stored one, or -1 when playback should stop. At a track's end
     * (fromUser false) repeat one keeps the index and the end of the queue wraps to 0 only with
     * repeat all. Shuffle draws a random other index. A user's next always wraps.
     */
    int nextIndex(boolean fromUser) {
        int index = AlarmPrefs.getCurrentIndex(this);
        int size = PlaybackBroadcasts.playlist.size();
        if (!fromUser && PlaybackBroadcasts.repeatMode == 2) {
            return index;
        }
        if (AlarmPrefs.isShuffle(this) && size > 1) {
            int drawn = RandomUtil.randomInt(0, size - 1);
            return drawn >= index ? drawn + 1 : drawn;
        }
        if (index + 1 < size) {
            return index + 1;
        }
        return fromUser || PlaybackBroadcasts.repeatMode == 1 ? 0 : -1;
    }

    /** The index before the stored one; at 0 it goes to the last. */
    int previousIndex() {
        int index = AlarmPrefs.getCurrentIndex(this);
        return index > 0 ? index - 1 : PlaybackBroadcasts.playlist.size() - 1;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        AlarmPrefs.setPlaying(this, true);
        PlaybackBroadcasts.showNotification(this, null);
        PlaybackBroadcasts.sendLyricUpdate(this, true, null);
        PlaybackBroadcasts.submitPlayCount(this, current);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int next = nextIndex(false);
        if (next < 0) {
            AlarmPrefs.setPlaying(this, false);
            PlaybackBroadcasts.showNotification(this, null);
            PlaybackBroadcasts.sendLyricUpdate(this, false, null);
            return;
        }
        AlarmPrefs.setCurrentIndex(this, next);
        playCurrent();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        failed();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        PlaybackBroadcasts.playbackState = percent;
        PlaybackBroadcasts.sendBuffering(this, percent);
    }
}
