package com.galnonia.qrcodebarcode.db;

import com.galnonia.qrcodebarcode.db.callbacks.DataBaseDataCallback;

/*
 * Callback for all types of data that run on DB thread.
 */
public abstract class DBThreadCallback<T> extends DataBaseDataCallback<T> {

    /**
     * Subclasses receive their data on DBThread.EXECUTOR.
     */
    protected DBThreadCallback() {
        super(DBThread.EXECUTOR);
    }
}
