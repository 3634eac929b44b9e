package com.galnonia.qrcodebarcode.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

/**
 * Callback when the database version upgrades.
 */
public interface UpgradeCallback {

    /**
     * Called when the database version upgrades.
     *
     * @param db         the read/write db
     * @param oldVersion old version of the database
     * @param newVersion new version of the database
     */
    void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion);
}
