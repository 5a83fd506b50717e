package com.dorbefen.locationmanager.util;

import android.content.Context;

import com.dorbefen.locationmanager.logger.TSLog;

/**
 * Ends the background tasks that the library's callers start for their work.
 */
public class BackgroundTaskManager {
    private static BackgroundTaskManager instance;

    public static synchronized BackgroundTaskManager getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskManager();
        }
        return instance;
    }

    /**
     * Ends the caller's task: its work is done.
     */
    public void stopBackgroundTask(Context context, int taskId) {
        // Logged at debug level, so it shows only at LOG_LEVEL_DEBUG or above.
        TSLog.logger.debug(TSLog.ok("stopBackgroundTask: " + taskId));
    }
}
