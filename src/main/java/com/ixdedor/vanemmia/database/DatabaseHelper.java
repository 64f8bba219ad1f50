package com.ixdedor.vanemmia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Raising this number runs onUpgrade on existing installs, and that drops every table.
     */
    private static final int DATABASE_VERSION = 4;
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_1);
        database.execSQL(DATABASE_CREATE_2);
        database.execSQL(DATABASE_CREATE_3);
    }

    /**
     * All three tables are dropped and recreated whatever the old and new versions are. Stored
     * songs, history and playlists are lost on every upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS table_song");
        database.execSQL("DROP TABLE IF EXISTS table_history");
        database.execSQL("DROP TABLE IF EXISTS table_playlist");
        onCreate(database);
    }

    /**
     * Using the application context keeps the shared instance from holding on to an Activity.
     * synchronized makes concurrent first calls get the same instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (DatabaseHelper.instance == null) {
            DatabaseHelper.instance =  new DatabaseHelper(context.getApplicationContext());
        }
        return DatabaseHelper.instance;
    }

    final static String DATABASE_NAME = "song.db";
    final static String COLUMN = "id";
    /**
     * These column names must stay in step with the COLUMN_1_* constants that the DAOs use for
     * reads and writes. path is UNIQUE and serves as SongDao's lookup key.
     */
    final static String DATABASE_CREATE_1 = "create table " + "table_song" + "(" + COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "name text NOT NULL, " +
            "artist text, " + "thumb text , " +
            "favourite INTEGER , " + "path text NOT NULL UNIQUE, " + "songId INTEGER , " +
            "offline INTEGER , " + "downloadable INTEGER , " + "play_count INTEGER , " + "favourite_count INTEGER , " +
            "isHistory INTEGER , " + "can_add_favourite INTEGER , " + "item_id text , " + "Lyric text , " + "duration INTEGER " + ");";
    final static String TABLE_1 = "table_song";

    final static String COLUMN_1 = "id";
    final static String COLUMN_1_1 = "name";
    final static String COLUMN_1_2 = "artist";
    final static String COLUMN_1_3 = "thumb";
    final static String COLUMN_1_4 = "favourite";
    final static String COLUMN_1_5 = "path";
    final static String COLUMN_1_6 = "songId";
    final static String COLUMN_1_7 = "downloadable";
    final static String COLUMN_1_8 = "offline";
    final static String COLUMN_1_9 = "duration";
    final static String COLUMN_1_10 = "play_count";
    final static String COLUMN_1_11 = "favourite_count";
    final static String COLUMN_1_12 = "item_id";
    final static String COLUMN_1_13 = "isHistory";
    final static String COLUMN_1_14 = "Lyric";
    final static String COLUMN_1_15 = "can_add_favourite";

    final static String DATABASE_CREATE_2= "create table " + "table_history" + "(" + COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "name text NOT NULL UNIQUE" + ");";
    final static String TABLE_2 = "table_history";

    /**
     * data is NOT NULL, so PlaylistDao.insert with a null summary stores no row.
     */
    final static String DATABASE_CREATE_3 = "create table " + "table_playlist" + "(" + COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "data text NOT NULL, " +
            "author text, " + "name text , " + "thumb text , " + "downloadable INTEGER, " + "item_id text , " + "play_count INTEGER " + ");";
    final static String TABLE_3 = "table_playlist";

    final static String COLUMN_2 = "data";
    final static String COLUMN_2_1 = "author";
    final static String COLUMN_2_2 = "name";
    final static String COLUMN_2_3 = "thumb";
    final static String COLUMN_2_4 = "downloadable";
    final static String COLUMN_2_5 = "item_id";
    final static String COLUMN_2_6 = "play_count";



}
