/*
 * Stores playlist rows and reads them back through the shared DatabaseHelper. insert, deleteByData
 * and getByData each open the writable database, run one statement or query, and close the helper
 * before they return, so no connection stays open between calls. Lookups and deletes match on the
 * data column, with the value passed through SqlQuoter and joined into the SQL text. A row read
 * back becomes a DownloadInfo, with its columns placed into fields as fromCursor sets out.
 */
package com.ixdedor.vanemmia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdedor.vanemmia.model.DownloadInfo;
import com.ixdedor.vanemmia.util.SqlQuoter;

public class PlaylistDao {

    /**
     * Built by the first getInstance call; later calls return it and ignore the context they are
     * given.
     */
    private static PlaylistDao instance;
    Context context;
    /**
     * Each method reassigns this in openDatabase and uses it only until its own closeDatabase
     * call.
     */
    public SQLiteDatabase database;
    DatabaseHelper helper;

    public static PlaylistDao getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistDao(context);
        }
        return instance;
    }

    private PlaylistDao(Context context) {
        // The context is kept as passed, but the helper comes from DatabaseHelper.getInstance,
        // which keeps only the application context.
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
    }

    private void openDatabase() {
        // Any exception is swallowed, so the field keeps whatever it held before, which is null
        // until the first open succeeds.
        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) {  }
    }

    private void closeDatabase() {
        // Closes the database owned by the shared helper, the same one SongDao uses; the next
        // openDatabase call opens it again.
        helper.close();
    }

    //insert playlist to db
    public void insert(String summary, String artist, String name, String thumb, int downloadable, String itemId, int playCount) {
        // Nothing checks for an existing row, so two calls with the same summary add two rows; the
        // id or -1 that insert returns is not used.
        ContentValues values = new ContentValues();
        openDatabase();
        values.put(DatabaseHelper.COLUMN_PLAYLIST_DATA, summary);
        values.put(DatabaseHelper.COLUMN_PLAYLIST_AUTHOR, artist);
        values.put(DatabaseHelper.COLUMN_PLAYLIST_NAME, name);
        values.put(DatabaseHelper.COLUMN_PLAYLIST_THUMB, thumb);
        values.put(DatabaseHelper.COLUMN_PLAYLIST_DOWNLOADABLE, downloadable);
        values.put(DatabaseHelper.COLUMN_PLAYLIST_ITEM_ID, itemId);
        values.put(DatabaseHelper.COLUMN_PLAYLIST_PLAY_COUNT, playCount);
        database.insert(DatabaseHelper.TABLE_PLAYLIST, null, values);
        closeDatabase();
    }

    //delete playlist from db
    public void deleteByData(String summary) {
        openDatabase();
        // The quoted value is joined into the SQL, so the WHERE clause matches data exactly and
        // removes every matching row.
        String formatted = SqlQuoter.quote(summary);
        // The table and column are written out here by hand, so they must match TABLE_PLAYLIST and
        // COLUMN_PLAYLIST_DATA in DatabaseHelper.
        database.execSQL("DELETE FROM table_playlist WHERE data = " + formatted);
        closeDatabase();
    }

   // get playlist from db
    public DownloadInfo getByData(String summary) {
        // When no row matches, the method returns this empty DownloadInfo and not null.
        DownloadInfo downloadInfo = new DownloadInfo();
        openDatabase();
        // Builds SELECT * FROM table_playlist WHERE data = followed by the quoted summary.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT *").append(" FROM ").append(DatabaseHelper.TABLE_PLAYLIST).append(" WHERE ").append(DatabaseHelper.COLUMN_PLAYLIST_DATA).append(" = ");
        stringBuilder.append(SqlQuoter.quote(summary));
        try {
            Cursor cursor = database.rawQuery(stringBuilder.toString(), null);
            if (cursor.moveToFirst()) {
                // Each matching row is read, but each one overwrites the one before, so with two
                // rows sharing a data value the result comes from the second row the cursor
                // returns.
                while (!cursor.isAfterLast()) {
                  downloadInfo  = fromCursor(cursor);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        finally {
            // Runs even when rawQuery throws, so the helper is still closed.
            closeDatabase();
        }
        return downloadInfo;
    }

    //read playlist from cursor
    private  DownloadInfo fromCursor(Cursor cursor) {
        // Columns map to fields as follows: data to artist, author to imageUrl, name to id, thumb
        // to url, downloadable to status, item_id to title and play_count to sizeBytes. insert
        // takes its parameters in the same column order, so after insert the summary comes back in
        // artist, the artist in imageUrl, and so on.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.artist = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PLAYLIST_DATA));
        downloadInfo.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PLAYLIST_AUTHOR));
        downloadInfo.id = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PLAYLIST_NAME));
        downloadInfo.url = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PLAYLIST_THUMB));
        downloadInfo.status = cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PLAYLIST_DOWNLOADABLE));
        downloadInfo.title = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PLAYLIST_ITEM_ID));
        downloadInfo.sizeBytes = cursor.getInt(cursor.getColumnIndexOrThrow(DatabaseHelper.COLUMN_PLAYLIST_PLAY_COUNT));
        return  downloadInfo;
    }

}
