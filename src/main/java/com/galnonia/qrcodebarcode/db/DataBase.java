/*
 * Wraps an SQLiteOpenHelper so that opening and closing the database happen only on
 * DBThread.EXECUTOR. Callers receive the database through a callback instead of a return value.
 * Because the executor runs tasks in the order they are given, a close() queued after some queries
 * waits for them. Instances come from Builder, which captures a context and a file name.
 */
package com.galnonia.qrcodebarcode.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.galnonia.qrcodebarcode.utils.Constants;

/**
 * Owns one SQLite database and hands it to callbacks on DBThread.EXECUTOR. The scan history table
 * is created with the database.
 */
public class DataBase {

    /**
     * Schema version passed to the helper; raising it makes the helper call onUpgrade on databases
     * that already exist.
     */
    private static final int VERSION = 1;

    private final SQLiteOpenHelper openHelper;

    private DataBase(Context context, String name) {
        // The application context is kept instead of the given one, so a helper that outlives an
        // activity does not hold a reference to it.
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs once, when the database file is first created; the id column numbers rows
                // itself, so rows need not supply it.
                db.execSQL("CREATE TABLE " + Constants.TABLE_SCANDATA + " ("
                        + Constants.TABLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Constants.TABLE_COLUMN_FORMAT_TYPE + " INTEGER, "
                        + Constants.TABLE_COLUMN_CONTENT + " TEXT, "
                        + Constants.TABLE_COLUMN_DISPLAY_VALUE + " TEXT, "
                        + Constants.TABLE_COLUMN_DATE_TIME + " TEXT, "
                        + Constants.TABLE_COLUMN_FROM_TYPE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void getReadableDatabase(@NonNull final DataBaseQueryCallback callback) {
        DBThread.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The helper opens the file lazily, here on the executor thread, and the callback
                // runs on that same thread; results meant for views must be passed on, for example
                // through MainThreadCallback.
                callback.onQuery(openHelper.getReadableDatabase());
            }
        });
    }

    public void getWritableDatabase(@NonNull final DataBaseQueryCallback callback) {
        DBThread.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callback.onQuery(openHelper.getWritableDatabase());
            }
        });
    }

    /**
     * Closes after the queries already given have run.
     */
    public void close() {
        DBThread.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                openHelper.close();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String name;

        public Builder(@NonNull Context context, @NonNull String name) {
            this.context = context;
            this.name = name;
        }

        public DataBase build() {
            return new DataBase(context, name);
        }
    }
}
