/*
 * Defines the database file and its one config table, a key-value store with cfkey as primary key
 * and a non-null cfvalue. The table is created the first time the database is opened.
 */
package com.bc.lmsp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_CONFIG_TABLE_NAME = "config";

    private static final String DATABASE_NAME = "com_bc_lmsp_provider.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Because cfkey is the primary key, each key is stored at most once, and inserting an existing
     * key fails instead of adding a duplicate.
     */
    private static final String CREATE_CONFIG_TABLE =
            "CREATE TABLE IF NOT EXISTS " + DATABASE_CONFIG_TABLE_NAME + "(cfkey TEXT VARCHAR(50) PRIMARY KEY,cfvalue TEXT VARCHAR(5000) NOT NULL)";

    public MySQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_CONFIG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
