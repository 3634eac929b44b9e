/*
 * Carries a result from the database thread to another executor: sendResponse may be called from
 * any thread and queues onResponse on the executor fixed at construction, so each subclass chooses
 * where its results land.
 */
package com.galnonia.qrcodebarcode.db.callbacks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Delivers a query's result to onResponse on the executor given at construction.
 */
public abstract class DataBaseDataCallback<T> {

    private final Executor executor;

    protected DataBaseDataCallback(@NonNull Executor executor) {
        this.executor = executor;
    }

    public void sendResponse(final T data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onResponse(data);
            }
        });
    }

    protected abstract void onResponse(T data);
}
