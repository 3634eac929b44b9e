package com.galnonia.qrcodebarcode.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

/**
 * Callback for reading and writing to the database.
 */
public interface DataBaseQueryCallback {

    /**
     * @param db read or write db
     */
    void onQuery(@NonNull SQLiteDatabase db);
}
