/*
 * Installs a process-wide handler for uncaught exceptions that logs the throwable and the thread
 * name under the crash tag, then exits with status 10.
 */
package com.ixvelix.reader;

import android.app.Application;

import com.ixvelix.reader.core.AppLogger;

public class IxveLixApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            AppLogger.logException(this, "crash", throwable);
            AppLogger.log(this, "crash", "thread=" + thread.getName());
            System.exit(10);
        });
    }
}
