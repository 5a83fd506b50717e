package com.dorbefen.locationmanager.logger;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the app's debug sounds.
 */
public class TSMediaPlayer {
    private static TSMediaPlayer instance;

    public static synchronized TSMediaPlayer getInstance() {
        if (instance == null) {
            instance = new TSMediaPlayer();
        }
        return instance;
    }

    /**
     * Plays the app's raw resource of the given name, where there is one.
     */
    public void debug(Context context, String name) {
        // getIdentifier gives 0 when the app has no raw resource of that name; the name is written
        // without its file extension.
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (resId == 0) {
            TSLog.logger.debug(TSLog.warn("No sound: " + name));
            return;
        }
        // create gives null when the sound can't be prepared. The player is not kept, so it can't
        // be stopped early; it releases itself when it completes.
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
