/*
 * Binds DataBaseDataCallback to the main looper: every response is posted to a Handler on the main
 * thread and runs after the work already queued there.
 */
package com.galnonia.qrcodebarcode.db.callbacks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Delivers a query's result on the main thread, where views may be touched.
 */
public abstract class MainThreadCallback<T> extends DataBaseDataCallback<T> {

    protected MainThreadCallback() {
        super(new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }
}
