/*
 * Defines the SQLite schema for three tables (songs, unique history names and playlists) and opens
 * the song.db file through one shared helper. SQLiteOpenHelper calls onCreate when the file is
 * first created and onUpgrade when the stored version is below DATABASE_VERSION. The upgrade drops
 * all three tables and builds them again, so every stored row is lost when the version rises. The
 * DAOs in this package build their SQL and ContentValues from the package-private table and column
 * constants declared here.
 */
package com.ixdedor.vanemmia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Raising this number makes the next open run onUpgrade, which empties every table.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Set once by getInstance and then reused; it holds only the application context.
     */
    private static DatabaseHelper instance;

    /**
     * The file is not opened here; SQLiteOpenHelper opens or creates it on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only for a new database file, creating the three tables in order.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_SONG);
        database.execSQL(CREATE_TABLE_HISTORY);
        database.execSQL(CREATE_TABLE_PLAYLIST);
    }

    /**
     * oldVersion and newVersion are not read, so an upgrade from any older version does the same
     * drop and rebuild.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS table_song");
        database.execSQL("DROP TABLE IF EXISTS table_history");
        database.execSQL("DROP TABLE IF EXISTS table_playlist");
        onCreate(database);
    }

    /**
     * Synchronized so that threads calling at the same time share one helper; the application
     * context is kept so the singleton does not hold an Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (DatabaseHelper.instance == null) {
            DatabaseHelper.instance =  new DatabaseHelper(context.getApplicationContext());
        }
        return DatabaseHelper.instance;
    }

    final static String DATABASE_NAME = "song.db";
    final static String COLUMN_ID = "id";
    /**
     * These column names must stay in step with the COLUMN_SONG_* constants that the DAOs use for
     * reads and writes. path is UNIQUE and serves as SongDao's lookup key.
     */
    final static String CREATE_TABLE_SONG = "create table " + "table_song" + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "name text NOT NULL, " +
            "artist text, " + "thumb text , " +
            "favourite INTEGER , " + "path text NOT NULL UNIQUE, " + "songId INTEGER , " +
            "offline INTEGER , " + "downloadable INTEGER , " + "play_count INTEGER , " + "favourite_count INTEGER , " +
            "isHistory INTEGER , " + "can_add_favourite INTEGER , " + "item_id text , " + "Lyric text , " + "duration INTEGER " + ");";
    /**
     * The same literal appears in CREATE_TABLE_SONG and in SongDao's hand-written SQL, so a rename
     * has to change all of them together.
     */
    final static String TABLE_SONG = "table_song";

    final static String COLUMN_SONG_NAME = "name";
    final static String COLUMN_SONG_ARTIST = "artist";
    final static String COLUMN_SONG_THUMB = "thumb";
    final static String COLUMN_SONG_FAVOURITE = "favourite";
    final static String COLUMN_SONG_PATH = "path";
    final static String COLUMN_SONG_ID = "songId";
    final static String COLUMN_SONG_DOWNLOADABLE = "downloadable";
    final static String COLUMN_SONG_OFFLINE = "offline";
    final static String COLUMN_SONG_DURATION = "duration";
    final static String COLUMN_SONG_PLAY_COUNT = "play_count";
    final static String COLUMN_SONG_FAVOURITE_COUNT = "favourite_count";
    final static String COLUMN_SONG_ITEM_ID = "item_id";
    final static String COLUMN_SONG_IS_HISTORY = "isHistory";
    final static String COLUMN_SONG_LYRIC = "Lyric";
    final static String COLUMN_SONG_CAN_ADD_FAVOURITE = "can_add_favourite";

    /**
     * name is UNIQUE, so inserting a name that is already stored fails the constraint.
     */
    final static String CREATE_TABLE_HISTORY= "create table " + "table_history" + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "name text NOT NULL UNIQUE" + ");";
    final static String TABLE_HISTORY = "table_history";

    /**
     * data is the only NOT NULL playlist column, and PlaylistDao looks rows up and deletes them by
     * it, but it has no UNIQUE constraint, so several rows can share one data value.
     */
    final static String CREATE_TABLE_PLAYLIST = "create table " + "table_playlist" + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "data text NOT NULL, " +
            "author text, " + "name text , " + "thumb text , " + "downloadable INTEGER, " + "item_id text , " + "play_count INTEGER " + ");";
    final static String TABLE_PLAYLIST = "table_playlist";

    /**
     * Each of these names must match a column in CREATE_TABLE_PLAYLIST; getColumnIndexOrThrow
     * throws for any name the table lacks.
     */
    final static String COLUMN_PLAYLIST_DATA = "data";
    final static String COLUMN_PLAYLIST_AUTHOR = "author";
    final static String COLUMN_PLAYLIST_NAME = "name";
    final static String COLUMN_PLAYLIST_THUMB = "thumb";
    final static String COLUMN_PLAYLIST_DOWNLOADABLE = "downloadable";
    final static String COLUMN_PLAYLIST_ITEM_ID = "item_id";
    final static String COLUMN_PLAYLIST_PLAY_COUNT = "play_count";



}
