package com.weltario.play.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: one table that keeps each bean as JSON under its class and id.
 */
public class NutsDatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE = "nuts_bean";

    public NutsDatabaseHelper(Context context) {
        super(context, "nuts_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (class TEXT NOT NULL, id TEXT NOT NULL, json TEXT NOT NULL,"
                + " PRIMARY KEY (class, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
