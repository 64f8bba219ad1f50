/*
 * Saves Track objects in the song table and reads them back through the shared DatabaseHelper,
 * keyed by the UNIQUE path column. save first calls getByPath, which opens and closes the database
 * itself, and then opens the database again to update the row it found or insert a new one. Each
 * public method opens the writable database, runs its statement or query, and closes the helper
 * before it returns. fromCursor turns a row into a Track, reversing the field-to-column mapping
 * that save writes. getByPath uses it, and so do the three list queries, which select rows whose
 * favourite, isHistory or offline column equals 1.
 */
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

    /**
     * Built by the first getInstance call; later calls return it and ignore the context they are
     * given.
     */
    private static SongDao instance;
    Context context;
    /**
     * Reassigned by each openDatabase call and used only until the matching closeDatabase.
     */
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
        // The helper singleton keeps only the application context, whatever context is passed
        // here.
        helper = DatabaseHelper.getInstance(context);
    }

    private void openDatabase() {
        try {
            // Any exception is swallowed, so the field keeps its previous value, which is null
            // before the first successful open.
            database = helper.getWritableDatabase();
        } catch (Exception e) { }
    }

    private void closeDatabase() {
        // Closes the database shared with PlaylistDao through the same helper; the next
        // openDatabase reopens it.
        helper.close();
    }

