package com.syverex.BuonMercolediImmagini;

import android.os.Build;

/**
 * What the platform the app runs on can do.
 */
public final class FeatureSupport {

    private FeatureSupport() {
    }

    // WallpaperManager came with API level 5
    public static boolean isWallpaperUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
