/*
 * Holds one credentials table in a local SQLite database. onCreate builds the table the first time
 * the database is opened. open() must run before query(), which otherwise fails on the null
 * database field.
 */
package com.obmeno.citizen.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Small SQLite store of the face-recognition service's credentials: access key, secret key, the
 * face collection and the image bucket. The screens read its rows with query(); nothing in the
 * app writes them, so a fresh install has an empty table.
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "credentials";
    public static final String COLUMN_ACCESS_KEY = "access_key";
    public static final String COLUMN_SECRET_KEY = "secret_key";
    public static final String COLUMN_COLLECTION_ID = "collection_id";
    public static final String COLUMN_TOKEN = "token";

    private static final String DATABASE_NAME = "credentials.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase database;

    public DbHelper(Context context) {
        // Version 1 with an empty onUpgrade: raising DATABASE_VERSION would run onUpgrade and
        // leave the old table unchanged.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ACCESS_KEY + " TEXT, " + COLUMN_SECRET_KEY + " TEXT, "
                + COLUMN_COLLECTION_ID + " TEXT, " + COLUMN_TOKEN + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        database = getReadableDatabase();
    }

    public Cursor query(String sql) {
        // The SQL text runs as given, with no bound arguments; the caller owns the returned Cursor
        // and must close it.
        return database.rawQuery(sql, null);
    }
}
