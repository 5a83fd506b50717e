package com.dorbefen.locationmanager.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a report to the user in a Toast; post it on the main looper.
 */
public class ReportTask implements Runnable {
    private final Context context;
    private final String title;
    private final String body;

    public ReportTask(Context context, String title, String body) {
        this.context = context;
        this.title = title;
        this.body = body;
    }

    @Override
    public void run() {
        // Toast needs a looper thread, hence the main looper. A null title or body prints as
        // "null"; for example, "A" and "B" show as "A", a line break, then "B".
        Toast.makeText(context, title + "\n" + body, Toast.LENGTH_LONG).show();
    }
}
