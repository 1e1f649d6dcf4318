// Test shim: Robolectric 4.18.1's ShadowWallpaperManager names this class, which came with
// API level 36 and is missing from the SDK 35 android-all jar; without it WallpaperManager
// can't load under Robolectric. The shadow uses it only on SDK 36 and later.
package android.app.wallpaper;

public final class WallpaperDescription {
}
