package com.pelledor.carbluetooth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** A provider of the phone (its contacts, its media store): one table, queried with the app's own SQL. */
public abstract class PhoneTable extends ContentProvider {
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    private final String columns;

    protected PhoneTable(String columns) {
        this.columns = columns;
    }

    @Override
    public boolean onCreate() {
        db.execSQL("CREATE TABLE data (" + columns + ")");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("data", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert("data", null, values);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
