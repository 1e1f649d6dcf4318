package com.syverex.BuonMercolediImmagini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery127654Test {

    private static final String PHOTOS = "Gallery127654/gallery_0/";

    private static Gallery127654 startGrid() {
        Gallery127654 grid = Robolectric.buildActivity(Gallery127654.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    // Runs the main looper until the view shows a photo, as the background load hands it on
    private static BitmapDrawable awaitPhoto(ImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (BitmapDrawable) view.getDrawable();
    }

    private static byte[] asset(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static RecyclerView tiles(Gallery127654 grid) {
        return grid.findViewById(R.id.recycler);
    }

    // Long-presses the tile and chooses the context menu's item: 0 wallpaper, 1 share
    private static void longPressAndChoose(Gallery127654 grid, int tile, int item) {
        assertTrue(tiles(grid).getChildAt(tile).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridShowsOneTilePerPhotoAndLoadsThumbnails() throws Exception {
        Gallery127654 grid = startGrid();
        assertEquals(3, tiles(grid).getChildCount());
        ImageView thumbnail = tiles(grid).getChildAt(2).findViewById(R.id.thumbnail);
        BitmapDrawable shown = awaitPhoto(thumbnail);
        assertNotNull(shown);
        assertTrue(BitmapFactory.decodeStream(grid.getAssets().open(PHOTOS + "photo_3.jpg")).sameAs(shown.getBitmap()));
        // The top screen has no parent to go Up to
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
