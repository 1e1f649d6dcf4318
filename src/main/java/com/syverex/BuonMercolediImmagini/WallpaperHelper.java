package com.syverex.BuonMercolediImmagini;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * How the wallpaper is set on each platform.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    // Before Gingerbread the "Set as" chooser is preferred from Froyo on, whose public
    // Pictures folder lets the receiving app find the copy
    public static boolean prefersWallpaperChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    // When no app takes ACTION_ATTACH_DATA, platforms before Nougat show the system's
    // wallpaper picker; later ones get the photo set directly
    public static boolean hasWallpaperFallback() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}
