/*
 * Holds the process-wide single-thread executor that puts database work in one line: each task
 * runs after the one before it, on a thread named DBThread.
 */
package com.galnonia.qrcodebarcode.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The one background thread that every database query runs on, so queries run in the order they
 * are given.
 */
public final class DBThread {

    /**
     * Created once when the class loads and never shut down here; a task that throws does not stop
     * the queue, because the single-thread executor replaces its worker.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "DBThread");
            // A daemon thread does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private DBThread() {
    }
}
