package com.ixdedor.vanemmia.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.ixdedor.vanemmia.model.AlbumItem;
import com.ixdedor.vanemmia.model.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the device's music from MediaStore, and says whether the notification's big view is set.
 */
public class ContentService {

    /** True from Jelly Bean (API 16), where Notification.bigContentView exists. */
    public static boolean supportsBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The device's songs sorted by title. Each is offline (downloadable) and its thumbUrl is its
     * file path. Empty without storage permission or when the query gives nothing.
     */
    public static List<Track> getTracks(Context context) {
        List<Track> tracks = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return tracks;
        }
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED
        };
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor == null) {
            return tracks;
        }
        try {
            while (cursor.moveToNext()) {
                Track track = new Track();
                track.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                track.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                track.setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                track.setFilePath(path);
                track.setThumbUrl(path);
                track.setFileSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                track.setLastModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)));
                track.setDownloadable(true);
                tracks.add(track);
            }
        } finally {
            cursor.close();
        }
        return tracks;
    }

    /**
     * The device's songs grouped by artist, sorted by artist: title and artist are the artist,
     * count is the number of songs and timestamp the newest lastModified.
     */
    public static List<AlbumItem> getAlbums(Context context) {
        Map<String, AlbumItem> byArtist = new TreeMap<>();
        for (Track track : getTracks(context)) {
            String artist = track.getArtist() != null ? track.getArtist() : "";
            AlbumItem album = byArtist.get(artist);
            if (album == null) {
                album = new AlbumItem();
                album.setTitle(artist);
                album.setArtist(artist);
                byArtist.put(artist, album);
            }
            album.setCount(album.getCount() + 1);
            album.setTimestamp(Math.max(album.getTimestamp(), track.getLastModified()));
        }
        return new ArrayList<>(byArtist.values());
    }
}
