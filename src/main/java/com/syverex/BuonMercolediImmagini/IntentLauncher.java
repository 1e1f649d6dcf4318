/*
 * Starts an activity from a given context through one static entry point; it has no instances.
 */
package com.syverex.BuonMercolediImmagini;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the screens of the app.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
