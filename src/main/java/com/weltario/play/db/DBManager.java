/*
 * Keeps beans as JSON rows, keyed by class name and id, in NutsDatabaseHelper's table through one
 * shared instance. init or getInstance(Context) must run first. getDao then returns a typed view.
 * Its reads parse a row's json column back with Gson, and its writes serialize the bean and
 * replace the row with the same class and id.
 */
package com.weltario.play.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.weltario.play.utils.NutsDatabaseHelper;

/**
 * Stores the SDK's beans (SDKConfig, UserConfig, PayConfig, FacebookConfig) by class and id.
 */
public class DBManager {
    /**
     * Set once; later init calls keep the first helper.
     */
    private static DBManager instance;
    private final NutsDatabaseHelper helper;
    private final Gson gson = new Gson();

    private DBManager(NutsDatabaseHelper helper) {
        this.helper = helper;
    }

    public static synchronized void init(Context context, NutsDatabaseHelper helper) {
        if (instance == null) {
            instance = new DBManager(helper);
        }
    }

    /**
     * Null until init has run.
     */
    public static DBManager getInstance() {
        return instance;
    }

    public static DBManager getInstance(Context context) {
        if (instance == null) {
            // The helper gets the application context so it holds no activity alive.
            init(context, new NutsDatabaseHelper(context.getApplicationContext()));
        }
        return instance;
    }

    public <T> Dao<T> getDao(Class<T> type) {
        return new Dao<>(type);
    }

    public class Dao<T> {
        private final Class<T> type;

        Dao(Class<T> type) {
            this.type = type;
        }

        public T queryById(String id) {
            // try-with-resources closes the cursor even when parsing throws.
            try (Cursor c = helper.getReadableDatabase().rawQuery(
                    "SELECT json FROM " + NutsDatabaseHelper.TABLE + " WHERE class = ? AND id = ?",
                    new String[]{type.getName(), id})) {
                // Gives null when no row matches; otherwise the first row's json is parsed as
                // type.
                return c.moveToFirst() ? gson.fromJson(c.getString(0), type) : null;
            }
        }

        /**
         * Saves the bean under its id field, replacing the row with that id.
         */
        public void newOrUpdate(T bean) {
            JsonElement json = gson.toJsonTree(bean);
            ContentValues values = new ContentValues();
            values.put("class", type.getName());
            // The bean must serialize to a JSON object with a non-null id, or get returns null and
            // getAsString throws; a numeric id such as 1 is stored as the text "1".
            values.put("id", json.getAsJsonObject().get("id").getAsString());
            values.put("json", json.toString());
            helper.getWritableDatabase().replace(NutsDatabaseHelper.TABLE, null, values);
        }
    }
}
