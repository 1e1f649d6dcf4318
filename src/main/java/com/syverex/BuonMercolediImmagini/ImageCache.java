package com.syverex.BuonMercolediImmagini;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's memory cache of decoded photos, keyed by asset path. Photos not
 * yet cached are loaded in the background by their ImageRequest.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    // Sized in kilobytes: an eighth of the memory the VM may use
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount() / 1024;
                }
            };

    private ImageCache() {
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached photo, or starts the request in the background and returns null.
     */
    public BitmapDrawable getDrawable(String path, ImageRequest request) {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            loader.execute(request);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
