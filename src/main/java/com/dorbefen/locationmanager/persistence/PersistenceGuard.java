package com.dorbefen.locationmanager.persistence;

import android.content.Context;

import com.dorbefen.locationmanager.verify.DigestVerifier;

/**
 * Guards handing locations to the app's own persistence behind the licence check.
 */
public class PersistenceGuard {
    private static PersistenceGuard instance;

    public static synchronized PersistenceGuard getInstance() {
        if (instance == null) {
            instance = new PersistenceGuard();
        }
        return instance;
    }

    /**
     * DigestVerifier is asked on each call; nothing is cached here.
     */
    public boolean isAllowed(Context context) {
        return DigestVerifier.isAllowed(context);
    }
}
