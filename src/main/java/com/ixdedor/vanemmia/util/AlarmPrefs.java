/*
 * Keeps the player's queue position, playing flag and shuffle choice, the sleep timer's start and
 * length, the terms acceptance and the server status in one private SharedPreferences file, so
 * they survive a restart. Each getter reads with a fixed default of 0 or false, and each setter
 * writes one key with apply(), which updates the in-memory copy at once and saves to disk in the
 * background. MediaPlayService reads the index and shuffle flag and writes the index and playing
 * flag as tracks change.
 */
package com.ixdedor.vanemmia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player, sleep-timer and server state kept across restarts.
 */
public class AlarmPrefs {
    private static final String TERMS_ACCEPTED = "terms_accepted";
    private static final String PLAY_INDEX = "play_index";
    private static final String PLAYING = "playing";
    private static final String START_TIME = "start_time";
    private static final String DURATION = "duration";
    private static final String SERVICE_STATUS = "service_status";
    private static final String SHUFFLE = "shuffle";

    /**
     * Looked up by name on every call; Android hands back the same instance for a name within a
     * process, so a value set with apply() can be read right away.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("alarm_prefs", Context.MODE_PRIVATE);
    }

    public static void setTermsAccepted(Context context, boolean accepted) {
        preferences(context).edit().putBoolean(TERMS_ACCEPTED, accepted).apply();
    }

    public static boolean isTermsAccepted(Context context) {
        return preferences(context).getBoolean(TERMS_ACCEPTED, false);
    }

    /**
     * Index of the playing track in PlaybackBroadcasts.playlist.
     */
    public static int getCurrentIndex(Context context) {
        // 0 before any write, so a fresh install points at the first queue entry; nothing checks
        // the range here, and MediaPlayService.playCurrent ignores an index outside the queue.
        return preferences(context).getInt(PLAY_INDEX, 0);
    }

    public static void setCurrentIndex(Context context, int index) {
        preferences(context).edit().putInt(PLAY_INDEX, index).apply();
    }

    public static boolean isPlaying(Context context) {
        return preferences(context).getBoolean(PLAYING, false);
    }

    public static void setPlaying(Context context, boolean playing) {
        preferences(context).edit().putBoolean(PLAYING, playing).apply();
    }

    /**
     * Sleep timer start, in epoch seconds.
     */
    public static int getStartTime(Context context) {
        return preferences(context).getInt(START_TIME, 0);
    }

    public static void setStartTime(Context context, int seconds) {
        preferences(context).edit().putInt(START_TIME, seconds).apply();
    }

    /**
     * Sleep timer duration, in minutes.
     */
    public static int getDuration(Context context) {
        return preferences(context).getInt(DURATION, 0);
    }

    public static void setDuration(Context context, int minutes) {
        preferences(context).edit().putInt(DURATION, minutes).apply();
    }

    /**
     * The data endpoint's service_status; 1 means connected, and search needs it.
     */
    public static void setServiceStatus(Context context, int status) {
        preferences(context).edit().putInt(SERVICE_STATUS, status).apply();
    }

    public static int getServiceStatus(Context context) {
        return preferences(context).getInt(SERVICE_STATUS, 0);
    }

    public static void setShuffle(Context context, boolean shuffle) {
        preferences(context).edit().putBoolean(SHUFFLE, shuffle).apply();
    }

    public static boolean isShuffle(Context context) {
        return preferences(context).getBoolean(SHUFFLE, false);
    }
}