//save track to database
    public void save(Track track) {
        // The track's thumb URL is stored in the path column and serves as the key: if a row
        // already holds that path it is updated, otherwise a new row is inserted.
        Track storedSong = getByPath(track.getThumbUrl());
        ContentValues values = new ContentValues();
        openDatabase();
        // Columns are filled from the track like this: title to name, fileUrl to thumb, viewCount
        // to duration, selected to favourite, thumbUrl to path, lastModified to songId,
        // playbackCount to downloadable, downloadable to offline, likeCount to play_count,
        // trackNumber to favourite_count, filePath to item_id, sortOrder to isHistory, fileName to
        // Lyric and favorite to can_add_favourite.
        if (storedSong != null) {
            values.put(DatabaseHelper.COLUMN_SONG_NAME, track.getTitle());
            values.put(DatabaseHelper.COLUMN_SONG_ARTIST, track.getArtist());
            values.put(DatabaseHelper.COLUMN_SONG_THUMB, track.getFileUrl());
            values.put(DatabaseHelper.COLUMN_SONG_DURATION, track.getViewCount());
            values.put(DatabaseHelper.COLUMN_SONG_FAVOURITE, track.isSelected() ? 1 : 0);
            values.put(DatabaseHelper.COLUMN_SONG_PATH, track.getThumbUrl());
            values.put(DatabaseHelper.COLUMN_SONG_ID, track.getLastModified());
            values.put(DatabaseHelper.COLUMN_SONG_DOWNLOADABLE, track.getPlaybackCount());
            values.put(DatabaseHelper.COLUMN_SONG_OFFLINE, track.isDownloadable() ? 1 : 0);
            values.put(DatabaseHelper.COLUMN_SONG_PLAY_COUNT, track.getLikeCount());
            values.put(DatabaseHelper.COLUMN_SONG_FAVOURITE_COUNT, track.getTrackNumber());
            values.put(DatabaseHelper.COLUMN_SONG_ITEM_ID, track.getFilePath());
            values.put(DatabaseHelper.COLUMN_SONG_IS_HISTORY, track.getSortOrder());
            values.put(DatabaseHelper.COLUMN_SONG_LYRIC, track.getFileName());
            values.put(DatabaseHelper.COLUMN_SONG_CAN_ADD_FAVOURITE, track.isFavorite() ? 1 : 0);
            // storedSong came from fromCursor, which puts the row id into fileSize, so this builds
            // a clause such as "id=7" and updates that row in place while keeping its id.
            database.update(DatabaseHelper.TABLE_SONG, values, "id=" + storedSong.getFileSize(), null);
        } else {
            // Same fifteen values as the update branch; name and path are NOT NULL, so a track
            // missing either is not stored and insert returns -1.
            values.put(DatabaseHelper.COLUMN_SONG_NAME, track.getTitle());
            values.put(DatabaseHelper.COLUMN_SONG_ARTIST, track.getArtist());
            values.put(DatabaseHelper.COLUMN_SONG_THUMB, track.getFileUrl());
            values.put(DatabaseHelper.COLUMN_SONG_DURATION, track.getViewCount());
            values.put(DatabaseHelper.COLUMN_SONG_FAVOURITE, track.isSelected() ? 1 : 0);
            values.put(DatabaseHelper.COLUMN_SONG_PATH, track.getThumbUrl());
            values.put(DatabaseHelper.COLUMN_SONG_ID, track.getLastModified());
            values.put(DatabaseHelper.COLUMN_SONG_DOWNLOADABLE, track.getPlaybackCount());
            values.put(DatabaseHelper.COLUMN_SONG_OFFLINE, track.isDownloadable() ? 1 : 0);
            values.put(DatabaseHelper.COLUMN_SONG_PLAY_COUNT, track.getLikeCount());
            values.put(DatabaseHelper.COLUMN_SONG_FAVOURITE_COUNT, track.getTrackNumber());
            values.put(DatabaseHelper.COLUMN_SONG_ITEM_ID, track.getFilePath());
            values.put(DatabaseHelper.COLUMN_SONG_IS_HISTORY, track.getSortOrder());
            values.put(DatabaseHelper.COLUMN_SONG_LYRIC, track.getFileName());
            values.put(DatabaseHelper.COLUMN_SONG_CAN_ADD_FAVOURITE, track.isFavorite() ? 1 : 0);
            database.insert(DatabaseHelper.TABLE_SONG, null, values);
        }
        closeDatabase();
    }

    //delete track from database
    public void deleteByPath(String path) {
        // Removes every row with that path; because path is UNIQUE this is at most one row.
        openDatabase();
        String formatted = SqlQuoter.quote(path);
        // The literal table and column here must match TABLE_SONG and COLUMN_SONG_PATH.
        database.execSQL("DELETE FROM table_song WHERE path = " + formatted);
        closeDatabase();
    }

    //get track from database

    public Track getByPath(String path) {
        // Returns null when no row matches; only the first row is read, and path is UNIQUE, so
        // there is at most one.
        openDatabase();
        String formatted = SqlQuoter.quote(path);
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
        track.setFileSize(  (long)cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_ID)));
        track.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_NAME)));
        track.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_ARTIST)));
        track.setFileUrl( cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_THUMB)));
        track.setViewCount( cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_DURATION)));
        // favourite becomes selected and can_add_favourite becomes favorite, the reverse of save,
        // so a save followed by a read leaves both flags as they were.
        track.setSelected(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_FAVOURITE)) == 1);
        track.setThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_PATH)));
        // songId is read with getLong because save writes the track's lastModified value into it.
        track.setLastModified(cursor.getLong(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_ID)));
        track.setPlaybackCount(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_DOWNLOADABLE)));
        track.setLikeCount(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_PLAY_COUNT)));
        track.setTrackNumber(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_FAVOURITE_COUNT)));
        track.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_ITEM_ID)));
        track.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_IS_HISTORY)));
        track.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_LYRIC)));
        track.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_CAN_ADD_FAVOURITE)) == 1);
        // offline becomes downloadable; getOfflineSongs filters on this same column.
        track.setDownloadable(cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_SONG_OFFLINE)) == 1);
        return track;
    }

    //get favourite
    public List<Track> getFavourites() {
        List<Track> tracks = new ArrayList<>();
        openDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        // Matches rows saved while isSelected was true; there is no ORDER BY, so the list comes in
        // whatever order SQLite returns.
        stringBuilder.append("SELECT * FROM ").append(DatabaseHelper.TABLE_SONG).append(" WHERE ").append(DatabaseHelper.COLUMN_SONG_FAVOURITE).append(" = ").append("1");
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
            // Closes the helper even when the query throws.
            closeDatabase();
        }
        return tracks;
    }

    //get history
    public List<Track> getHistory() {
        List<Track> tracks = new ArrayList<>();
        openDatabase();
        StringBuilder stringBuilder = new StringBuilder();
        // isHistory holds the track's sortOrder, so only tracks saved with a sortOrder of exactly
        // 1 are listed. With AUTOINCREMENT ids, DESC puts the most recently inserted rows first;
        // an update keeps the old id, so saving a track again does not move it up the list.
        stringBuilder.append("SELECT * FROM ").append(DatabaseHelper.TABLE_SONG).append(" WHERE ").append(DatabaseHelper.COLUMN_SONG_IS_HISTORY).append(" = ").append("1")
                .append(" ORDER BY ").append(DatabaseHelper.COLUMN_ID).append(" DESC ");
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
        // offline holds the track's downloadable flag as 1 or 0, written by save.
        stringBuilder.append("SELECT * FROM ").append(DatabaseHelper.TABLE_SONG).append(" WHERE ").append(DatabaseHelper.COLUMN_SONG_OFFLINE)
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
            // Closes the helper even when the query throws.
            closeDatabase();
        }
        return trackList;
    }
}
