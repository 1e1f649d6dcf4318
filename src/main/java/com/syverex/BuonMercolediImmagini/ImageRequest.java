package com.syverex.BuonMercolediImmagini;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread, caches it, and sets it on the
 * ImageView if the view's tag still names that asset.
 */
public final class ImageRequest implements Runnable {

    private final ImageView imageView;

    private final String path;

    public ImageRequest(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void run() {
        Resources resources = imageView.getResources();
        final BitmapDrawable drawable;
        try (InputStream in = resources.getAssets().open(path)) {
            drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
        } catch (IOException exc) {
            return;
        }
        ImageCache.getInstance(imageView.getContext()).put(path, drawable);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A recycled view has been bound to another photo since: leave it be
                if (path.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                    imageView.setTag(null);
                }
            }
        });
    }
}
