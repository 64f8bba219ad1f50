package com.ixdedor.vanemmia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.util.SqlQuoter;

import java.util.ArrayList;
import java.util.List;

public class SongDao {

    private static SongDao instance;
    Context context;
    public SQLiteDatabase database;
    DatabaseHelper helper;

    public static SongDao getInstance(Context context) {
        if (instance == null) {
            instance = new SongDao(context);
        }
        return instance;
    }

    private SongDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
    }

    private void openDatabase() {
        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) { }
    }

    private void closeDatabase() {
        helper.close();
    }

//save track to database
    public void save(Track track) {
        // This lookup has to run before openDatabase, because getByPath closes the helper on its
        // way out and would close the handle this method uses. The thumb URL is the key because it
        // is stored in the UNIQUE path column, so inserting a second row with the same URL would
        // fail.
        Track convertSong = getByPath(track.getThumbUrl());
        ContentValues values = new ContentValues();
        openDatabase();
        if (convertSong != null) {
            values.put(DatabaseHelper.COLUMN_1_1, track.getTitle());
            values.put(DatabaseHelper.COLUMN_1_2, track.getArtist());
            values.put(DatabaseHelper.COLUMN_1_3, track.getFileUrl());
            values.put(DatabaseHelper.COLUMN_1_9, track.getViewCount());
            values.put(DatabaseHelper.COLUMN_1_4, track.isSelected() ? 1 : 0);
            values.put(DatabaseHelper.COLUMN_1_5, track.getThumbUrl());
            values.put(DatabaseHelper.COLUMN_1_6, track.getLastModified());
            values.put(DatabaseHelper.COLUMN_1_7, track.getPlaybackCount());
            values.put(DatabaseHelper.COLUMN_1_8, track.isDownloadable() ? 1 : 0);
            values.put(DatabaseHelper.COLUMN_1_10, track.getLikeCount());
            values.put(DatabaseHelper.COLUMN_1_11, track.getTrackNumber());
            values.put(DatabaseHelper.COLUMN_1_12, track.getFilePath());
            values.put(DatabaseHelper.COLUMN_1_13, track.getSortOrder());
            values.put(DatabaseHelper.COLUMN_1_14, track.getFileName());
            values.put(DatabaseHelper.COLUMN_1_15, track.isFavorite() ? 1 : 0);
            // fromCursor puts the row id into fileSize, so this update targets the row found
            // above.
            database.update(DatabaseHelper.TABLE_1, values, "id=" + convertSong.getFileSize(), null);
        } else {
            // name and path are NOT NULL in the schema. A track with no title or no thumb URL is
            // therefore not inserted, and insert returns -1.
            values.put(DatabaseHelper.COLUMN_1_1, track.getTitle());
            values.put(DatabaseHelper.COLUMN_1_2, track.getArtist());
            values.put(DatabaseHelper.COLUMN_1_3, track.getFileUrl());
            values.put(DatabaseHelper.COLUMN_1_9, track.getViewCount());
            values.put(DatabaseHelper.COLUMN_1_4, track.isSelected() ? 1 : 0);
            values.put(DatabaseHelper.COLUMN_1_5, track.getThumbUrl());
            values.put(DatabaseHelper.COLUMN_1_6, track.getLastModified());
            values.put(DatabaseHelper.COLUMN_1_7, track.getPlaybackCount());
            values.put(DatabaseHelper.COLUMN_1_8, track.isDownloadable() ? 1 : 0);
            values.put(DatabaseHelper.COLUMN_1_10, track.getLikeCount());
            values.put(DatabaseHelper.COLUMN_1_11, track.getTrackNumber());
            values.put(DatabaseHelper.COLUMN_1_12, track.getFilePath());
            values.put(DatabaseHelper.COLUMN_1_13, track.getSortOrder());
            values.put(DatabaseHelper.COLUMN_1_14, track.getFileName());
            values.put(DatabaseHelper.COLUMN_1_15, track.isFavorite() ? 1 : 0);
            database.insert(DatabaseHelper.TABLE_1, null, values);
        }
        closeDatabase();
    }

    //delete track from database
    public void deleteByPath(String path) {
        openDatabase();
        String formatted = SqlQuoter.quote(path);
        // The literal table and column here must match TABLE_1 and COLUMN_1_5.
        database.execSQL("DELETE FROM table_song WHERE path = " + formatted);
        closeDatabase();
    }

    //get track from database

    public Track getByPath(String path) {
        openDatabase();
        String formatted = SqlQuoter.quote(path);
        // path is UNIQUE, so at most one row matches. The method returns null when there is none.
        Cursor cursor = database.rawQuery("SELECT * FROM table_song WHERE path = " + formatted, null);
        Track track = null;
        if (cursor.moveToFirst()) {
            track = fromCursor(cursor);
         }
        cursor.close();
        closeDatabase();
         return track;
    }

    //extract track from cursor
    private  Track fromCursor(Cursor cursor) {
        // id is read with getInt and then widened, so only values within int range come back
        // intact; songId, a timestamp, is read whole. Each flag is true only when the stored
        // value is exactly 1.
        Track track = new Track();
        track.setFileSize(  (long)cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1)));
        track.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_1)));
        track.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_2)));
        track.setFileUrl( cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_3)));
        track.setViewCount( cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_9)));
        track.setSelected(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_4)) == 1);
        track.setThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_5)));
        track.setLastModified(cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_6)));
        track.setPlaybackCount(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_7)));
        track.setLikeCount(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_10)));
        track.setTrackNumber(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_11)));
        track.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_12)));
        track.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_13)));
        track.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_14)));
        track.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_15)) == 1);
        track.setDownloadable(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_1_8)) == 1);
        return track;
    }

    //get favourite
    public List<Track> getFavourites() {
        List<Track> tracks = new ArrayList<>();
        openDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        // The favourite column holds isSelected(), so this returns the tracks that were saved with
        // selected set.
        stringBuilder.append("SELECT * FROM ").append(DatabaseHelper.TABLE_1).append(" WHERE ").append(DatabaseHelper.COLUMN_1_4).append(" = ").append("1");
        try {
            Cursor cursor = database.rawQuery(stringBuilder.toString(), null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    tracks.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } finally {
            closeDatabase();
        }
        return tracks;
    }

    //get history
    public List<Track> getHistory() {
        List<Track> tracks = new ArrayList<>();
        openDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        // The isHistory column holds getSortOrder(). Rows whose value is 1 are returned, newest id
        // first.
        stringBuilder.append("SELECT * FROM ").append(DatabaseHelper.TABLE_1).append(" WHERE ").append(DatabaseHelper.COLUMN_1_13).append(" = ").append("1")
                .append(" ORDER BY ").append(DatabaseHelper.COLUMN_1).append(" DESC ");
        try {
            Cursor cursor = database.rawQuery(stringBuilder.toString(), null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    tracks.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
         finally {
            closeDatabase();
        }
        return tracks;
    }

    //get offline audio song
    public   List<Track> getOfflineSongs() {
        List<Track> trackList = new ArrayList<>();
        openDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        // The offline column holds isDownloadable(). getPlaybackCount() is stored in the
        // downloadable column instead.
        stringBuilder.append("SELECT * FROM ").append(DatabaseHelper.TABLE_1).append(" WHERE ").append(DatabaseHelper.COLUMN_1_8)
                .append(" = ").append("1");
        try {
            Cursor cursor = database.rawQuery(stringBuilder.toString(), null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    trackList.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } finally {
            closeDatabase();
        }
        return trackList;
    }
}
