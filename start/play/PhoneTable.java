package play;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A provider of the phone (its contacts, its media store): a table for each content URI it serves,
 * named after the URI's path, queried with the app's own SQL.
 */
public abstract class PhoneTable extends ContentProvider {
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    private final String[] tables;

    /** Pairs of a content URI's path and the columns of its table. */
    protected PhoneTable(String... tables) {
        this.tables = tables;
    }

    @Override
    public boolean onCreate() {
        for (int i = 0; i < tables.length; i += 2) {
            db.execSQL("CREATE TABLE " + table(tables[i]) + " (" + tables[i + 1] + ")");
        }
        return true;
    }

    private static String table(String path) {
        return '"' + path + '"';
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri.getPath()), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert(table(uri.getPath()), null, values);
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
