/*
 * Exposes the config table of MySQLiteOpenHelper's database to other components through a
 * ContentProvider at authority com.bc.lmsp.provider. Any URI whose path is not the config table is
 * rejected with IllegalArgumentException. Matching requests go straight to one writable
 * SQLiteDatabase opened in onCreate, so onCreate must have run before any query, insert, update or
 * delete. Successful changes notify observers of the URI so they can reload.
 */
package com.bc.lmsp.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {
    private static final String AUTHORITY = "com.bc.lmsp.provider";
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CONFIG_URI_CODE = 0;

    static {
        // 匹配config表
        uriMatcher.addURI(AUTHORITY, MySQLiteOpenHelper.DATABASE_CONFIG_TABLE_NAME, CONFIG_URI_CODE);
    }

    private Context context;
    private SQLiteDatabase sqLiteDatabase;

    public MyContentProvider() {
    }

    @Override
    public boolean onCreate() {
        this.context = getContext();
        // The database is opened once and kept for the provider's lifetime. On first use,
        // getWritableDatabase creates the table through MySQLiteOpenHelper.onCreate.
        sqLiteDatabase = new MySQLiteOpenHelper(this.context).getWritableDatabase();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) == CONFIG_URI_CODE) {
            // groupBy, having and limit are always null, so callers can filter and sort but not
            // group or limit.
            return sqLiteDatabase.query(MySQLiteOpenHelper.DATABASE_CONFIG_TABLE_NAME,  projection, selection, selectionArgs, null, null, sortOrder, null);
        } else {
            throw new IllegalArgumentException("UnSupport Uri : " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) == CONFIG_URI_CODE) {
            // insert returns -1 on failure, for example on a duplicate cfkey. In that case no
            // notification is sent and null is returned.
            long id = sqLiteDatabase.insert(MySQLiteOpenHelper.DATABASE_CONFIG_TABLE_NAME, null, values);
            if (id > -1) {
                this.context.getContentResolver().notifyChange(uri, null);
                // Appends the new row id, so row 3 gives .../config/3.
                return ContentUris.withAppendedId(uri, id);
            }
        } else {
            throw new IllegalArgumentException("UnSupport Uri : " + uri);
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == CONFIG_URI_CODE) {
            int count = sqLiteDatabase.delete(MySQLiteOpenHelper.DATABASE_CONFIG_TABLE_NAME, selection, selectionArgs);
            // Observers are notified only when at least one row actually changed.
            if (count > 0) {
                this.context.getContentResolver().notifyChange(uri, null);
            }

            return count;
        } else {
            throw new IllegalArgumentException("UnSupport Uri : " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == CONFIG_URI_CODE) {
            int count = sqLiteDatabase.update(MySQLiteOpenHelper.DATABASE_CONFIG_TABLE_NAME, values, selection, selectionArgs);
            if (count > 0) {
                this.context.getContentResolver().notifyChange(uri, null);
            }

            return count;
        } else {
            throw new IllegalArgumentException("UnSupport Uri : " + uri);
        }
    }
}
